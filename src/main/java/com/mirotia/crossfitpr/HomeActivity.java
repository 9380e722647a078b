/*
 * Builds the app's home screen. onCreate wires nine icons to one click handler, which either opens
 * a screen directly or, for the builder and timer icons, shows a chooser dialog whose list
 * position picks the screen. The action bar's menu item calls openOptionsMenu, which rebuilds a
 * custom options menu each time it opens. onMenuItemSelected then maps the numeric ids given there
 * to backup, bug report, preferences, more apps, share and store actions.
 */
package com.mirotia.crossfitpr;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.mirotia.crossfitpr.app.XFitPRActivity;
import com.mirotia.crossfitpr.data.UserInfoDb;
import com.mirotia.framework.app.AlertDialog;
import com.mirotia.framework.app.MoreAppsActivity;
import com.mirotia.framework.util.IntentOptions;
import com.mirotia.framework.util.Utility;
import com.mirotia.framework.widget.ActionBar;
import com.mirotia.framework.widget.OptionsMenu;

public class HomeActivity extends XFitPRActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before the lookups below, since the icons are found in the layout whose id is
		// passed here.
		super.onCreate(savedInstanceState, R.layout.home);
		
		findViewById(R.id.add_icon).setOnClickListener(this);
		findViewById(R.id.logs_icon).setOnClickListener(this);
		findViewById(R.id.pr_icon).setOnClickListener(this);
		findViewById(R.id.builder_icon).setOnClickListener(this);
		findViewById(R.id.rss_icon).setOnClickListener(this);
		findViewById(R.id.named_wods_icon).setOnClickListener(this);
		findViewById(R.id.demos_icon).setOnClickListener(this);
		findViewById(R.id.timers_icon).setOnClickListener(this);
		findViewById(R.id.converter_icon).setOnClickListener(this);
		
		mActionBar.setItem1(ActionBar.ItemType.MENU, new View.OnClickListener() {
			@Override
			public void onClick(View v) { openOptionsMenu(); }
		});
		
		// initialize databases
		new UserInfoDb(this);
		
		// Reads the current RSS URL and stores the same value back through PrefsActivity each time
		// this screen is created.
		PrefsActivity.setRssUrl(this, PrefsActivity.getRssUrl(this));
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.add_icon:
				Intent add = new Intent(this, LogNewActivity.class);
				// This flag tells LogNewActivity it was not opened from the Logs screen. After
				// saving, it then starts LogsActivity itself instead of only setting a result and
				// finishing.
				add.putExtra(LogNewActivity.EXTRA_NEEDS_TO_CREATE_ACTIVITY_ON_FINISH, true);
				this.startActivity(add);
				break;
			case R.id.logs_icon:
				this.startActivity(new Intent(this, LogsActivity.class));
				break;
			case R.id.pr_icon:
				this.startActivity(new Intent(this, PrsActivity.class));
				break;
			case R.id.builder_icon:
				displayBuilderChooser();
				break;
			case R.id.rss_icon:
				startActivity(new Intent(this, RssActivity.class));
				break;
			case R.id.named_wods_icon:
				startActivity(new Intent(this, NamedWodsActivity.class));
				break;
			case R.id.demos_icon:
				startActivity(new Intent(this, DemosActivity.class));
				break;
			case R.id.timers_icon:
				displayTimerChooser();
				break;
			case R.id.converter_icon:
				startActivity(new Intent(this, ConverterActivity.class));
				break;
		}
	}
	
	
	/* GENERIC ****************************************************************/
	
	private void displayBuilderChooser() {
		final AlertDialog optionChooser = new AlertDialog(this);
		optionChooser.setTitle("Select an option:");
		
		AlertDialog.AlertDialogAdapter adapter = new AlertDialog.AlertDialogAdapter(this, new AlertDialog.AlertDialogItem[]{
			new AlertDialog.AlertDialogItem("WOD Builder", "Manage your own list of named WODs"),
			new AlertDialog.AlertDialogItem("Movement Manager", "Add movements for PRs and the WOD Builder")
		});
		
		// Only single selection is used, so multipleItemsSelected is left empty.
		optionChooser.setAdapter(adapter, new AlertDialog.SimpleOnListItemSelectedListener() {
			@Override
			public void itemSelected(int which, long id) {
				// which is the zero-based position in the item array above: 0 is WOD Builder and 1
				// is Movement Manager. Reordering the array means changing these branches too.
				if(which == 0) {
					startActivity(new Intent(HomeActivity.this, BuilderWodsActivity.class));
				} else if(which == 1) {
					startActivity(new Intent(HomeActivity.this, BuilderMovementsActivity.class));
				}
			}
			@Override
			public void multipleItemsSelected(Integer[] items) {}
		});
		
		optionChooser.show();
	}
	
	
	private void displayTimerChooser() {
		final AlertDialog optionChooser = new AlertDialog(this);
		optionChooser.setTitle("Select a timer:", R.drawable.ic_dialog_time);
		
		AlertDialog.AlertDialogAdapter adapter = new AlertDialog.AlertDialogAdapter(this, new AlertDialog.AlertDialogItem[]{
			new AlertDialog.AlertDialogItem(this, "Countdown", R.drawable.ic_dialogitem_timer),
			new AlertDialog.AlertDialogItem(this, "Stopwatch", R.drawable.ic_dialogitem_stopwatch),
			new AlertDialog.AlertDialogItem(this, "Tabata", R.drawable.ic_dialogitem_tabata)
		});
		
		optionChooser.setAdapter(adapter, new AlertDialog.SimpleOnListItemSelectedListener() {
			@Override
			public void itemSelected(int which, long id) {
				// Positions follow the item array: 0 Countdown, 1 Stopwatch, 2 Tabata.
				if(which == 0) {
					startActivity(new Intent(HomeActivity.this, TimerCountdownActivity.class));
				} else if(which == 1) {
					startActivity(new Intent(HomeActivity.this, TimerStopwatchActivity.class));
				} else if(which == 2) {
					startActivity(new Intent(HomeActivity.this, TimerTabataActivity.class));
				}
			}
			@Override
			public void multipleItemsSelected(Integer[] items) {}
		});
		
		optionChooser.show();
	}
	
	
	/* MENU *******************************************************************/

	@Override
	public void openOptionsMenu() {
		// mMenu is reused across openings, so its old items are cleared first; otherwise each
		// opening would add a second copy of every item.
		mMenu.resetMenuItems();
		// Three per line puts the six items in two rows in portrait.
		mMenu.setItemsPerLineInPortraitOrientation(3);
		// Ids are not in display order, and 1 and 2 are unused. onMenuItemSelected switches on
		// these ids, not on positions, so an id changed here must change there as well.
		mMenu.addMenuItem(0, "Backup Manager", R.drawable.ic_menu_save);
        mMenu.addMenuItem(6, "Share", R.drawable.ic_menu_share);
        mMenu.addMenuItem(4, "Bug Report", R.drawable.ic_menu_notifications);
        mMenu.addMenuItem(5, "Rate", R.drawable.ic_menu_star);
        mMenu.addMenuItem(3, "Preferences", R.drawable.ic_menu_preferences);
        mMenu.addMenuItem(7, "More Apps", R.drawable.ic_menu_more_apps);
        mMenu.show();
	}
	
	@Override
	public void onMenuItemSelected(OptionsMenu.OptionsMenuItem item) {
		switch(item.getId()) {
			case 0: BackupManagerActivity.open(this); break;
			case 4: Utility.askForBugReport(this); break;
			case 3: this.startActivity(new Intent(this, PrefsActivity.class)); break;
			case 7: this.startActivity(new Intent(this, MoreAppsActivity.class)); break;
			// The shared text holds the device model from Build.MODEL and the store link built
			// from this app's package name.
			case 6: IntentOptions.sharePlainText(this, getString(R.string.app_name), 
					"Using XFit PR on my " + Build.MODEL + ", " + Utility.getAppStoreLink(getPackageName())); break;
			case 5: IntentOptions.openMarket(this, getPackageName()); break;
		}
	}
	
}
