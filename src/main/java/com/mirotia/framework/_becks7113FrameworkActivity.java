/*
 * Shows the main layout with an action bar whose menu item, like the hardware Menu key, opens a
 * three-entry options menu, and reacts to the entry picked. The single OptionsMenu built in
 * onCreate is refilled on every opening, and selections come back through onMenuItemSelected,
 * which acts on the entry's id: it opens the more-apps screen or shows a short toast.
 */
package com.mirotia.framework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.mirotia.framework.app.MoreAppsActivity;
import com.mirotia.framework.widget.ActionBar;
import com.mirotia.framework.widget.OptionsMenu;

public class _becks7113FrameworkActivity extends Activity implements OptionsMenu.OnMenuItemSelectedListener {

    private OptionsMenu mMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        getWindow().setFormat(PixelFormat.RGBA_8888);
        
        // The activity is passed both as context and as listener, so picked entries are delivered
        // to onMenuItemSelected.
        mMenu = new OptionsMenu(this, this);
        
        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle("Hello World!");
        actionBar.setItem1(ActionBar.ItemType.MENU, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOptionsMenu();
            }
        });
    }
    
    @Override
    public void openOptionsMenu() {
        // The ids 0, 1 and 2 added here are the cases switched on in onMenuItemSelected, so
        // changing one means changing the other.
        mMenu.resetMenuItems();
        mMenu.addMenuItem(0, "More Apps", R.drawable.ic_menu_more_apps);
        mMenu.addMenuItem(1, "Add", R.drawable.ic_menu_add);
        mMenu.addMenuItem(2, "Dialpad", R.drawable.ic_menu_dialpad);
        
        mMenu.show();
    }

    @Override
    public void onMenuItemSelected(OptionsMenu.OptionsMenuItem menuItem) {
        int id = menuItem.getId();
        
        // Any id other than 0, 1 or 2 does nothing.
        switch (id) {
        case 0:
            startActivity(new Intent(this, MoreAppsActivity.class));
            break;
        case 1:
            Toast.makeText(this, "Add", Toast.LENGTH_SHORT).show();
            break;
        case 2:
            Toast.makeText(this, "Dialpad", Toast.LENGTH_SHORT).show();
            break;
        }
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the Menu key as handled; every other key gets the default handling
        // from super.
        boolean value = true;
        
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            openOptionsMenu();
        } else {
            value = super.onKeyDown(keyCode, event);
        }
        
        return value;
    }
    
}
