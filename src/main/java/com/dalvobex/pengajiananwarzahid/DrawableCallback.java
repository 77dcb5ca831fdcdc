package com.dalvobex.pengajiananwarzahid;

import android.graphics.drawable.Drawable;

/**
 * Allows a client widget to request a non static icon.
 * 
 */
public interface DrawableCallback {
	/**
	 * Callback once the image was loaded.
	 * @param drawable loaded object
	 */
	void onDrawableLoaded(Drawable drawable);
}   // end public interface DrawableCallback
