/*
 * Reads tag metadata from an asset file descriptor on a background thread and delivers a
 * TrackMetadata to a listener. doInBackground passes its parameters to extractMetadata, which
 * fills a MediaInfoBuilder from a MediaMetadataRetriever. onPostExecute forwards the result unless
 * the task was cancelled, and onCancelled clears the listener so it is not called afterwards.
 */
package com.torvavel.templeprayers;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class ReadMetadataTask extends AsyncTask implements TrackInfoTask {

	private MetadataListener listener;
	
	public ReadMetadataTask(MetadataListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		return extractMetadata((AssetFileDescriptor[])params);
	}
	
	
	@Override
	protected final void onPostExecute(Object result) {
		TrackMetadata trackMetadata = (TrackMetadata)result;
		if(!isCancelled() && listener != null) {
			listener.onMetadataLoaded(trackMetadata);
		}
	}
	
	
	@Override
	protected final void onCancelled() {
		listener = null;
	}
	
	
	/**
	 * Only the first descriptor is used. A null descriptor, or a failure while setting the source
	 * or reading tags, yields TrackMetadata.empty(). Once a source has been tried, the finally
	 * block releases the retriever whether the read succeeded or not.
	 */
	private static TrackMetadata extractMetadata(AssetFileDescriptor... params) {
		MediaMetadataRetriever retr = new MediaMetadataRetriever();
		if(params[0] != null) {
			try {
				// The offset and length limit reading to the region the descriptor covers rather
				// than the whole underlying file.
				retr.setDataSource(params[0].getFileDescriptor(), params[0].getStartOffset(), params[0].getLength());
				
				MediaInfoBuilder infoBuilder = new MediaInfoBuilder();
				infoBuilder.setTitle(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
				// Falls back to the album artist when no track artist is set
				infoBuilder.setArtist(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null 
						? retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) 
						: retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST));
				infoBuilder.setAlbum(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
				infoBuilder.setYear(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
				infoBuilder.setDuration(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
				infoBuilder.setGenre(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
				
				return infoBuilder.build();
			} catch(IllegalArgumentException e) {
				e.printStackTrace();
			} catch(RuntimeException e) {
				e.printStackTrace();
			} finally {
				try {
					retr.release();
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return TrackMetadata.empty();
	}
}
