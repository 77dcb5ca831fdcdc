/*
 * Holds a link string fixed at construction and, on each click of the view, passes that same
 * string to the About47799 screen's a method.
 */
package com.dalvobex.pengajiananwarzahid;

import android.view.View;

final class LinkClickListener implements View.OnClickListener {
    final About47799 aboutActivity;
    final String link;

    LinkClickListener(About47799 about, String s) {
        this.aboutActivity = about;
        this.link = s;
    }

    @Override
    public final void onClick(View view) {
        this.aboutActivity.a(this.link);
    }
}
