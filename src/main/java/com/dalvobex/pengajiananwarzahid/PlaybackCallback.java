/*
 * Listener bound to one Audio61879 player and one AudioItem: once media is ready it passes that
 * item and the metadata to showTrackInfo, and on error it may record the failing URL in
 * lastMetadataUrl.
 */
package com.dalvobex.pengajiananwarzahid;

final class PlaybackCallback implements AudioEventListener {
    final Audio61879 player;
    final AudioItem item;

    PlaybackCallback(Audio61879 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onMediaReady(StreamMetadata mediaSource) {
        this.player.showTrackInfo(item, mediaSource);
    }

    @Override
    public final void onError(String mediaUrl, int errorCode) {
        // Codes -3 and -1 both store the failing URL; every other code is ignored.
        switch(errorCode) {
            case -3:
            case -1:
                this.player.lastMetadataUrl = mediaUrl;
            default:
        }
    }
}
