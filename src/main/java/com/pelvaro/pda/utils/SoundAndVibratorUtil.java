/*
 * Plays four preloaded sound effects from one static SoundPool and drives the device vibrator;
 * init must be called with a Context before any play or Vibrate call, since every field is static
 * and starts unset.
 */
package com.pelvaro.pda.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.pelvaro.pda.R;

public class SoundAndVibratorUtil {
	private static SoundPool pool = null;
	private static int scanNormalId;
	private static int scanAbnormalId;
	private static int scanWrongId;
	private static int himiOggId;
	private static Vibrator vibrator;
	
	public  SoundAndVibratorUtil() {
	}
	public static void init(Context mContext) {
		pool = new SoundPool(4, AudioManager.STREAM_SYSTEM, 100);
		himiOggId        =  pool.load(mContext, R.raw.himi_ogg, 1);
		scanNormalId   = pool.load(mContext, R.raw.scan_new0, 1);
		scanAbnormalId = pool.load(mContext, R.raw.scan_abnormal, 1);
		scanWrongId = pool.load(mContext, R.raw.scan_wrong, 1);
		vibrator =(Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public static void playHimiOgg() {
		// The arguments are full left and right volume, priority 0, no looping and normal playback
		// rate; this sound also vibrates for one second.
		pool.play(himiOggId, 1, 1, 0, 0, 1);
		vibrator.vibrate(1000);
	}
	public static void playScanNormal() {
		pool.play(scanNormalId, 1, 1, 0, 0, 1);
	}
	public static void playScanAbnormal() {
		pool.play(scanAbnormalId, 1, 1, 0, 0, 1);
	}
	public static void playScanWrong() {
		pool.play(scanWrongId, 1, 1, 0, 0, 1);
	}
	
	
	public static void Vibrate(int milliseconds) {
		vibrator.vibrate(milliseconds);
	}
	
}
