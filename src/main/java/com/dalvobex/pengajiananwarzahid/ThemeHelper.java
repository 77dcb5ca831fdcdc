package com.dalvobex.pengajiananwarzahid;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar and shared menu set-up of the screens. A screen's "theme index" is its position in
 * R.array.activity_000_classes (relative class names); the same position in
 * R.array.activity_000_titles gives its title.
 */
public final class ThemeHelper {
    private ThemeHelper() {
    }

    /**
     * Position of the activity's class in activity_000_classes, or -1 when it is not listed.
     */
    public static int getThemeIndex(Activity activity) {
        final String[] classes = activity.getResources().getStringArray(R.array.activity_000_classes);
        // The trailing dot makes the entries names relative to the app package: "Audio61883"
        // matches "<package>.Audio61883".
        final String packageName = activity.getPackageName() + '.';
        final String className = activity.getClass().getName();
        // The first match wins, so a duplicate entry never yields its later index.
        for (int i = 0; i < classes.length; i++) {
            if (className.equals(packageName + classes[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Title of the screen at the given index; an index outside activity_000_titles (such as -1
     * for an unlisted screen) gives the app name.
     */
    public static String getTitle(Context context, int index) {
        final String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
        // This bounds check lets callers pass the -1 from getThemeIndex straight in.
        if ((index >= 0) && (index < titles.length)) {
            return titles[index];
        }
        return context.getString(R.string.app_name);
    }

    /**
     * @param homeAsUp true on the sub-screens, whose home icon goes back (see handleMenuItem)
     * @param styleFlag the style variant StyleHelper.getStyle gives; this build has none, and
     * every caller passes false
     */
    public static void applyActionBarStyle(ActionBar actionBar, boolean homeAsUp, boolean styleFlag) {
        // Only home-as-up is applied; styleFlag is not read.
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /**
     * Titles the bar with the screen's title, or the app name for an unlisted screen.
     */
    public static void applyTheme(Activity activity, ActionBar actionBar, int index) {
        setActionBarTitle(actionBar, getTitle(activity, index));
    }

    public static void setActionBarTitle(ActionBar actionBar, CharSequence title) {
        // Title display is switched on explicitly, so setTitle shows even where the bar's title
        // was turned off.
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
    }

    /**
     * Called in onStart. The bar keeps the title onCreate set and there is no navigation list
     * to re-select, so there is nothing to refresh.
     */
    public static void applyActionBarTheme(ActionBar actionBar, int index) {
    }

    /**
     * Adds the shared items (About) to the screen's options menu. Preferences belong to the
     * podcast screens' own menus; without withPreferences any Preferences item is removed.
     */
    public static void inflateThemeMenu(MenuInflater inflater, Menu menu, boolean withPreferences) {
        // The shared items are added to the menu the screen is building, next to the screen's own
        // items.
        inflater.inflate(R.menu.theme_options_menu, menu);
        if (!withPreferences) {
            menu.removeItem(R.id.preferences);
        }
    }

    /**
     * Handles the shared items: About opens dialog 0 (DialogFactory's about dialog), and the home
     * icon of a sub-screen goes back. Returns true when the item was handled.
     */
    public static boolean handleMenuItem(Activity activity, MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.about) {
            // The id 0 must match the about dialog that DialogFactory creates for this activity.
            activity.showDialog(0);
            return true;
        }
        if (id == android.R.id.home) {
            // Home acts like the back key, so the previous screen comes back and no new one is
            // started.
            activity.onBackPressed();
            return true;
        }
        // Unhandled items return false so the screen can handle them itself.
        return false;
    }
}
