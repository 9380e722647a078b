/*
 * Collects menu items through addMenuItem. On show, it lays them out as rows of equal-width cells
 * and opens the window at the bottom of the activity's root view. Each cell reports its item to
 * the OnMenuItemSelectedListener and then dismisses the window while mHideOnSelect holds.
 * mIsShowing is set by every show path and cleared by dismiss, and show returns at once while it
 * is true, so the grid is rebuilt from the current items and settings only on a show that follows
 * a dismiss.
 */
package com.mirotia.framework.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotia.framework.R;
import com.mirotia.framework.util.Constants;

import java.util.ArrayList;

public class OptionsMenu extends OptionsMenuPopupWindow {

	public static class OptionsMenuItem {
		private String mCaption = null;
		private int mImageResourceId = -1;
		private int mId = -1;
		
		public void setCaption(String caption) {
			mCaption = caption;
		}
		
		public String getCaption() {
			return mCaption;
		}
		
		public void setImageResourceId(int imageResourceId) {
			mImageResourceId = imageResourceId;
		}
		
		public int getImageResourceId() {
			return mImageResourceId;
		}
		
		public void setId(int id) {
			mId = id;
		}
		
		public int getId() {
			return mId;
		}
	}
	
	public interface OnMenuItemSelectedListener {
		void onMenuItemSelected(OptionsMenuItem menuItem);
	}
	
	private Activity mContext;
	private LayoutInflater mLayoutInflater;
	private int mItemsPerLineInPortraitOrientation = Constants.OPTIONS_MENU_DEFAULT_ITEMS_PER_ROW;
	private int mItemsPerLineInLandscapeOrientation = -1;
	private ArrayList<OptionsMenuItem> mMenuItems = new ArrayList<OptionsMenuItem>();
	private boolean mIsShowing = false;
	private ViewGroup mLayout;
	/**
	 * By default, clicking an item will both perform the specified option click and then hide the menu. 
	 * When this variable is false the menu remains open when option items are selected.
	 */
	private boolean mHideOnSelect = true;
	private OnMenuItemSelectedListener mListener;
	private int mCustomBackground = 0;
	private int mCustomItemSelector = 0;
	private ViewGroup mWindowContainer;
	
	public OptionsMenu(Activity context, OnMenuItemSelectedListener listener) {
		super(context);
		
		mContext = context;
		mListener = listener;
		mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayout = (ViewGroup)mLayoutInflater.inflate(R.layout.options_menu, null);
		
		setContentView(mLayout);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.OptionsMenu);
		setOutsideTouchable(true);
		setFocusable(true);
		setTouchable(true);
		
