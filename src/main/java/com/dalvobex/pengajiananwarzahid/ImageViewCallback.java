package com.dalvobex.pengajiananwarzahid;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Callback implementation which loads a received icon into an image view. The
 * view is held in a soft reference, to allow the garbage collector to remove
 * the view in case the container decided to reload or destroy its view.
 * 
 */
public final class ImageViewCallback implements DrawableCallback {

    // holder for the target image view
    private final SoftReference viewRef;
    // the request id is stored in the view tag, so it can be checked to not
    // assign an old drawable which was later reloaded into the image view
    private final int requestId;

    /**
     * Initialize the callback.
     * @param view image view into which the icon is loaded
     * @param id request identifier expected in the view tag
     */
    public ImageViewCallback(ImageView view, int id) {
        // A soft reference keeps the view until memory is low, so a pending load does not hold a
        // destroyed view.
        this.viewRef = new SoftReference(view);
        this.requestId = id;
    }

    /**
     * Obtain a reference to the view and check if it is still valid.
     * Assign the loaded drawable if view is still valid. 
     */
    @Override
    public final void onDrawableLoaded(Drawable drawable) {
        final ImageView targetView = (ImageView)this.viewRef.get();
        if (targetView != null) {
            Object tag = targetView.getTag();
            // Only an Integer tag is compared. A view given another tag, or none, never receives
            // the drawable.
            if (tag != null && tag instanceof Integer) {
                Integer idTag = (Integer)tag;
                if (idTag.intValue() == this.requestId) {
                    // Clearing the tag first means a second delivery for the same id is ignored.
                    targetView.setTag(null);
                    targetView.setImageDrawable(drawable);
                }
            }
        }
    }
}
