package com.dalvobex.pengajiananwarzahid;

/**
 * Passes the stream status a MetadataFetchTask read to the podcast screen's track info, and
 * records the URL of a stream whose status cannot be read, so it is not fetched again.
 */
final class MetadataFetchListener implements AudioEventListener {
    final Podcast11943 activity;
    final AudioItem item;

    MetadataFetchListener(Podcast11943 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMediaReady(StreamMetadata metadata) {
        // This also gets the empty metadata after a failure.
        this.activity.showTrackInfo(this.item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Codes -3 and -1 store the failing URL; other codes are ignored.
        switch (errorCode) {
            // -3 is a non-OK HTTP answer and -1 an unreadable page; -2, an I/O failure, leaves the
            // URL unrecorded.
            case -3:
            case -1:
                this.activity.lastBad7Html = url;
                break;
            default:
        }
    }
}
