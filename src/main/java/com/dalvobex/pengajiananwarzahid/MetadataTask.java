package com.dalvobex.pengajiananwarzahid;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Task for extracting metadata in the background and passing the results to a listener afterwards.
 */
public final class MetadataTask extends AsyncTask implements BackgroundTask {
	// Listener that receives the result.
	private TrackInfoListener listener;

	/**
	 * Initialize a new object with the given listener.
	 * @param asyncListener
	 */
	public MetadataTask(TrackInfoListener asyncListener) {
		super();
		listener = asyncListener;
	}

	/**
	 * The tags of the retriever's source; StreamMetadataTask reads remote files with it too.
	 */
	static TrackInfo readTags(MediaMetadataRetriever retriever) {
		// fall back to the album artist when no artist is set
		return new TrackInfoBuilder()
			.setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
			.setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
				? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
				: retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
			.setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
			.setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
			.setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
			.setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
			.build();
	}

	/**
	 * Retrieves metadata from the track and stores them in a TrackInfo object.
	 * @param metaSource
	 * @return track metadata
	 */
	private static TrackInfo extractMetadata(AssetFileDescriptor... metaSource) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        
        // Only the first descriptor is used; extra arguments are ignored.
        if (metaSource[0] != null) {
        	try {
                AssetFileDescriptor sourceFd = metaSource[0];
                // The offset and length limit reading to this asset's slice of a possibly shared
                // file.
                retriever.setDataSource(sourceFd.getFileDescriptor(), sourceFd.getStartOffset(), sourceFd.getLength());
                return readTags(retriever);
        	} catch (IllegalArgumentException e) {
        		// The finally block below still releases the retriever before the empty result is
        		// returned.
        		e.printStackTrace();
        	} catch (RuntimeException e) {
        		e.printStackTrace();
        	} finally {
        		try {
        			retriever.release();
        		} catch (java.io.IOException e) {
        			e.printStackTrace();
        		}
        	} 
        }

        // Reached on a null source or on any failure, so the listener always receives a non-null
        // TrackInfo.
        return TrackInfo.empty();
	}

	/**
	 * The system calls this to perform work in a worker thread and delivers it the parameters given to
	 * execute(). Extracts metadata from track.
	 */
	@Override
	protected final Object doInBackground(final Object[] sources) {
		// This cast assumes execute was called with an AssetFileDescriptor array.
		return MetadataTask.extractMetadata((AssetFileDescriptor[])sources);
	}

	/**
	 * The system calls this to perform work on the UI thread with result from doInBackground().
	 */
	@Override
	protected final void onPostExecute(final Object targetInfo) {
		final TrackInfo result = (TrackInfo)targetInfo;
		// Results are dropped after cancellation, and onCancelled has also cleared the listener.
		if (!isCancelled() && listener != null) {
			listener.onTrackInfoLoaded(result);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void onCancelled() {
		// release resources on cancellation
		listener = null;
	}
}	// end public final class MetadataTask
