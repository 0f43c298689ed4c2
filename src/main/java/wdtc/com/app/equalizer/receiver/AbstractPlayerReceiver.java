/*
 * Turns a music player's broadcast into a MusicInfo and sends it on as a new broadcast tagged with
 * the player's package name. onReceive hands the intent extras to parseMusicInfo. parseMusicInfo
 * reads the playing flag, artist, track and album id under four keys, which subclasses can replace
 * through setKeys or bypass by overriding parseMusicInfo. When the extras are missing, parsing
 * returns null or anything throws, nothing is sent.
 */
package wdtc.com.app.equalizer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 音乐控制的基本广播接收器
 * 
 */
public abstract class AbstractPlayerReceiver extends BroadcastReceiver {
	
	/**
	 * These defaults hold until setKeys replaces them, and parseMusicInfo reads the fields on each
	 * call, so setKeys should run before broadcasts arrive.
	 */
	public String albumIdKey = "albumId";
	public String artistKey = "artist";
	public String playingKey = "playing";
	public String trackKey = "track";
	public final String packageName;
	public final String appLabel;
	
	public AbstractPlayerReceiver(String packageName,String appName){
		this.packageName = packageName;
		this.appLabel = appName;
	}
	
	/**
	 * 设置对应音乐播放器的intent bundle 里的数据
	 * @param trackKey 歌曲名字的键值
	 * @param artistKey 歌手名字的键值
	 * @param albumIdKey 封面专辑的键值
	 * @param playingKey 是否播放音乐的键值
	 */
	public void setKeys(String trackKey,String artistKey,String albumIdKey,String playingKey){
		this.trackKey = trackKey;
		this.artistKey = artistKey;
		this.albumIdKey = albumIdKey;
		this.playingKey = playingKey;
	}
	
	/**
	 * 通过以上方法设置的intent结构，解析MusicInfo对象
	 * @param action  intent action
	 * @param msgData bundle 数据
	 */
	public MusicInfo parseMusicInfo(String action,Bundle msgData){
		MusicInfo music;
		try {
			// 使用本类的类加载器解析 bundle
			msgData.setClassLoader(getClass().getClassLoader());
			boolean playing = msgData.getBoolean(playingKey);
			String artist = msgData.getString(artistKey);
			String track = msgData.getString(trackKey);
			// Bundle getters do not throw on an absent key but return false, null or 0, so a
			// player that omits a key still yields a MusicInfo.
			long albumId = msgData.getLong(albumIdKey);
			music = new MusicInfo();
			music.setTrack(track);
			music.setArtist(artist);
			music.setPlaying(playing);
			music.setAlbumId(albumId);
			
		} catch (Exception e) {
			e.printStackTrace();
			// Returning null makes onReceive skip the forwarded broadcast.
			music = null;
		}
		return music;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			Bundle extras = intent.getExtras();
			if(extras != null){
				MusicInfo info = parseMusicInfo(action, extras);
				if(info != null){
					Intent mIntent = new Intent("net.coocent.eq.receive.action9");
					mIntent.putExtra("music", info);
					mIntent.putExtra("packageName",packageName);
					context.sendBroadcast(mIntent);
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
