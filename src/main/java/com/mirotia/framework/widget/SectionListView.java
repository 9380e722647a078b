/*
 * Turns a wrapped, pre-sorted ArrayAdapter into a flat list of rows in which a String is a header
 * and an Integer is an index into the wrapped adapter. Counts, view types, views, clicks and long
 * clicks are all answered by looking up that list. It is rebuilt on construction and on every
 * change the wrapped adapter reports, through the registered observer that calls this adapter's
 * notifyDataSetChanged.
 */
package com.mirotia.framework.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotia.framework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list whose rows are grouped under section headers by {@link Adapter}.
 */
public class SectionListView extends ListView {

	/**
	 * The attribute constructor, for use from a layout file.
	 */
	public SectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Wraps an adapter of already sorted {@link Item}s and puts a header row before each item whose
	 * section differs from the one before it. Clicks and long clicks go to the listeners set here,
	 * with the wrapped adapter's position; header rows can't be clicked.
	 */
	public static class Adapter extends BaseAdapter implements AdapterView.OnItemClickListener,
			AdapterView.OnItemLongClickListener {

		public interface Item {
			String getSection(Context context);
		}

		private static final int TYPE_HEADER = 0;
		private static final int TYPE_ITEM = 1;

		private final Context mContext;
		private final LayoutInflater mInflater;
		private final ArrayAdapter<?> mAdapter;
		/**
		 * A replacement layout must contain a TextView with id section_list_view_header, which
		 * getView fills with the section name.
		 */
		private int mHeaderLayout = R.layout.section_list_view_header;
		/** A String for a header row, the wrapped position for an item row. */
		private final List<Object> mRows = new ArrayList<Object>();
		private AdapterView.OnItemClickListener mClickListener;
		private AdapterView.OnItemLongClickListener mLongClickListener;

		public Adapter(Context context, LayoutInflater inflater, ArrayAdapter<?> adapter) {
			mContext = context;
			mInflater = inflater;
			mAdapter = adapter;
			// Forwards wrapped changes so the row list is rebuilt before the list view reads it
			// again.
			mAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}
			});
			findSections();
		}

		/**
		 * Example: sections A, A, B, A give rows "A", 0, 1, "B", 2, "A", 3. A section seen again
		 * after another gets a second header, which is why items must arrive sorted.
		 */
		private void findSections() {
			mRows.clear();
			String section = null;
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// Throws ClassCastException if a wrapped item does not implement Item.
				String itemSection = ((Item)mAdapter.getItem(i)).getSection(mContext);
				if (section == null || !section.equals(itemSection)) {
					section = itemSection;
					mRows.add(section);
				}
				mRows.add(i);
			}
		}

		public void setHeaderLayoutResource(int layoutId) {
			mHeaderLayout = layoutId;
		}

		public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
			mClickListener = listener;
		}

		public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
			mLongClickListener = listener;
		}

		@Override
		public void notifyDataSetChanged() {
			// Rebuild first so observers, such as the list view, read counts from the new rows.
			findSections();
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mRows.size();
		}

		@Override
		public Object getItem(int position) {
			Object row = mRows.get(position);
			return row instanceof Integer ? mAdapter.getItem((Integer)row) : row;
		}

		@Override
		public long getItemId(int position) {
			// The flat row position, not the wrapped adapter's id, so ids shift when headers are
			// added or removed.
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep recycled header views apart from item views, which is why
			// convertView can be reused as a header as it stands.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return mRows.get(position) instanceof Integer ? TYPE_ITEM : TYPE_HEADER;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// false makes the list view ask isEnabled per row, which disables header rows.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return getItemViewType(position) == TYPE_ITEM;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Runs on every getView, so any click listeners set directly on the list are replaced;
			// set them on this adapter instead.
			if (parent instanceof AdapterView) {
				// The list reports its clicks here, so the listeners get the wrapped positions.
				AdapterView<?> list = (AdapterView<?>)parent;
				list.setOnItemClickListener(this);
				list.setOnItemLongClickListener(this);
			}
			Object row = mRows.get(position);
			if (row instanceof Integer) {
				// convertView here can only be an item view, thanks to the separate view types.
				return mAdapter.getView((Integer)row, convertView, parent);
			}
			View header = convertView != null ? convertView : mInflater.inflate(mHeaderLayout, parent, false);
			((TextView)header.findViewById(R.id.section_list_view_header)).setText((String)row);
			return header;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object row = mRows.get(position);
			if (row instanceof Integer && mClickListener != null) {
				// Reports the wrapped position but the flat id: with rows "A", 0, "B", 1, a click
				// on flat position 3 reports position 1 and id 3.
				mClickListener.onItemClick(parent, view, (Integer)row, id);
			}
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			Object row = mRows.get(position);
			if (row instanceof Integer && mLongClickListener != null) {
				return mLongClickListener.onItemLongClick(parent, view, (Integer)row, id);
			}
			// Header rows and a missing listener leave the long click unconsumed.
			return false;
		}
	}
}
