package com.dalvobex.pengajiananwarzahid;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Date;

/**
 * Shows the tracks of a {@link Playlist} in a list, one row per track at the track's index. A
 * row fills whichever of these views its layout has: row_title (bold for the current track),
 * row_description, row_date, and row_status with the cache status and listening progress that
 * the AudioCacheService holds for the track.
 */
public class PlaylistAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final int rowLayoutResId;
    private Playlist playlist;
    private AudioCacheService audioCacheService;
    private PlaylistListener playlistListener;

    /**
     * Rows of the given layout, with title and description.
     */
    public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutResId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.rowLayoutResId = rowLayoutResId;
        this.playlist = playlist;
    }

    /**
     * Podcast rows, with title, date and the cache status of each episode; the cache service may
     * be null until it is bound.
     */
    public PlaylistAdapter(Context context, Playlist playlist, AudioCacheService audioCacheService) {
        this(context, playlist, R.layout.podcast_list_row);
        this.audioCacheService = audioCacheService;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // The listener hears of the change before the rows refresh, and a null playlist is passed
        // on too.
        if (playlistListener != null) {
            playlistListener.onPlaylistChanged(playlist);
        }
        notifyDataSetChanged();
    }

    public void setAudioCacheService(AudioCacheService audioCacheService) {
        this.audioCacheService = audioCacheService;
        notifyDataSetChanged();
    }

    /**
     * @param listener told when the adapter gets another playlist; null stops that
     */
    public void setPlaylistListener(PlaylistListener listener) {
        playlistListener = listener;
    }

    @Override
    public int getCount() {
        return (playlist != null) ? playlist.size() : 0;
    }

    /**
     * The {@link AudioItem} at position.
     */
    @Override
    public Object getItem(int position) {
        return (playlist != null) ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow a track when the playlist changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row comes from this adapter's one layout, so it has the same optional views.
        View row = (convertView != null) ? convertView
                : inflater.inflate(rowLayoutResId, parent, false);
        AudioItem item = (AudioItem) getItem(position);
        // This happens only when the playlist is null or the position is outside it.
        if (item == null) {
            return row;
        }

        TextView title = (TextView) row.findViewById(R.id.row_title);
        if (title != null) {
            title.setText(item.getTitle());
            // A null typeface with a style picks the default family in that style; bold marks the
            // current track.
            title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
        }

        TextView description = (TextView) row.findViewById(R.id.row_description);
        if (description != null) {
            description.setText(item.getDescription());
            // An empty description hides its view instead of leaving a blank line.
            description.setVisibility(item.getDescription().length() > 0 ? View.VISIBLE : View.GONE);
        }

        TextView date = (TextView) row.findViewById(R.id.row_date);
        if (date != null) {
            date.setText(formatDate(item.getDate()));
        }

        TextView status = (TextView) row.findViewById(R.id.row_status);
        if (status != null) {
            status.setText(getStatusText(item));
        }

        return row;
    }

    /**
     * The feed date as a short date, or as given when DateParser cannot read it.
     */
    private String formatDate(String text) {
        // An empty date gives an empty label without calling the parser.
        if (text.length() == 0) {
            return "";
        }
        Date date = DateParser.parse(text);
        if (date == null) {
            return text;
        }
        // Date only, no time, with abbreviated names in the device's locale.
        return DateUtils.formatDateTime(context, date.getTime(),
                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
    }

    /**
     * The cache status label (none for STOPPED and READY, as on the episode screen) and the
     * position the track was last played to, for example "Downloaded  12:34".
     */
    private String getStatusText(AudioItem item) {
        // Until the service is bound, the status view stays empty.
        if (audioCacheService == null) {
            return "";
        }

        String uri = item.getUri();
        CacheStatus cacheStatus = audioCacheService.getStatus(uri);
        String text = "";
        // A null status adds no label either.
        if ((cacheStatus != null) && (cacheStatus != CacheStatus.STOPPED)
                && (cacheStatus != CacheStatus.READY)) {
            text = cacheStatus.getLabel(context);
        }

        int progress = audioCacheService.getProgress(uri);
        // 0 means no saved position and shows no time; when there is a label, the two are joined
        // by two spaces.
        if (progress > 0) {
            String time = TimeFormatter.formatTime(progress);
            text = (text.length() > 0) ? (text + "  " + time) : time;
        }
        return text;
    }
}
