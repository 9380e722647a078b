/*
 * Tests the RSS reader, the change-feed screen, the web view screen and the two home screen
 * widgets against a LocalServer. The server serves a three-post feed, a page that links to the
 * feed and a page with no feed. setUp points the stored feed URL at the feed, and reader()
 * overwrites it and waits for loading to end. The widget test routes provider updates to the
 * widgets through a proxy, runs each widget's update service directly and reads the views that
 * result. tearDown closes the server after every test.
 */
package com.mirotia.crossfitpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.internal.appwidget.IAppWidgetService;
import com.mirotia.crossfitpr.widget.RssWidgetLarge;
import com.mirotia.crossfitpr.widget.RssWidgetMedium;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RssTest {

    /**
     * Fresh home screen per test, also used as the Context for preferences and the widget manager.
     */
    private HomeActivity mHome;
    /**
     * One server per test, closed in tearDown, so each test's URLs point at its own server.
     */
    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        mHome = Screens.home();
        // The feed's arguments are its title followed by title and description pairs for three
        // posts; the escaped ampersand checks that the title is decoded.
        mServer = new LocalServer()
                .serve("/feed.xml", Feeds.rss("Box &amp; Co", "Tuesday WOD", "Row 2k", "Monday WOD", "Deadlift 5-5-5", "Sunday", "Rest day"))
                .serve("/page.html", "<html><head><link rel=\"alternate\" type=\"application/rss+xml\" href=\"/feed.xml\"></head></html>")
                .serve("/plain.html", "<html><body>no feed here</body></html>");
        // The reader opened from home and the widgets both fetch whatever URL is stored here.
        PrefsActivity.setRssUrl(mHome, mServer.url("/feed.xml"));
    }

    @After
    public void tearDown() {
        mServer.close();
    }

    private static String text(Activity activity, int id) {
        return ((TextView)activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns once the empty view no longer reads Loading... or the list is shown, so the caller
     * sees either an error message or the posts.
     */
    private static RssActivity reader(String url) {
        PrefsActivity.setRssUrl(RuntimeEnvironment.getApplication(), url);
        RssActivity rss = Screens.start(RssActivity.class);
        Screens.waitFor(() -> !"Loading...".equals(text(rss, android.R.id.empty)) || rss.findViewById(android.R.id.list).isShown());
        return rss;
    }

    @Test
    public void readerListsPostsWithAddToLogsMoreInfoAndHomePage() {
        Screens.click(mHome, R.id.rss_icon);
        RssActivity rss = Screens.startNext(mHome, RssActivity.class);
        // On this path the reader first shows the feed-website dialog, and its positive button is
        // pressed before the list is read.
        assertEquals("Set the website of your box's RSS feed.", Screens.dialogTitle());
        Screens.pressInDialog(R.id.positive_button);
        ListView list = (ListView)rss.findViewById(android.R.id.list);
        Screens.waitFor(() -> list.getAdapter() != null);
        // The feed title is shown with its entity decoded.
        assertEquals("Box & Co", text(rss, R.id.actionbar_title));
        assertEquals(3, list.getAdapter().getCount());

        shadowOf(list).populateItems();
        // Row 1 is the second post. Choice 0 carries its title and description into the new log
        // form as the name and description.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("Monday WOD", Screens.dialogTitle());
        Screens.chooseInDialog(0);
        Intent toLogs = Screens.nextIntent(rss);
        LogNewActivity form = Screens.start(LogNewActivity.class, toLogs);
        assertEquals("Monday WOD", ((EditText)form.findViewById(R.id.new_log_name)).getText().toString());
        assertEquals("Deadlift 5-5-5", ((EditText)form.findViewById(R.id.new_log_description)).getText().toString());

        // Choice 1 on the first post opens the web screen at that post's link; the second action
        // bar item opens the feed's home page.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Screens.chooseInDialog(1);
        assertEquals("http://127.0.0.1/box/0", Screens.nextIntent(rss).getStringExtra(WebViewActivity.KEY_WEBVIEW_URL));
        Screens.click(rss, R.id.actionbar_item2);
        assertEquals("http://127.0.0.1/box", Screens.nextIntent(rss).getStringExtra(WebViewActivity.KEY_WEBVIEW_URL));

        // The first action bar item opens the feed dialog, whose edit field is the first child of
        // view_content. A page with no feed sets the empty text and shows an error dialog.
        Screens.click(rss, R.id.actionbar_item1);
        ((EditText)((android.view.ViewGroup)Screens.dialog().findViewById(R.id.view_content)).getChildAt(0)).setText(mServer.url("/plain.html"));
        Screens.pressInDialog(R.id.positive_button);
        Screens.waitFor(() -> "Invalid RSS Feed".equals(text(rss, android.R.id.empty)));
        assertEquals("RSS Feed Error", Screens.dialogTitle());
    }

    @Test
    public void eachFailureGivesItsMessage() {
        // Each failure sets its own empty text: a malformed port gives Invalid Website, a missing
        // path gives Website Doesn't Exist, and HTML with no feed link gives Invalid RSS Feed.
        assertEquals("Invalid Website", text(reader("127.0.0.1:notaport/feed.xml"), android.R.id.empty));
        assertEquals("Invalid Website", Screens.dialogTitle());
        assertEquals("Website Doesn't Exist", text(reader(mServer.url("/missing.xml")), android.R.id.empty));
        assertEquals("Invalid RSS Feed", text(reader(mServer.url("/plain.html")), android.R.id.empty));
    }

    @Test
    public void webPageThatNamesItsFeedIsFollowedAndStored() {
        // The page's alternate link has a relative href, so the reader must resolve it against the
        // page URL, load the three posts and store the feed URL in place of the page URL.
        RssActivity rss = reader(mServer.url("/page.html"));
        assertEquals(3, ((ListView)rss.findViewById(android.R.id.list)).getAdapter().getCount());
        assertEquals(mServer.url("/feed.xml"), PrefsActivity.getRssUrl(rss));
    }

    @Test
    public void changeFeedScreenSavesOrCancels() {
        // The feed scheme is stored as http and the trailing slash is dropped; saving finishes
        // with RESULT_OK.
        ChangeRssFeedActivity change = Screens.start(ChangeRssFeedActivity.class);
        ((EditText)((android.view.ViewGroup)Screens.dialog().findViewById(R.id.view_content)).getChildAt(0)).setText("feed://127.0.0.1/other/");
        Screens.pressInDialog(R.id.positive_button);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertEquals("http://127.0.0.1/other", PrefsActivity.getRssUrl(change));

        // Cancelling finishes with RESULT_CANCELED and leaves the URL saved above unchanged.
        ChangeRssFeedActivity cancelled = Screens.start(ChangeRssFeedActivity.class);
        Screens.pressInDialog(R.id.negative_button);
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertEquals("http://127.0.0.1/other", PrefsActivity.getRssUrl(cancelled));
    }

    @Test
    public void webScreenLoadsStepsBackAndHandsOnMarketLinks() {
        Intent intent = new Intent(mHome, WebViewActivity.class).putExtra(WebViewActivity.KEY_WEBVIEW_URL, mServer.url("/page.html"));
        WebViewActivity web = Screens.start(WebViewActivity.class, intent);
        WebView view = (WebView)web.findViewById(R.id.webview);
        assertEquals(mServer.url("/page.html"), shadowOf(view).getLastLoadedUrl());
        // With history, the back key steps the web view back once instead of closing the screen.
        shadowOf(view).setCanGoBack(true);
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        // The web client claims market links and starts an intent for the same URI instead of
        // loading it.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "market://details?id=com.example"));
        assertEquals("market://details?id=com.example", Screens.nextIntent(web).getDataString());
    }

    /**
     * Drains the started-service queue and returns the newest entry, or null if none. Draining
     * also means the next call sees only services started afterwards.
     */
    private static Intent lastStartedService() {
        Intent last = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            last = next;
        }
        return last;
    }

    @SuppressWarnings("unchecked")
    private static View runWidgetService(Class<? extends android.app.Service> service, Intent intent, int widgetId) {
        // Builds the widget service with the intent the provider queued; the arguments to
        // startCommand are the flags and the start id.
        android.app.Service started = Robolectric.buildService((Class<android.app.Service>)service, intent).create().startCommand(0, 1).get();
        // The service works off the main thread and stops itself when it is done.
        Screens.waitFor(() -> shadowOf(started).isStoppedBySelf());
        // waitFor gives up quietly after its limit, so this assert is what fails the test if the
        // service never stops.
        assertTrue(shadowOf(started).isStoppedBySelf());
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widgetId);
    }

    /** Stands in for the system's widget service: an update sent for a provider reaches its widgets. */
    private static void hostWidgets(AppWidgetManager manager) {
        // Only updateAppWidgetProvider is acted on, and every other call returns null, which
        // throws a NullPointerException for any method with a primitive return type.
        Object service = java.lang.reflect.Proxy.newProxyInstance(IAppWidgetService.class.getClassLoader(),
                new Class<?>[] { IAppWidgetService.class }, (proxy, method, args) -> {
                    if (method.getName().equals("updateAppWidgetProvider")) {
                        manager.updateAppWidget(manager.getAppWidgetIds((ComponentName)args[0]), (RemoteViews)args[1]);
                    }
                    return null;
                });
        ReflectionHelpers.setField(manager, "mService", service);
    }

    @Test
    public void widgetsShowTheFirstPostAndStepThroughPostsKeepingTheirButtons() {
        // The proxy is installed before widgets are created, so the providers' updates reach them.
        hostWidgets(AppWidgetManager.getInstance(mHome));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(mHome));
        // Views are rebuilt on every update, so each step reads the view that runWidgetService
        // returns instead of keeping an old one.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int medium = widgets.createWidget(RssWidgetMedium.class, R.layout.rss_widget_medium);
        // Creating the widget makes its provider start the update service, whose intent
        // lastStartedService picks up.
        View view = runWidgetService(RssWidgetMedium.UpdateServiceMedium.class, lastStartedService(), medium);
        assertEquals("Tuesday WOD", ((TextView)view.findViewById(R.id.rss_widget_body_header)).getText().toString());

        int large = widgets.createWidget(RssWidgetLarge.class, R.layout.rss_widget_large);
        view = runWidgetService(RssWidgetLarge.UpdateServiceLarge.class, lastStartedService(), large);
        assertEquals("Box & Co", ((TextView)view.findViewById(R.id.rss_widget_header)).getText().toString());
        assertEquals("Row 2k", ((TextView)view.findViewById(R.id.rss_widget_body)).getText().toString());

        // The steps show the post index stops at both ends instead of wrapping. Previous from the
        // first post stays on it, and three nexts go 0 to 1 to 2, then stay on the third post.
        view.findViewById(R.id.rss_widget_previous).performClick();
        view = runWidgetService(RssWidgetLarge.UpdateServiceLarge.class, lastStartedService(), large);
        assertEquals("Tuesday WOD", ((TextView)view.findViewById(R.id.rss_widget_body_header)).getText().toString());
        for (int i = 0; i < 3; i++) {
            view.findViewById(R.id.rss_widget_next).performClick();
            view = runWidgetService(RssWidgetLarge.UpdateServiceLarge.class, lastStartedService(), large);
        }
        assertEquals("Sunday", ((TextView)view.findViewById(R.id.rss_widget_body_header)).getText().toString());
        assertEquals("Box & Co", ((TextView)view.findViewById(R.id.rss_widget_header)).getText().toString());

        // Buttons and the screens they open are matched by index. Widget clicks start activities
        // through the application, so the application's queue is read.
        Class<?>[] opened = { ChangeRssFeedActivity.class, HomeActivity.class, RssActivity.class };
        int[] buttons = { R.id.rss_widget_settings, R.id.rss_widget_logo, R.id.rss_widget };
        for (int i = 0; i < buttons.length; i++) {
            view.findViewById(buttons[i]).performClick();
            assertEquals(opened[i].getName(), shadowOf(mHome.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
        // Refresh goes back to the first post.
        view.findViewById(R.id.rss_widget_refresh).performClick();
        view = runWidgetService(RssWidgetLarge.UpdateServiceLarge.class, lastStartedService(), large);
        assertEquals("Tuesday WOD", ((TextView)view.findViewById(R.id.rss_widget_body_header)).getText().toString());
    }
}
