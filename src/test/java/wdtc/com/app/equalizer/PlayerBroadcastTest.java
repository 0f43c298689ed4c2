/*
 * Tests the player-broadcast side of the app under Robolectric: a player broadcast is sent into
 * the app, Host.idle runs the pending work, and the broadcasts the app sent in return are read
 * back from the shadow application's record. It checks four things: a metadata broadcast becomes a
 * MusicInfo extra tagged with its source package, an empty broadcast yields nothing, custom extra
 * keys given through setKeys drive parsing, and the daemon service broadcasts only when the
 * music-active state flips.
 */
package wdtc.com.app.equalizer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import wdtc.com.app.equalizer.receiver.AbstractPlayerReceiver;
import wdtc.com.app.equalizer.receiver.DaemonActiviteService;
import wdtc.com.app.equalizer.receiver.MusicInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerBroadcastTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Keeps only the sent broadcasts whose action matches exactly, in send order, so index 0 is
     * the earliest; gives an empty list when none match.
     */
    private List<Intent> sent(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void amazonMusicsBroadcastIsForwarded() {
        // The album id is put as a long to match the 42L asserted below, and the play-state extra
        // alone is expected to leave isPlaying false.
        app.sendBroadcast(new Intent("com.amazon.mp3.metachanged")
                .putExtra("com.amazon.mp3.track", "Song")
                .putExtra("com.amazon.mp3.artist", "Singer")
                .putExtra("com.amazon.mp3.albumId", 42L)
                .putExtra("previous_playstate", 3));
        Host.idle(100);
        List<Intent> forwarded = sent("net.coocent.eq.receive.action9");
        assertEquals(1, forwarded.size());
        MusicInfo info = (MusicInfo) forwarded.get(0).getSerializableExtra("music");
        assertEquals("Song", info.getTrack());
        assertEquals("Singer", info.getArtist());
        assertEquals(42L, info.getAlbumId());
        assertFalse(info.isPlaying());
        // The source package travels as its own string extra, here the prefix shared by the action
        // and the extra keys.
        assertEquals("com.amazon.mp3", forwarded.get(0).getStringExtra("packageName"));
    }

    @Test
    public void aBroadcastWithoutExtrasForwardsNothing() {
        // With no extras at all, the receiver must forward nothing rather than an empty MusicInfo.
        app.sendBroadcast(new Intent("com.amazon.mp3.playstatechanged"));
        Host.idle(100);
        assertTrue(sent("net.coocent.eq.receive.action9").isEmpty());
    }

    @Test
    public void otherKeysAreParsedAfterSetKeys() {
        // The empty anonymous body is enough to instantiate the abstract receiver and call its
        // parser directly, with no broadcast involved.
        AbstractPlayerReceiver receiver = new AbstractPlayerReceiver("p", "Player") {
        };
        // Keys in order: track, artist, album id, playing flag, matching the bundle entries and
        // assertions below.
        receiver.setKeys("title", "singer", "cover", "on");
        Bundle bundle = new Bundle();
        bundle.putString("title", "Song");
        bundle.putString("singer", "Singer");
        bundle.putLong("cover", 7L);
        bundle.putBoolean("on", true);
        // The action passed is arbitrary; the result depends only on the keys set above.
        MusicInfo info = receiver.parseMusicInfo("any", bundle);
        assertEquals("Song", info.getTrack());
        assertEquals("Singer", info.getArtist());
        assertEquals(7L, info.getAlbumId());
        assertTrue(info.isPlaying());
    }

    @Test
    public void theDaemonBroadcastsOnlyPlayStateChanges() {
        String action = "audio.sound.effect.bass.virtrualizer.equalizer9BASSBOOSTV2_PLYAER_STATUS_ACTION";
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        Robolectric.buildService(DaemonActiviteService.class).create().startCommand(0, 1);
        Host.idle(100);
        // Music starts inactive, so an unchanged state sends no status broadcast.
        assertTrue(sent(action).isEmpty());
        shadowOf(audio).setIsMusicActive(true);
        Host.idle(2000);
        // A second wait still leaves the count at one, so the service does not repeat the
        // broadcast while the state stays the same.
        Host.idle(2000);
        assertEquals(1, sent(action).size());
        assertTrue(sent(action).get(0).getBooleanExtra("isPlaying", false));
        shadowOf(audio).setIsMusicActive(false);
        Host.idle(2000);
        // Flipping back sends exactly one more broadcast, now with isPlaying false.
        assertEquals(2, sent(action).size());
        assertFalse(sent(action).get(1).getBooleanExtra("isPlaying", true));
    }
}
