/*
 * Plain serializable holder for one track's state, filled through setters and read through getters
 * with no checks or copying of its own. Fields left unset keep Java defaults: a null track and
 * artist, playing false and album id 0.
 */
package wdtc.com.app.equalizer.receiver;

import java.io.Serializable;

/**
 * What a player's broadcast says of its track; travels as the "music" extra of
 * net.coocent.eq.receive.action9.
 */
public class MusicInfo implements Serializable {
    private String track;
    private String artist;
    private boolean playing;
    private long albumId;

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }
}
