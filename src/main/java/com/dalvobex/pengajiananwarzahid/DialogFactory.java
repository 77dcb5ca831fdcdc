package com.dalvobex.pengajiananwarzahid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;

/**
 * Builds dialog 0 of the screens, the about dialog (opened from the About menu item through
 * ThemeHelper.handleMenuItem).
 */
public final class DialogFactory {
    private DialogFactory() {
    }

    /**
     * An about dialog with the app name and version and an OK button.
     */
    public static Dialog create(Activity activity) {
        // Stays empty only if the lookup throws.
        String version = "";
        try {
            // versionName is null when the manifest sets none; the message then shows the name
            // alone.
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
        }
        final String appName = activity.getString(R.string.app_name);
        // No click listener is given, so OK only dismisses the dialog.
        return new AlertDialog.Builder(activity)
                .setTitle(appName)
                .setMessage(version != null ? appName + " " + version : appName)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
