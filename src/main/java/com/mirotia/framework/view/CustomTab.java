/*
 * Builds a tab bar from static state. initialize finds the activity's TabHost, binds it to a new
 * LocalActivityManager that has received the saved state, and sets the divider. setupTab then adds
 * tabs whose indicator is an inflated layout with a shadowed label and whose content is an Intent,
 * and setTab switches the current tab. All methods share the one static mTabHost, so initialize
 * must run before the others, and a later initialize replaces the host for every caller.
 */
package com.mirotia.framework.view;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.mirotia.framework.R;

public class CustomTab {
	public static TabHost mTabHost;
	private static int mTextShadowColor;
	
	public static LocalActivityManager initialize(ActivityGroup activity, Bundle savedInstanceState) {
		LocalActivityManager lam = null;
		
		lam = setupTabHost(activity, lam, savedInstanceState);
		mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_custom_divider);
		
		return lam;
	}
	
	private static LocalActivityManager setupTabHost(ActivityGroup activity, LocalActivityManager lam, Bundle savedInstanceState) {
		mTabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		lam = new LocalActivityManager(activity, false);
		lam.dispatchCreate(savedInstanceState);
		mTabHost.setup(lam);

		return lam;
	}
	
	public static void setupTab(View view, String tag, Intent intent, int textShadowColor) {
		// The shadow color goes into a static field that createTabView reads, so it is stored
		// first. The inflated label takes it at once, so each tab keeps the color passed in its
		// own call.
		mTextShadowColor = textShadowColor;
		View tabview = createTabView(mTabHost.getContext(), tag);
		TabSpec setContent = mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(intent);
		mTabHost.addTab(setContent);
	}
	
	public static void setupTab(View view, String tag, Intent intent) {
		setupTab(view, tag, intent, Color.BLACK);
	}
	
	private static View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tab_custom, null);
	    TextView tv = (TextView) view.findViewById(R.id.tabsText);
	    tv.setShadowLayer(1, 1, 1, mTextShadowColor);
	    tv.setText(text);
	    return view;
	}
	
	public static void setTab(int index) {
		mTabHost.setCurrentTab(index);
	}
}
