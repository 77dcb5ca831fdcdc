/*
 * Runs one manual session in a fixed order. A SampleServer and a ServiceHost are set up before the
 * launcher is built, so its binds and downloads get answers. If an entry was asked for, its button
 * is clicked only after the host has settled, and the activity it starts is built from the
 * recorded intent. The screen reached is laid out at 480 by 800 pixels, its visible texts are
 * printed depth-first and its image is saved. The server is stopped in the finally block, so the
 * fixed port is freed even when a step throws.
 */
package com.dalvobex.pengajiananwarzahid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric (not part of the test run): serves the sample folder, opens the launcher, taps
 * the entry named by -Dopen= (none = the launcher itself), prints the texts on screen and saves a PNG of it under
 * target/. Run: mvn test -Dtest=StartApp -Dopen=Audio61883
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SampleServer server = SampleServer.start();
        try {
            ServiceHost host = new ServiceHost();
            // setup() takes the activity through create, start and resume, so its views exist
            // before findViewById is called.
            Activity screen = Robolectric.buildActivity(Launcher000.class).setup().get();
            String open = System.getProperty("open", "");
            if (!open.isEmpty()) {
                String[] classes = screen.getResources().getStringArray(R.array.activity_000_classes);
                // The entry's position in the class array is also the view id looked up below; for
                // example, the third entry is clicked through findViewById(2).
                int index = Arrays.asList(classes).indexOf(open);
                if (index < 0) {
                    throw new IllegalArgumentException("no launcher entry " + open + " in " + Arrays.toString(classes));
                }
                // Settling first lets the services the launcher started, and its main-looper work,
                // finish before the click.
                host.settle(3000);
                screen.findViewById(index).performClick();
                host.settle(3000);
                Intent started = shadowOf(screen).getNextStartedActivity();
                if (started == null) {
                    System.out.println("[" + open + "] started nothing");
                } else if (started.getComponent() == null) {
                    System.out.println("[" + open + "] started " + started.getAction() + " " + started.getData());
                } else {
                    // asSubclass throws ClassCastException if the named class is not an Activity.
                    Class<? extends Activity> type = Class.forName(started.getComponent().getClassName())
                            .asSubclass(Activity.class);
                    // The recorded intent is passed on, so the new activity sees its extras.
                    screen = Robolectric.buildActivity(type, started).setup().get();
                }
            }
            host.settle(3000);
            show(screen);
        } finally {
            server.stop();
        }
    }

    private static void show(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        // EXACTLY specs force the decor view to 480 by 800 whatever its content asks for, and
        // layout must come after measure and before draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target folder does not exist.
        File png = new File("target", "screen-" + screen.getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + png);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
