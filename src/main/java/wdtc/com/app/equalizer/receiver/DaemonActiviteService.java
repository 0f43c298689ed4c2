/*
 * Polls AudioManager.isMusicActive and broadcasts playIntent with an "isPlaying" extra whenever
 * the answer changes. onCreate takes a first reading. onStartCommand posts pollRunnable to the
 * handler, and the runnable re-posts itself every 2000 ms until onDestroy removes it. isPlaying
 * holds the last reported state and is shared by both paths.
 */
package wdtc.com.app.equalizer.receiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;

/**
 * 轮询的serivice
 *
 */
public class DaemonActiviteService extends Service {

	public AudioManager audioManager;
	public boolean isPlaying;
	public Handler handler = new Handler();
	public Intent playIntent = null;

	public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	};

	/**
	 * This is set by the first poll, not by onStartCommand, so start commands after that poll do
	 * not post a second loop.
	 */
	public boolean pollingStarted = false;

	public Runnable pollRunnable = new Runnable() {
		@Override
		public void run() {
			pollingStarted = true;
			boolean isActive = audioManager.isMusicActive();
			if (isActive != isPlaying) {
				isPlaying = isActive;
				playIntent.putExtra("isPlaying", isPlaying);
				sendBroadcast(playIntent);
			}
			handler.postDelayed(pollRunnable, 2000);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Context context = getApplicationContext();
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		boolean isActive = audioManager.isMusicActive();

		playIntent = new Intent("audio.sound.effect.bass.virtrualizer.equalizer9BASSBOOSTV2_PLYAER_STATUS_ACTION");

		// isPlaying starts false, so the first broadcast goes out only if music is already active.
		if (isActive != isPlaying) {
			isPlaying = isActive;
			playIntent.putExtra("isPlaying", isPlaying);
			sendBroadcast(playIntent);

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		handler.removeCallbacks(pollRunnable);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!pollingStarted) {
			handler.post(pollRunnable);
		}
		return Service.START_STICKY; // restart service when it gets signal to
										// stop
	}

}
