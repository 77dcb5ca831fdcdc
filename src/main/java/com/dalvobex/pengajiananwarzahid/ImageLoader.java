package com.dalvobex.pengajiananwarzahid;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Loads a screen's background image.
 */
public final class ImageLoader {
    /**
     * Holds only a static method, so it is never instantiated.
     */
    private ImageLoader() {
    }

    /**
     * Decodes the drawable resource (a PNG or JPEG) and shows it in the view. onDestroy of the
     * screens clears the view again.
     */
    public static void loadImage(ImageView view, Resources resources, int drawableId) {
        // Decodes synchronously on the calling thread, so a large image delays the screen that
        // calls this.
        view.setImageBitmap(BitmapFactory.decodeResource(resources, drawableId));
    }
}
