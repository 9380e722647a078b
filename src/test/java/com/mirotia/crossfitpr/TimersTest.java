/*
 * Drives the countdown, stopwatch and tabata screens under Robolectric, starting each test from
 * the home screen made in setUp. Settings are written with PrefManager before a timer activity is
 * built, because the checks expect the activity to show them from its first draw. Ticks scheduled
 * on the main looper are stepped with advance. The parts the code times by the wall clock need a
 * real sleep followed by Screens.settle. Where a test must pause and resume an activity, it builds
 * the activity through an ActivityController.
 */
package com.mirotia.crossfitpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.mirotia.framework.util.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimersTest {

    private HomeActivity mHome;

    @Before
    public void setUp() {
        mHome = Screens.home();
    }

    /**
     * Moves the paused main looper's clock forward by millis and runs every task that falls due
     * within that span, so a 1000 ms step fires each tick scheduled inside it.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The id must name a TextView or a subclass such as Button, or the cast throws.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView)activity.findViewById(id)).getText().toString();
    }

    /**
     * With the three-two-one intro off, Start begins counting at once. Tests that leave the intro
     * on see "3" in the label right after Start.
     */
    private void withoutIntro() {
        PrefManager.setBoolean(mHome, "timer_play_three_two_one_go", false);
    }

    @Test
    public void countdownIntroRunsDownToTimeIsUpAndCounterCounts() {
        // 2000 ms shows as "00:02.0", that is minutes:seconds.tenths. Entry 0 of the timers dialog
        // leads to the countdown screen.
        PrefManager.setInt(mHome, "timer_total_time", 2000);
        Screens.click(mHome, R.id.timers_icon);
        Screens.chooseInDialog(0);
        TimerCountdownActivity timer = Screens.startNext(mHome, TimerCountdownActivity.class);
        assertEquals("00:02.0", text(timer, R.id.timer_text));
        Screens.click(timer, R.id.timer_start_stop);
        assertEquals("3", text(timer, R.id.label));
        // Waiting for Stop lets the intro finish before the clock is stepped, so the 2100 ms step
        // covers all 2000 ms of countdown with 100 ms to spare.
        Screens.waitFor(() -> "Stop".equals(text(timer, R.id.timer_start_stop)));
        advance(2100);
        assertEquals("Time is up!", Screens.dialogTitle());
        assertEquals("Start", text(timer, R.id.timer_start_stop));

        // Two adds and one subtract give 1. After reset, a subtract leaves 0, so the counter does
        // not drop below zero.
        Screens.click(timer, R.id.timer_counter_add_button);
        Screens.click(timer, R.id.timer_counter_add_button);
        Screens.click(timer, R.id.timer_counter_subtract_button);
        assertEquals("1", text(timer, R.id.timer_counter_display));
        Screens.click(timer, R.id.timer_counter_reset);
        Screens.click(timer, R.id.timer_counter_subtract_button);
        assertEquals("0", text(timer, R.id.timer_counter_display));
    }

    @Test
    public void pausedCountdownKeepsItsTimeShowsTenthsAndSurvivesLeaving() {
        withoutIntro();
        // 61050 ms is 61 s and 50 ms, shown as "01:01.0": the 50 ms do not lift the tenths digit.
        PrefManager.setInt(mHome, "timer_total_time", 61050);
        ActivityController<TimerCountdownActivity> controller = Robolectric.buildActivity(TimerCountdownActivity.class).setup();
        TimerCountdownActivity timer = controller.get();
        assertEquals("01:01.0", text(timer, R.id.timer_text));
        Screens.click(timer, R.id.timer_start_stop);
        // After one second of running, about 60 s remain. Only the minutes and seconds are pinned,
        // leaving the tenths digit free.
        advance(1000);
        Screens.click(timer, R.id.timer_start_stop);
        String paused = text(timer, R.id.timer_text);
        assertTrue(paused, paused.startsWith("01:00."));
        // Five paused seconds leave the display unchanged. Ten running seconds after resuming
        // bring it to about 50 s left.
        advance(5000);
        assertEquals(paused, text(timer, R.id.timer_text));
        Screens.click(timer, R.id.timer_start_stop);
        advance(10000);
        assertTrue(text(timer, R.id.timer_text).startsWith("00:50."));

        // The time spent away is measured on the wall clock.
        controller.pause();
        sleep(1000);
        controller.resume();
        Screens.settle();
        assertEquals("Stop", text(timer, R.id.timer_start_stop));
        // Fixed-width mm:ss.t strings sort like the times they show, so a value below "00:50.0"
        // means the time kept running while the activity was paused.
        assertTrue(text(timer, R.id.timer_text), text(timer, R.id.timer_text).compareTo("00:50.0") < 0);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The stopwatch's display in tenths of a second. */
    private static int tenths(android.app.Activity watch) {
        String[] parts = text(watch, R.id.stopwatch_text).split("[:.]");
        return Integer.parseInt(parts[0]) * 600 + Integer.parseInt(parts[1]) * 10 + Integer.parseInt(parts[2]);
    }

    @Test
    public void stopwatchStopsResetsAndKeepsTimingWhileAway() {
        withoutIntro();
        Screens.click(mHome, R.id.timers_icon);
        // Entry 1 of the timers dialog is the stopwatch. Its intent is checked and then used to
        // build the activity through a controller, so the test can pause and resume it.
        Screens.chooseInDialog(1);
        Intent next = Screens.nextIntent(mHome);
        assertEquals(TimerStopwatchActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<TimerStopwatchActivity> controller = Robolectric.buildActivity(TimerStopwatchActivity.class, next).setup();
        TimerStopwatchActivity watch = controller.get();
        // The stopwatch reads the wall clock.
        Screens.click(watch, R.id.stopwatch_start_stop);
        sleep(1100);
        Screens.settle();
        // 1100 ms of real sleep must show at least 11 tenths. The second spent away then has to
        // add at least 10 more.
        int running = tenths(watch);
        assertTrue(text(watch, R.id.stopwatch_text), running >= 11);
        controller.pause();
        sleep(1000);
        controller.resume();
        Screens.settle();
        assertTrue(text(watch, R.id.stopwatch_text), tenths(watch) >= running + 10);
        // Once stopped, half a second of real time must not move the display. Reset zeroes it, and
        // the counter still counts afterwards.
        Screens.click(watch, R.id.stopwatch_start_stop);
        assertEquals("Start", text(watch, R.id.stopwatch_start_stop));
        String stopped = text(watch, R.id.stopwatch_text);
        sleep(500);
        Screens.settle();
        assertEquals(stopped, text(watch, R.id.stopwatch_text));
        Screens.click(watch, R.id.stopwatch_reset);
        assertEquals("00:00.0", text(watch, R.id.stopwatch_text));
        Screens.click(watch, R.id.stopwatch_counter_add_button);
        assertEquals("1", text(watch, R.id.stopwatch_counter_display));
    }

    @Test
    public void tabataPickersSaveTheirSettings() {
        Screens.click(mHome, R.id.timers_icon);
        Screens.chooseInDialog(2);
        TimerTabataActivity tabata = Screens.startNext(mHome, TimerTabataActivity.class);
        // The cycles row shows two digits ("08") in its inner text view. One up arrow and OK make
        // it 9, which is saved under the intervals-per-round key.
        assertEquals("08", ((TextView)tabata.findViewById(R.id.tabata_cycles).findViewById(R.id.text)).getText().toString());
        Screens.click(tabata, R.id.tabata_cycles);
        Screens.touch(Screens.dialog().findViewById(R.id.integer_up));
        Screens.pressInDialog(R.id.positive_button);
        assertEquals("09", ((TextView)tabata.findViewById(R.id.tabata_cycles).findViewById(R.id.text)).getText().toString());
        assertEquals(9, PrefManager.getInt(tabata, "saved_tabata_intervals_per_round", -1));

        Screens.click(tabata, R.id.tabata_on);
        Screens.touch(Screens.dialog().findViewById(R.id.seconds_up));
        Screens.pressInDialog(R.id.positive_button);
        // The work row steps by one second, from 20 s to 21 s, shown as "00:21" and saved in
        // milliseconds as 21000.
        assertEquals("00:21", ((TextView)tabata.findViewById(R.id.tabata_on).findViewById(R.id.text)).getText().toString());
        assertEquals(21000, PrefManager.getInt(tabata, "saved_tabata_on", -1));
    }

    @Test
    public void tabataPausedDuringItsIntroStaysPaused() {
        TimerTabataActivity tabata = Screens.start(TimerTabataActivity.class);
        Screens.click(tabata, R.id.tabata_action);
        assertEquals("3", text(tabata, R.id.label));
        // This is pressed while the intro shows "3". Fifteen settles let the intro's pending steps
        // run, and the button still reading Start shows the pause held.
        Screens.click(tabata, R.id.tabata_start_stop);
        // The intro counts on the wall clock, through the main looper.
        for (int i = 0; i < 15; i++) {
            Screens.settle();
        }
        assertEquals("Start", text(tabata, R.id.tabata_start_stop));
    }

    /**
     * Samples the phase name and the time before each one-second step, so the list holds ticks
     * entries, the first showing the state right after start.
     */
    private static List<String> run(TimerTabataActivity tabata, int ticks) {
        List<String> phases = new ArrayList<>();
        for (int i = 0; i < ticks; i++) {
            phases.add(text(tabata, R.id.tabata_description) + " " + text(tabata, R.id.tabata_text));
            advance(1000);
        }
        return phases;
    }

    @Test
    public void tabataRunsItsPhasesCyclesAndTabatasThenCompletes() {
        // Two intervals per round and two rounds make four intervals. Each is sampled as WORK
        // 00:02, WORK 00:01, REST 00:01, which is twelve one-second ticks. With zero rest between
        // rounds, no extra phase appears at the round boundary.
        withoutIntro();
        PrefManager.setInt(mHome, "saved_tabata_on", 2000);
        PrefManager.setInt(mHome, "saved_tabata_off", 1000);
        PrefManager.setInt(mHome, "saved_tabata_rest_between_rounds", 0);
        PrefManager.setInt(mHome, "saved_tabata_intervals_per_round", 2);
        PrefManager.setInt(mHome, "saved_tabata_rounds", 2);
        TimerTabataActivity tabata = Screens.start(TimerTabataActivity.class);
        Screens.click(tabata, R.id.tabata_action);
        assertTrue(tabata.findViewById(R.id.tabata_text).isShown());

        String workRest = "WORK 00:02,WORK 00:01,REST 00:01,";
        assertEquals(String.join(",", run(tabata, 12)) + ",",
                workRest + workRest + workRest + workRest);
        assertEquals("Total Elapsed Time: 00:11", text(tabata, R.id.tabata_total));
        assertEquals("Tabata Complete!", Screens.dialogTitle());
        assertEquals("COMPLETE", text(tabata, R.id.tabata_description));
        Screens.pressInDialog(R.id.positive_button);

        // Starting again after the completion dialog counts the total from zero, so one second
        // shows 00:01. Three paused seconds then leave the time as it was.
        Screens.click(tabata, R.id.tabata_start_stop);
        advance(1000);
        assertEquals("Total Elapsed Time: 00:01", text(tabata, R.id.tabata_total));
        Screens.click(tabata, R.id.tabata_start_stop);
        assertEquals("Start", text(tabata, R.id.tabata_start_stop));
        String pausedAt = text(tabata, R.id.tabata_text);
        advance(3000);
        assertEquals(pausedAt, text(tabata, R.id.tabata_text));

        // Back asks for confirmation. After OK, the tabata text is either gone from the window or
        // no longer shown.
        tabata.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Confirm", Screens.dialogTitle());
        Screens.pressInDialog(R.id.positive_button);
        assertFalse(tabata.findViewById(R.id.tabata_text) != null && tabata.findViewById(R.id.tabata_text).isShown());
    }
}
