/*
 * Binds the feed widget to its medium layout: the provider names its nested service, and that
 * service names the provider and the medium layout resource in return.
 */
package com.mirotia.crossfitpr.widget;

import com.mirotia.crossfitpr.R;

public class RssWidgetMedium extends RssWidgetAbstract {
	public Class<?> getServiceClass() {
		return RssWidgetMedium.UpdateServiceMedium.class;
	}

	public static class UpdateServiceMedium extends UpdateServiceAbstract {
		public Class<?> getAppWidgetClass() {
			return RssWidgetMedium.class;
		}

		public int getLayoutResource() {
			return R.layout.rss_widget_medium;
		}
	}
}
