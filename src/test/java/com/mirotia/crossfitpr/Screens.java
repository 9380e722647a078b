package com.mirotia.crossfitpr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Helpers the screen tests share: start a screen, let its work settle, use its dialogs. */
public final class Screens {

    private Screens() {}

    /** Puts the device on a connected Wi-Fi network, as the app's connection checks expect. */
    public static void connectWifi() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, true);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
        for (android.net.NetworkInfo info : cm.getAllNetworkInfo()) {
            org.robolectric.util.ReflectionHelpers.setField(info, "mTypeName",
                    info.getType() == android.net.ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    /** Runs the main looper until the condition holds, for at most twenty seconds. */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            settle();
        }
    }

    /** Runs the main looper while background work (the first-run install, tasks) finishes. */
    public static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Starts Home, which installs the user database on the first run, and returns it. */
    public static HomeActivity home() {
        return start(HomeActivity.class);
    }

    /** The screen that the activity's last startActivity asked for, started with that intent. */
    public static <T extends Activity> T startNext(Activity activity, Class<T> screen) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (!screen.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName());
        }
        return start(screen, next);
    }

    /** The title text of the newest dialog. */
    public static String dialogTitle() {
        return ((TextView)dialog().findViewById(R.id.dialog_title)).getText().toString();
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return start(screen, null);
    }

    /** The newest dialog still on screen. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps row {@code position} of the newest dialog's list. */
    public static void chooseInDialog(int position) {
        tapRow((ListView)dialog().findViewById(R.id.list_view), position);
    }

    /** Taps row {@code position} of a list on screen. */
    public static void tapRow(ListView list, int position) {
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
        settle();
    }

    /** Taps the newest dialog's button with the given id. */
    public static void pressInDialog(int buttonId) {
        dialog().findViewById(buttonId).performClick();
        settle();
    }

    /** The class name of the next screen the activity started. */
    public static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The next intent the activity started, implicit ones included. */
    public static Intent nextIntent(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Presses and releases a view that acts on touch, as the pickers' arrows do. */
    public static void touch(View view) {
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        settle();
    }

    /** Taps the item with the given caption in the newest options menu. */
    public static void chooseInMenu(String caption) {
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View item = findByText((ViewGroup)menu.getContentView(), caption);
        ((View)item.getParent()).performClick();
        settle();
    }

    /** The first text view under root that shows the text. */
    public static TextView findByText(ViewGroup root, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView)child).getText().toString())) {
                return (TextView)child;
            }
            if (child instanceof ViewGroup) {
                TextView found = findByText((ViewGroup)child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        settle();
    }
}
