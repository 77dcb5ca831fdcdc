package com.dalvobex.pengajiananwarzahid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Start screen: lists the entries of R.array.activity_000_classes with their titles and icons.
 * A tap starts the entry's activity, or runs a Market class's runIntent, through
 * ActivityLauncher.startNamedActivity.
 */
public class Launcher000 extends SherlockActivity implements View.OnClickListener {

    // relative class names of the entries, in list order
    private String[] classes;

    /**
     * Builds one row per entry and queues one icon request per row. Every request is queued
     * before the worker thread starts: the worker drains the queue once and then ends.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.launcher_000);

        // The order here fixes each row's id and icon index; ThemeHelper.getTitle looks titles up
        // by the same index.
        this.classes = getResources().getStringArray(R.array.activity_000_classes);
        // Created on the UI thread, so the loader's handler delivers the icons here.
        IconLoader iconLoader = new IconLoader(new LruIconCache(this), this);

        LinearLayout list = (LinearLayout)findViewById(R.id.launcher_list);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < this.classes.length; i++) {
            // Not attached yet: the row is added below, after its id and click listener are set.
            View row = inflater.inflate(R.layout.launcher_000_row, list, false);
            ((TextView)row.findViewById(R.id.launcher_title)).setText(ThemeHelper.getTitle(this, i));

            // ImageViewCallback only delivers to a view whose tag is its request id.
            ImageView icon = (ImageView)row.findViewById(R.id.launcher_icon);
            icon.setTag(Integer.valueOf(i));
            LoadRequest request = new LoadRequest(iconLoader, (byte) 0);
            request.iconIndex = i;
            request.callback = new ImageViewCallback(icon, i);
            // Only queued here; nothing loads until the worker thread starts below.
            iconLoader.pendingRequests.add(request);

            // The row's id is the entry's index; the icon's tag is the callback's, which clears it.
            row.setId(i);
            row.setOnClickListener(this);
            list.addView(row);
        }
        iconLoader.workerThread.start();

        // Runs after the list is built and the worker has started.
        ActivityHelper.onCreate(this);
    }

    @Override
    public void onClick(View view) {
        // The id is the index into classes set in onCreate, so only the rows built there may use
        // this listener.
        int index = view.getId();
        ActivityLauncher.startNamedActivity(this, this.classes[index], ThemeHelper.getTitle(this, index));
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHelper.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        // The helper runs before super here and in onDestroy, but after super in onStart, onResume
        // and onStop.
        ActivityHelper.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityHelper.onStop(this);
    }

    @Override
    protected void onDestroy() {
        ActivityHelper.onDestroy(this);
        super.onDestroy();
    }
}
