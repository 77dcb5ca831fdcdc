package com.dalvobex.pengajiananwarzahid;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * About screen: the about text and its links; a tapped link opens through a view intent.
 */
public class About47799 extends SherlockActivity {

    /**
     * Both links use the same listener type and differ only in the URL string resource, so a new
     * link needs just a view id and a string.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.about_47799);

        findViewById(R.id.about_store_link).setOnClickListener(
                new LinkClickListener(this, getString(R.string.about_47799_store_url)));
        findViewById(R.id.about_web_link).setOnClickListener(
                new LinkClickListener(this, getString(R.string.about_47799_web_url)));
    }

    /**
     * Opens the link with ACTION_VIEW; without an app that can show it, a toast says so.
     */
    void a(String link) {
        try {
            // Uri.parse does not check the link; a link that no installed app can show throws
            // ActivityNotFoundException, which is caught below, so the screen stays open.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.about_47799_unable_to_open_link, Toast.LENGTH_LONG).show();
        }
    }
}
