package com.dalvobex.pengajiananwarzahid;

/**
 * Request description, queued in the icon loader.
 * 
 */
/*package*/final class LoadRequest {
    /*package*/final IconLoader loader;
    // ID of the icon in the array list
    public int iconIndex;
    // interface that delivers the created drawable, when done
    public DrawableCallback callback;
    
    /**
     * Only the loader is fixed at creation; the index and callback are filled in after
     * construction.
     */
    private LoadRequest(IconLoader parent) {
        this.loader = parent;
    }

    LoadRequest(IconLoader parent, byte marker) {
        this(parent);
    }
}   // end final class LoadRequest
