package com.dalvobex.pengajiananwarzahid;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Store links of the Market entries. The store the app is built for is the string resource
 * R.string.app_store (res/values/store.xml): "amazon" for the Amazon Appstore, "storefront" for
 * a store whose links start with R.string.app_store_link_prefix, anything else for Google Play.
 */
public final class StoreUtils {
    private StoreUtils() {
    }

    public static boolean isAmazonStore(Context context) {
        // Exact, case-sensitive match. Any other value means Google Play unless isStorefrontStore
        // matches.
        return "amazon".equals(context.getString(R.string.app_store));
    }

    public static boolean isStorefrontStore(Context context) {
        return "storefront".equals(context.getString(R.string.app_store));
    }

    /**
     * The Amazon form of a Play sublink, to follow "amzn://apps/": "details?id=pkg" gives
     * "android?p=pkg", "search?q=words" and "developer?id=name" give a search, "android?s=...".
     * Any other link gives "".
     */
    public static String getAmazonAppName(String link) {
        if (link.startsWith("details?id=")) {
            // The rest of the link is passed on as is, so any parameters after the id stay
            // attached to it.
            return "android?p=" + link.substring("details?id=".length());
        } else if (link.startsWith("search?q=")) {
            return "android?s=" + link.substring("search?q=".length());
        } else if (link.startsWith("developer?id=")) {
            // A developer link has no Amazon form of its own, so the name is searched like plain
            // words.
            return "android?s=" + link.substring("developer?id=".length());
        }
        // An unrecognised link gives an empty result, never null.
        return "";
    }

    /**
     * The storefront's link for a Play sublink: the store's link prefix followed by the sublink,
     * or "" when no prefix is set.
     */
    public static String getStorefrontLink(Context context, String link) {
        final String prefix = context.getString(R.string.app_store_link_prefix);
        // An empty prefix resource means this build has no storefront links.
        return prefix.length() > 0 ? prefix + link : "";
    }

    /**
     * Opens the primary link (e.g. market://...) and falls back to the http link when no app
     * handles the first; when neither can be opened, a toast says so.
     */
    public static void openMarketLink(Context context, String primaryUri, String fallbackUri) {
        try {
            // Only ActivityNotFoundException is caught; other failures of startActivity go to the
            // caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(primaryUri)));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUri)));
            } catch (ActivityNotFoundException e2) {
                // Nothing is rethrown, so the caller cannot tell that neither link opened.
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
