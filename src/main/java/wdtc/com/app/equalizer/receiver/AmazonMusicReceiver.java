/*
 * Reads Amazon Music's own fixed extra keys, so setKeys has no effect here, and returns null only
 * when the bundle itself is null.
 */
package wdtc.com.app.equalizer.receiver;

import android.os.Bundle;

/**
 * amazon music
 */
public class AmazonMusicReceiver extends AbstractPlayerReceiver{

	public AmazonMusicReceiver() {
		super("com.amazon.mp3", "Amazon Music");
	}

	@Override
	public MusicInfo parseMusicInfo(String action, Bundle msgData) {
		if (msgData == null)
			return null;
		MusicInfo music = new MusicInfo();
		music.setArtist(msgData.getString("com.amazon.mp3.artist"));
		music.setTrack(msgData.getString("com.amazon.mp3.track"));
		music.setAlbumId(msgData.getLong("com.amazon.mp3.albumId"));
		// An absent state key reads as 0, so it counts as playing.
		music.setPlaying(msgData.getInt("previous_playstate") != 3);
		return music;
	}
}
