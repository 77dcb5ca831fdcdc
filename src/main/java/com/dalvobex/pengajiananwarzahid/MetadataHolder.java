package com.dalvobex.pengajiananwarzahid;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for track metadata values.
 */
/*package*/final class MetadataHolder {
    final MetadataOwner owner;
    /** Title */
    String title;
    /** Artist */
    String artist;
    /** Album */
    String album;
    /** Genre */
    String genre;
    /** Extras */
    List extras;
    
    /**
     * Constructs a track metadata holder and sets all fields to an empty string,
     * extras are empty.
     */
    private MetadataHolder(MetadataOwner currentHolder) {
        // All text fields start empty instead of null, so readers need no null checks.
        this.owner = currentHolder;
        this.title = "";
        this.artist = "";
        this.album = "";
        this.genre = "";
        this.extras = new ArrayList();
    }

    /**
     * The marker is ignored and only gives package code access to the private constructor.
     */
    MetadataHolder(MetadataOwner currentHolder, byte marker) {
        this(currentHolder);
    }
}   // end final class MetadataHolder
