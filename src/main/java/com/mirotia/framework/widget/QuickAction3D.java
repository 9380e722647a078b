/*
 * Inflates its vertical layout once in the constructor. Each addActionItem then inflates one row
 * into the tracks container and fixes that row's position from a running counter, so positions
 * follow the order of addition. Being focusable and outside-touchable with a background drawable,
 * the popup is dismissed by a tap outside it as well as by a tap on an action.
 */
package com.mirotia.framework.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirotia.framework.R;

/**
 * A popup of actions, each an icon and a title, shown by the view it belongs to. A tap reports
 * the action's id and closes the popup. The actions are listed one under another, whatever the
 * orientation asked for.
 */
public class QuickAction3D extends PopupWindow {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction3D source, int pos, int actionId);
	}

	private final LayoutInflater mInflater;
	private final LinearLayout mTracks;
	private OnActionItemClickListener mListener;
	private int mItemCount = 0;

	public QuickAction3D(Context context, int orientation) {
		super(context);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = mInflater.inflate(R.layout.quickaction3d_vertical, null);
		mTracks = (LinearLayout)root.findViewById(R.id.tracks);
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.quickaction3d_popup));
	}

	public void addActionItem(final int actionId, String title, int icon) {
		// Passing mTracks gives the row its layout params; it is attached only after its click
		// listener is set.
		View item = mInflater.inflate(R.layout.quickaction3d_item_vertical, mTracks, false);
		((ImageView)item.findViewById(R.id.iv_icon)).setImageResource(icon);
		((TextView)item.findViewById(R.id.tv_title)).setText(title);
		// Captured per row: the first added action reports 0, the next 1, and so on.
		final int pos = mItemCount++;
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(QuickAction3D.this, pos, actionId);
				}
				// Dismisses whether or not a listener is set.
				dismiss();
			}
		});
		mTracks.addView(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	public void show(View anchor) {
		// Places the popup just below the anchor, aligned with its left edge.
		showAsDropDown(anchor);
	}
}
