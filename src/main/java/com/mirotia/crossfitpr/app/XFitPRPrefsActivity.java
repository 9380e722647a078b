package com.mirotia.crossfitpr.app;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;

import com.mirotia.crossfitpr.R;
import com.mirotia.framework.app.PrefsActivity;
import com.mirotia.framework.util.Utility;
import com.mirotia.framework.widget.ActionBar;
import com.mirotia.framework.widget.OptionsMenu;
import com.mirotia.framework.widget.OptionsMenu.OnMenuItemSelectedListener;
import com.mirotia.framework.widget.OptionsMenu.OptionsMenuItem;

import java.util.List;

/**
 * Gives preference screens the same action bar, menu key handling, backup alarm check and feature
 * dialogs as XFitPRActivity.
 */
public class XFitPRPrefsActivity extends PrefsActivity implements OnMenuItemSelectedListener {
	/** Options menu */
	protected OptionsMenu mMenu;
	/** Action bar */
	protected ActionBar mActionBar;
	
	/**
	 * Called when the activity is first created. Initializes {@link XFitPRPrefsActivity#mMenu} and
	 * {@link XFitPRPrefsActivity#mActionBar}. Also makes all XFit PR activities return {@link Activity#RESULT_CANCELED}
	 * by default.
	 * 
	 * @param savedInstanceState - If the activity is being re-initialized after previously being shut down
	 * it will contain the most recent data supplied. Otherwise, it is null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // Unlike the other two base classes, this one takes no layout id.
	    super.onCreate(savedInstanceState);
	    getWindow().setFormat(PixelFormat.RGBA_8888);
        mMenu = new OptionsMenu(this, this);
        mActionBar = new ActionBar(this);
        mActionBar.setLogo(R.drawable.actionbar_logo);
        setResult(RESULT_CANCELED);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Utility.hideKeyboard(this);
		XFitPRActivity.checkAutomaticBackupAlarm(this);
		XFitPRActivity.checkNewFeatures(this);
	}
	
	@Override
	public List<PreferenceItem> generateItems() {return null;}
	
	@Override
	public void openOptionsMenu() {}
	
	@Override
	public void onMenuItemSelected(OptionsMenuItem menuItem) {}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The menu key is consumed and sent to openOptionsMenu. Other keys fall through to the
	    // superclass.
	    boolean result = true;
	    if(keyCode == KeyEvent.KEYCODE_MENU)
	        openOptionsMenu();
	    else
	    	result = super.onKeyDown(keyCode, event);
	    return result;
	}
}
