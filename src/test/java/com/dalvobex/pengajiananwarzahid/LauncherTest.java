/*
 * Checks the launcher screen and the screens, links and dialogs it leads to, each test starting
 * from a freshly built Launcher000 with a SampleServer and a ServiceHost running. An entry is
 * found by its index in the activity_000_classes array, which the tests also use as the entry's
 * view id. Taps are checked through the intent Robolectric records, and the screen named by that
 * intent is then built from it. Link tests turn on Robolectric's activity checking so that intents
 * no activity resolves are refused, which exercises the fallback links and the error toasts. Menu
 * tests build the ActionBarSherlock menu by hand and select an item from it.
 */
package com.dalvobex.pengajiananwarzahid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.ListPreference;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher, its entries, the about screen, the podcast settings and the about dialog. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * The package prefix is joined with a class name from the array to give the full name of each
     * launched screen.
     */
    private static final String PKG = "com.dalvobex.pengajiananwarzahid.";

    private final Application app = RuntimeEnvironment.getApplication();
    private SampleServer server;
    private ServiceHost host;
    private Launcher000 launcher;
    private String[] classes;

    @Before
    public void setUp() throws Exception {
        server = SampleServer.start();
        host = new ServiceHost();
        launcher = Robolectric.buildActivity(Launcher000.class).setup().get();
        // The order of this array sets each entry's index, and that index is used as the entry's
        // view id.
        classes = app.getResources().getStringArray(R.array.activity_000_classes);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Every entry is a row with its title; the icon worker delivers each row its own icon. */
    @Test
    public void launcherListsEveryEntryWithTitleAndIcon() throws Exception {
        String[] titles = app.getResources().getStringArray(R.array.activity_000_titles);
        LinearLayout list = (LinearLayout) launcher.findViewById(R.id.launcher_list);
        // There is one child row for each class entry.
        assertEquals(classes.length, list.getChildCount());
        // Settles until every row's ImageView has a drawable or the wait runs out; the assertions
        // below then catch any icon still missing.
        settleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (((ImageView) list.getChildAt(i).findViewById(R.id.launcher_icon)).getDrawable() == null) return false;
            }
            return true;
        });
        TypedArray icons = app.getResources().obtainTypedArray(R.array.activity_000_icons);
        for (int i = 0; i < classes.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.launcher_title)).getText().toString());
            ImageView icon = (ImageView) row.findViewById(R.id.launcher_icon);
            Drawable drawable = icon.getDrawable();
            assertNotNull(classes[i] + " has no icon", drawable);
            // getCreatedFromResId ties the drawable to the icon resource at the same index in
            // activity_000_icons.
            assertEquals(classes[i] + "'s icon", icons.getResourceId(i, 0), shadowOf(drawable).getCreatedFromResId());
            assertNull("delivered once: the tag is cleared", icon.getTag());
        }
        // A TypedArray must be recycled once it is no longer needed.
        icons.recycle();
    }

    /** A tapped activity entry starts its screen on a cleared stack, and that screen builds. */
    @Test
    public void activityEntriesOpenTheirScreens() throws Exception {
        String[] screens = {"Audio61883", "Audio61879", "Podcast11943", "About47799"};
        for (String name : screens) {
            int index = indexOf(name);
            // The entry's view id is its index in the classes array.
            launcher.findViewById(index).performClick();
            Intent started = shadowOf(launcher).getNextStartedActivity();
            assertNotNull(name + " started nothing", started);
            assertEquals(PKG + name, started.getComponent().getClassName());
            // The flag is tested through a mask, so other flags may be set as well.
            assertTrue(name + " on a cleared stack", (started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

            // The class named in the intent is built from that same intent, which proves the
            // screen can start from what the launcher sent.
            Activity screen = Robolectric.buildActivity(Class.forName(PKG + name).asSubclass(Activity.class), started)
                    .setup().get();
            // After 1.5 s the screen must not have finished itself.
            host.settle(1500);
            assertFalse(name + " closed itself", screen.isFinishing());
            if (screen instanceof SherlockListActivity) {
                // the list screens title their bar with the launcher entry's title
                assertEquals(ThemeHelper.getTitle(app, index),
                        ((SherlockListActivity) screen).getSupportActionBar().getTitle().toString());
            }
        }
    }

    /** Market entries view their market: link; without a market app the http link; without either a toast. */
    @Test
    public void marketEntriesOpenStoreLinksWithHttpFallback() throws Exception {
        String[] markets = {"Market53877", "Market53878", "Market53879", "Market53880", "Market53881",
                "Market83000", "Market85671", "Market91133"};
        for (String name : markets) {
            String sublink = app.getString(app.getResources().getIdentifier(name + "_sublink", "string", app.getPackageName()));
            assertEquals("market://" + sublink, tapAndView(name));
        }

        // nothing handles market: links, a browser handles http links
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        // A browser activity is registered with a VIEW and DEFAULT filter for the http scheme
        // only, so http links now resolve.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
        http.addCategory(Intent.CATEGORY_DEFAULT);
        http.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, http);
        assertEquals("http://play.google.com/store/apps/details?id=com.dalvobex.pengajiananwarzahid",
                tapAndView("Market53877"));
        assertEquals("http://play.google.com/store/search?q=podcast", tapAndView("Market91133"));

        // neither link can be opened: a toast says so
        shadowOf(app.getPackageManager()).removeActivity(browser);
        launcher.findViewById(indexOf("Market53878")).performClick();
        // With the browser removed, neither link resolves, so nothing is started and only the
        // toast remains.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
    }

    /** The about screen shows its text; its links start view intents, or toast when nothing opens them. */
    @Test
    public void aboutShowsTextAndOpensLinks() {
        About47799 about = Robolectric.buildActivity(About47799.class).setup().get();
        TextView text = (TextView) about.findViewById(R.id.about_text);
        // The about text must match its string resource and be visible.
        assertEquals(app.getString(R.string.about_47799_text), text.getText().toString());
        assertEquals(View.VISIBLE, text.getVisibility());

        about.findViewById(R.id.about_store_link).performClick();
        Intent store = shadowOf(about).getNextStartedActivity();
        // The store link starts a VIEW intent whose data is the store URL string.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(app.getString(R.string.about_47799_store_url), store.getDataString());
        about.findViewById(R.id.about_web_link).performClick();
        assertEquals(app.getString(R.string.about_47799_web_url),
                shadowOf(about).getNextStartedActivity().getDataString());

        // From here no activity resolves the web link, so the click shows a toast instead of
        // starting anything.
        shadowOf(app).checkActivities(true);
        about.findViewById(R.id.about_web_link).performClick();
        assertNull(shadowOf(about).getNextStartedActivity());
        assertEquals(app.getString(R.string.about_47799_unable_to_open_link), ShadowToast.getTextOfLatestToast());
    }

    /** Podcast list menu > preferences opens the settings; picking Download shows it and becomes the mode. */
    @Test
    public void preferencesChangeTheDefaultPlayMode() throws Exception {
        Podcast11943 podcast = Robolectric.buildActivity(Podcast11943.class).setup().get();
        // Settles so the list screen has finished loading before its menu is used.
        host.settle(1500);
        selectMenuItem(podcast, R.id.preferences);
        Intent started = shadowOf(podcast).getNextStartedActivity();
        assertEquals(PodcastPreferences.class.getName(), started.getComponent().getClassName());

        PodcastPreferences prefs = Robolectric.buildActivity(PodcastPreferences.class, started).setup().get();
        host.settle(200);
        // The preference is found by its key.
        ListPreference mode = (ListPreference) prefs.findPreference("DEFAULT_PLAY_MODE");
        // Before any choice, both the summary and the stored mode are stream.
        assertEquals(app.getString(R.string.pref_play_mode_stream), mode.getSummary().toString());
        assertEquals(PlayerType.STREAM, PodcastPreferences.getDefaultPlayMode(app));

        // tap the preference, then "Download" in its dialog
        prefs.getListView().performItemClick(null, 0, 0);
        host.settle(200); // the dialog's window attaches (its choice dismisses it through a post)
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Item 1 in the dialog's list is Download, as the summary shows afterwards.
        dialog.getListView().performItemClick(null, 1, 1);
        host.settle(200);
        assertEquals(app.getString(R.string.pref_play_mode_download), mode.getSummary().toString());
        // Making the choice also dismisses the dialog.
        assertFalse(dialog.isShowing());
        assertEquals(PlayerType.DOWNLOAD, PodcastPreferences.getDefaultPlayMode(app));
    }

    /** A list screen's theme menu item "about" opens the about dialog with the app name and version. */
    @Test
    public void aboutMenuItemShowsAboutDialog() throws Exception {
        Audio61883 screen = Robolectric.buildActivity(Audio61883.class).setup().get();
        // Settles so the screen has finished loading before the about item is chosen.
        host.settle(1000);
        selectMenuItem(screen, R.id.about);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no about dialog", dialog);
        assertTrue(dialog.isShowing());
        String appName = app.getString(R.string.app_name);
        assertEquals(appName, shadowOf(dialog).getTitle().toString());
        // The message is the app name followed by the version 1.0.
        assertEquals(appName + " 1.0", shadowOf(dialog).getMessage().toString());
    }

    private int indexOf(String name) {
        // Returns the class's position in activity_000_classes, which the launcher tests use as
        // that entry's view id.
        return Arrays.asList(classes).indexOf(name);
    }

    /** Taps the launcher entry and returns the data of the view intent it started. */
    private String tapAndView(String name) {
        launcher.findViewById(indexOf(name)).performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(name + " started nothing", started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        return started.getDataString();
    }

    /** Builds the screen's options menu as ActionBarSherlock does and chooses the item. */
    private static void selectMenuItem(Activity screen, int id) {
        MenuBuilder menu = new MenuBuilder(screen);
        // Unlike the menu helpers in the other tests, this one skips onPrepareOptionsMenu, so
        // items are selected in their just-created form.
        if (screen instanceof SherlockListActivity) {
            ((SherlockListActivity) screen).onCreateOptionsMenu(menu);
        } else {
            ((SherlockActivity) screen).onCreateOptionsMenu(menu);
        }
        MenuItem item = menu.findItem(id);
        // getResourceEntryName puts the missing item's name into the failure message.
        assertNotNull("no menu item " + screen.getResources().getResourceEntryName(id), item);
        if (screen instanceof SherlockListActivity) {
            ((SherlockListActivity) screen).onOptionsItemSelected(item);
        } else {
            ((SherlockActivity) screen).onOptionsItemSelected(item);
        }
    }

    private void settleUntil(BooleanSupplier done) throws Exception {
        // Waits up to 100 rounds of 50 ms, which is 5 s, and returns quietly either way; the
        // caller asserts afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            host.settle(50);
        }
    }
}
