/*
 * Binds the feed widget to its large layout: the provider names its nested service, and that
 * service names the provider and the large layout resource.
 */
package com.mirotia.crossfitpr.widget;

import com.mirotia.crossfitpr.R;

public class RssWidgetLarge extends RssWidgetAbstract {
	public Class<?> getServiceClass() {
		return RssWidgetLarge.UpdateServiceLarge.class;
	}

	public static class UpdateServiceLarge extends UpdateServiceAbstract {
		public Class<?> getAppWidgetClass() {
			return RssWidgetLarge.class;
		}

		public int getLayoutResource() {
			return R.layout.rss_widget_large;
		}
	}
}