		// android.R.id.content holds the activity's set layout as its first child, and show uses
		// that view as the parent for showAtLocation. The activity's content must therefore be set
		// before this constructor runs.
		ViewGroup windowMgr = (ViewGroup)mContext.findViewById(android.R.id.content);
		mWindowContainer = (ViewGroup)windowMgr.getChildAt(0);
	}
	
	public void show() {
		final int itemCount = mMenuItems.size();
		
		// Nothing is built for an empty item list, and a repeat call while the menu is open does
		// not rebuild it.
		if (itemCount == 0 || mIsShowing) {
			return;
		}
		
		mIsShowing = true;
		int itemsPerLine;
		int rows;
		
		//Determine whether to use portrait or landscape
		boolean isLandscape = false;
		Display display = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		if (display.getWidth() > display.getHeight()) {
			isLandscape = true;
		}
		
		// The landscape count applies only once it is set away from its -1 default; otherwise the
		// portrait count is used in both orientations.
		if (isLandscape && mItemsPerLineInLandscapeOrientation != -1) {
			itemsPerLine = mItemsPerLineInLandscapeOrientation;
		} else {
			itemsPerLine = mItemsPerLineInPortraitOrientation;
		}
		
		// A resource id of 0 means no custom background. The background is reapplied on every
		// show, so setBackground takes effect on the next one.
		if (mCustomBackground != 0) {
			setBackgroundDrawable(mContext.getResources().getDrawable(mCustomBackground));
		} else {
			setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.options_menu_background));
		}

		//Determine number of rows
		if (itemCount < itemsPerLine) {
			// Rows are itemCount divided by itemsPerLine, rounded up. 5 items at 3 per line gives
			// 5 / 3 = 1, plus 1 for the remainder of 2, so 2 rows; 2 items at 3 per line gives 1
			// row.
			rows = 1;
		} else {
			rows = itemCount / itemsPerLine;
			if (itemCount % itemsPerLine != 0) {
				rows += 1;
			}
		}
		
		LinearLayout itemsContainer = (LinearLayout)mLayout.findViewById(R.id.custom_menu_container);
		// Clearing first means each show rebuilds from the current items, so addMenuItem or
		// resetMenuItems calls appear on the next show.
		itemsContainer.removeAllViews();
		
		//Add rows of items to the items container layout
		int itemWidth = display.getWidth() / itemsPerLine;
		// Every cell gets the same width in every row, for example 480 / 3 = 160 pixels, so a
		// short last row leaves space at its end.
		for (int i = 0; i < rows; i++) {
			LinearLayout rowLayout = new LinearLayout(mContext);
			LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rowLayout.setLayoutParams(rowLayoutParams);
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			//Add all the items in columns for this row to the rowLayout
			for (int j = 0; j < itemsPerLine; j++) {
				
				//Check so we don't go overboard here
				if ((i * itemsPerLine) + j < itemCount) {
					// The item index is row times items per line plus column. The check above
					// skips the cells past the last item in a short last row.
					final OptionsMenuItem omi = mMenuItems.get((i * itemsPerLine) + j);
					
					//Inflate layout for one item
					LinearLayout itemLayout = (LinearLayout)mLayoutInflater.inflate(R.layout.options_menu_item, null);
					LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.FILL_PARENT);
					itemLayout.setLayoutParams(itemLayoutParams);

					//Fill in the item layout details
					TextView textView = (TextView)itemLayout.findViewById(R.id.custom_menu_item_caption);
					textView.setText(omi.getCaption());
					
					ImageView imageView = (ImageView)itemLayout.findViewById(R.id.custom_menu_item_icon);
					imageView.setImageResource(omi.getImageResourceId());
      		itemLayout.setBackgroundResource(mCustomItemSelector == 0 ? R.drawable.options_menu_selector : mCustomItemSelector);
					
					// omi is final, so each listener keeps the item of its own cell, and the
					// selection is reported before the dismiss.
					itemLayout.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (mListener != null) {
								mListener.onMenuItemSelected(omi);
							}
							
							if (mHideOnSelect) {
								dismiss();
							}
						}
					});
					
					itemLayout.setFocusable(true);
					itemLayout.setClickable(true);
							
					rowLayout.addView(itemLayout);
				}
			}
			
			itemsContainer.addView(rowLayout);
		}
		
		showAtLocation(mWindowContainer, Gravity.BOTTOM, 0, 0);
	}
	
	@Override
	public void showAsDropDown(View anchor) {
		// Each show override marks the menu as open before showing, so show does nothing until
		// dismiss clears the flag.
		mIsShowing = true;
		super.showAsDropDown(anchor);
	}
	
	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		mIsShowing = true;
		super.showAsDropDown(anchor, xoff, yoff);
	}
	
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		mIsShowing = true;
		super.showAtLocation(parent, gravity, x, y);
	}
	
	public void setBackground(int resourceId) {
		mCustomBackground = resourceId;
	}
	
	public void setItemSelector(int resourceId) {
	   mCustomItemSelector = resourceId;
	}
	
	public void setItemsPerLineInPortraitOrientation(int count) {
		mItemsPerLineInPortraitOrientation = count;
	}
	
	public void setItemsPerLineInLandscapeOrientation(int count) {
		mItemsPerLineInLandscapeOrientation = count;
	}
	
	/**
	 * Items appear in the order they were added. Ids are not checked for duplicates and reach the
	 * caller only through the item handed to the listener.
	 */
	public void addMenuItem(int id, String title, int iconResource) {
		OptionsMenuItem item = new OptionsMenuItem();
		item.setCaption(title);
		item.setImageResourceId(iconResource);
		item.setId(id);
		
		mMenuItems.add(item);
	}

	public void resetMenuItems() {
		mMenuItems.clear();
	}
	
	public int getMenuItemCount() {
		return mMenuItems == null ? 0 : mMenuItems.size();
	}
	
	@Override
	public void dismiss() {
		mIsShowing = false;
		super.dismiss();
	}
}
