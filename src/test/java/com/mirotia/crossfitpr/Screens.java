package com.mirotia.crossfitpr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Helpers the screen tests share: start a screen, let its work settle, use its dialogs. */
public final class Screens {

    private Screens() {}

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
        ListView list = (ListView)dialog().findViewById(R.id.list_view);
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

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        settle();
    }
}
