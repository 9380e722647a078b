/*
 * Base screen for a list of preference rows: subclasses supply the rows through generateItems, and
 * every resume rebuilds the list from them. The rows are drawn by an inner ArrayAdapter wrapped in
 * a SectionListView.Adapter, which becomes the list's adapter and receives the click listener. A
 * click flips and stores a checkbox row's state when it has a preference key, runs the row's
 * optional runnable, then asks both adapters to redraw. PreferenceItem holds each row's title,
 * subtitle, icon, accessories and section label, and the same item objects are read by both the
 * click handler and the row views.
 */
package com.mirotia.framework.app;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotia.framework.R;
import com.mirotia.framework.util.PrefManager;
import com.mirotia.framework.widget.SectionListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses must implement generateItems; the items it returns are the shared state that the
 * adapters and the click listener read.
 */
public abstract class PrefsActivity extends ListActivity {

	/**
	 * Replaced on every refresh, and indexed directly by the click position in the listener.
	 */
	private List<PreferenceItem> itemsList;
	private SectionListView.Adapter mSectionAdapter;
	private PreferenceItemAdapter mArrayAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prefs);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Calling refresh here rather than only in onCreate regenerates the items each time the
		// screen returns to the foreground.
		refreshActivity();
	}

	protected void refreshActivity() {
		// Get the list items and add them to the used array list
		itemsList = generateItems();
		// A null result from generateItems is treated as an empty screen, so the adapters always
		// receive a list.
		if (itemsList == null) {
			itemsList = new ArrayList<PreferenceItem>();
		}

		// Save the list state so it can be restored after the adapters are replaced
		ListView listView = getListView();
		// Taken before setListAdapter so the list's scroll state can be put back after the new
		// adapters are set.
		Parcelable state = listView.onSaveInstanceState();

		mArrayAdapter = new PreferenceItemAdapter(PrefsActivity.this, itemsList);
		mSectionAdapter = new SectionListView.Adapter(PrefsActivity.this, getLayoutInflater(), mArrayAdapter);
		mSectionAdapter.setHeaderLayoutResource(R.layout.prefs_list_view_header);
		setListAdapter(mSectionAdapter);

		mSectionAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is used as a direct index into itemsList.
				PreferenceItem item = itemsList.get(position);

				// Update the preferences if this is a checkbox item
				if (item.isCheckboxItem() && (item.getPreferenceKey() != null)) {
					item.setIsChecked(!item.isChecked());
					// The in-memory flag is flipped first, so the stored value and the redrawn
					// checkbox both show the new state.
					PrefManager.setBoolean(PrefsActivity.this, item.getPreferenceKey(), item.isChecked());
				}

				// Run the item's click runnable
				if (item.getOnClickRunnable() != null) {
					item.getOnClickRunnable().run();
				}

				// And lastly, update the view
				mSectionAdapter.notifyDataSetChanged();
				mArrayAdapter.notifyDataSetChanged();
			}
		});

		// Restored last, after the adapter swap and listener setup, so the rebuilt list keeps its
		// previous position.
		listView.onRestoreInstanceState(state);
	}

	/**
	 * Called on every refresh; returning null gives an empty list.
	 */
	public abstract List<PreferenceItem> generateItems();

	/**
	 * Draws one row per PreferenceItem from the same list the click listener indexes.
	 */
	private class PreferenceItemAdapter extends ArrayAdapter<PreferenceItem> {

		private List<PreferenceItem> items;

		public PreferenceItemAdapter(Context context, List<PreferenceItem> items) {
			super(context, R.layout.prefs_row, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;

			// Recycled rows are reused as they are, so every branch below sets each child's
			// visibility explicitly; without that a recycled row could keep a previous item's
			// subtitle, checkbox or icon.
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.prefs_row, null);
			}

			PreferenceItem item = items.get(position);

			if (item != null) {
				// Set the Title
				TextView title = (TextView) view.findViewById(R.id.title);
				title.setText(item.getTitle());

				// Set the Subtitle
				TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
				// Only null hides the subtitle; an empty string still leaves the field visible.
				if (item.getSubtitle() == null) {
					subtitle.setVisibility(View.GONE);
				} else {
					subtitle.setVisibility(View.VISIBLE);
					subtitle.setText(item.getSubtitle());
				}

				// Set the CheckBox
				CheckBox checkbox = (CheckBox) view.findViewById(R.id.accessory_checkbox);
				if (item.isCheckboxItem()) {
					checkbox.setVisibility(View.VISIBLE);
					checkbox.setChecked(item.isChecked());
				} else {
					checkbox.setVisibility(View.GONE);
				}

				// Set the Image
				ImageView image = (ImageView) view.findViewById(R.id.image);
				// 0 means no icon, which is also the field's default.
				if (item.getIconResource() != 0) {
					image.setVisibility(View.VISIBLE);
					image.setImageResource(item.getIconResource());
				} else {
					image.setVisibility(View.GONE);
				}

				// Set the dropdown accessory
				view.findViewById(R.id.accessory_dropdown).setVisibility(
						item.showDropdown() ? View.VISIBLE : View.GONE);
			}

			return view;
		}
	}

	public static class PreferenceItem implements SectionListView.Adapter.Item {
		private String sectionLabel;
		private String title;
		private String subtitle;
		private int iconResource = 0;
		private boolean showDropdown;
		private Runnable runnable;
		private boolean isCheckBoxItem;
		private boolean isChecked;
		private String prefKey;

		// Setters
		public void setSectionLabel(String label) { sectionLabel = label; }
		public void setTitle(String title) { this.title = title; }
		public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
		public void setIsCheckboxItem(boolean isCheckbox) { isCheckBoxItem = isCheckbox; }
		public void setIsChecked(boolean isChecked) { this.isChecked = isChecked; }
		public void setShowDropdown(boolean showDropdown) { this.showDropdown = showDropdown; }
		public void setOnClickRunnable(Runnable runnable) { this.runnable = runnable; }
		public void setPreferenceKey(String key) { prefKey = key;	}
		public void setIconResource(int icon) { iconResource = icon; }

		// Getters
		public String getSectionLabel() { return this.sectionLabel; }
		public String getTitle() { return this.title; }
		public String getSubtitle() { return this.subtitle; }
		public boolean isCheckboxItem() { return this.isCheckBoxItem; }
		public boolean isChecked() { return this.isChecked; }
		public boolean showDropdown() { return this.showDropdown; }
		public Runnable getOnClickRunnable() { return this.runnable; }
		public String getPreferenceKey() { return this.prefKey; }
		public int getIconResource() { return this.iconResource; }

		@Override
		public String getSection(Context context) {
			// Items without a label report the literal text "null" rather than a null section.
			return (this.sectionLabel == null) ? "null" : this.sectionLabel;
		}
	}
}
