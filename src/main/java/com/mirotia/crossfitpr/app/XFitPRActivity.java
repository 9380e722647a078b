package com.mirotia.crossfitpr.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;

import com.mirotia.crossfitpr.BackupManagerActivity;
import com.mirotia.crossfitpr.R;
import com.mirotia.crossfitpr.backup.BackupBootReciever;
import com.mirotia.framework.alarm.OnBootReceiver;
import com.mirotia.framework.app.AlertDialog;
import com.mirotia.framework.util.PrefManager;
import com.mirotia.framework.util.Utility;
import com.mirotia.framework.widget.ActionBar;
import com.mirotia.framework.widget.OptionsMenu;
import com.mirotia.framework.widget.OptionsMenu.OnMenuItemSelectedListener;
import com.mirotia.framework.widget.OptionsMenu.OptionsMenuItem;

/**
 * This activity includes a {@link OptionsMenu} and {@link ActionBar}. The {@link ActionBar}
 * can be accessed via {@link XFitPRActivity#mActionBar} and the options menu is accessed
 * through {@link XFitPRActivity#mMenu}.
 */
public class XFitPRActivity extends Activity implements OnMenuItemSelectedListener {
	
	/** Options menu */
	protected OptionsMenu mMenu;
	/** Action bar */
	protected ActionBar mActionBar;
	
	/**
	 * Called when the activity is first created. Initializes {@link XFitPRActivity#mMenu} and
	 * {@link XFitPRActivity#mActionBar}. Also makes all XFit PR activities return {@link Activity#RESULT_CANCELED}
	 * by default.
	 * 
	 * @param savedInstanceState - If the activity is being re-initialized after previously being shut down
	 * it will contain the most recent data supplied. Otherwise, it is null.
	 * @param layoutId - Resource ID for the layout to use
	 */
	public void onCreate(Bundle savedInstanceState, int layoutId) {
        // This overload does not override Activity.onCreate(Bundle), so subclasses must call it
        // themselves. super.onCreate must run before setContentView.
        super.onCreate(savedInstanceState);        
        setContentView(layoutId);
        // Asks for a 32-bit RGBA window surface for every screen built on this class.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        mMenu = new OptionsMenu(this, this);
        mActionBar = new ActionBar(this);
        mActionBar.setLogo(R.drawable.actionbar_logo);
        // Callers get a cancelled result unless the subclass sets one before finishing.
        setResult(RESULT_CANCELED);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Utility.hideKeyboard(this);
		// Both checks run on every resume, so each one has to do nothing once its work is done.
		checkAutomaticBackupAlarm(this);
		checkNewFeatures(this);
	}

	/**
	 * Checks to see if the automatic backup alarm has been set. If it has not, this will set it.
	 * 
	 * @param activity Current activity
	 */
	public static void checkAutomaticBackupAlarm(Activity activity) {
		// The boot receiver's scheduling is reused, so the alarm is set only when hasSetAlarm
		// reports none. On first launch, that means when nothing has scheduled it yet.
		OnBootReceiver reciever = new BackupBootReciever();
		if(!reciever.hasSetAlarm(activity))
			reciever.onReceive(activity, activity.getIntent());
	}
	
	/**
	 * Tracks new features and displays informational dialogs.
	 * 
	 * @param activity Current activity.
	 */
	public static void checkNewFeatures(final Activity activity) {
		if(!PrefManager.getBoolean(activity, NewFeatureKeys.DROPBOX_BACKUP, false)) {
			// The flag is stored before the dialog is shown, so the dialog appears once even if
			// the user leaves without answering.
			PrefManager.setBoolean(activity, NewFeatureKeys.DROPBOX_BACKUP, true);
			
			final Intent configurationIntent = new Intent(activity, BackupManagerActivity.class);
			configurationIntent.putExtra(BackupManagerActivity.EXTRA_START_DROPBOX_LOGIN, true);
			
			alertNewFeature(activity, 
					"Dropbox Backup (Cloud)", 
					"Thanks to Dropbox, you are now able to save all of your " + activity.getString(R.string.app_name) + " backups " +
					"to a cloud server. All automatic backups will also be synced to your Dropbox account. This allows " +
					"you to restore your info even if you lose your SD Card, switch phones, etc. To enable this feature, " +
					"click \"Configure.\" You may also configure this later by pressing the menu button and then go to the \"Backup Manager\"",
					configurationIntent);
		}
		
		// On a fresh install both flags are unset, so both dialogs are shown on the same resume.
		if(!PrefManager.getBoolean(activity, NewFeatureKeys.AUTOMATIC_BACKUP, false)) {
			PrefManager.setBoolean(activity, NewFeatureKeys.AUTOMATIC_BACKUP, true);
			
			alertNewFeature(activity, 
					"Automatic Backup", 
					activity.getString(R.string.app_name) + " has an added automatic backup feature. " +
					"The automatic backups will be carried out once per day. After closing this dialog, " +
					"press the menu button and then go to the \"Backup Manager\" to modify the configurations.",
					null);
		}
	}	
	
	/**
	 * Shows a dialog describing a new feature. If a configuration intent is given, a
	 * "Configure" button is added that starts it.
	 * 
	 * @param activity Current activity
	 * @param title Dialog title
	 * @param message Dialog message
	 * @param configurationIntent Intent to start when "Configure" is pressed, or null
	 */
	private static void alertNewFeature(final Activity activity, String title, String message, final Intent configurationIntent) {
		AlertDialog dialog = new AlertDialog(activity);
		dialog.setTitle(title, R.drawable.ic_dialog_info);
		dialog.setMessage(message);
		dialog.setNegativeButton("Dismiss", null);
		// With a null intent, only "Dismiss" is offered.
		if(configurationIntent != null)
			dialog.setPositiveButton("Configure", new Runnable() {
				
				@Override
				public void run() {
					activity.startActivity(configurationIntent);
				}
			});
		dialog.show();
	}
	
	/**
	 * Does nothing here. The menu key is routed to this method, so a subclass must override it to
	 * show mMenu.
	 */
	@Override
	public void openOptionsMenu() {}
	
	@Override
	public void onMenuItemSelected(OptionsMenuItem menuItem) {}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The menu key is always consumed and never reaches the platform menu. All other keys get
	    // the default handling.
	    boolean result = true;
	    if(keyCode == KeyEvent.KEYCODE_MENU)
	        openOptionsMenu();
	    else
	    	result = super.onKeyDown(keyCode, event);
	    return result;
	}
	
	/**
	 * These strings are stored preference names. Renaming one shows its dialog again to existing
	 * users.
	 */
	private static class NewFeatureKeys {
		public static final String DROPBOX_BACKUP = "new_feature_dropbox_backup";
		public static final String AUTOMATIC_BACKUP = "new_feature_automatic_backup";
	}
}
