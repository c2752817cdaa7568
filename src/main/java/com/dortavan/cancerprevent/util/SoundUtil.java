package com.dortavan.cancerprevent.util;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * The system's notification sounds: index 0 is the default sound ("跟随系统"), index i>0 is the
 * notification ringtone i-1 of RingtoneManager. VoiceAdapter lists them in this order.
 */
public class SoundUtil {

	/**
	 * Shared by all callers, so starting one sound always stops the previous one.
	 */
	private static Ringtone playing;

	/**
	 * Names of the notification sounds, "跟随系统" first.
	 */
	public static List<String> getSoundNames(Context context) {
		List<String> names = new ArrayList<String>();
		names.add("跟随系统");
		RingtoneManager manager = new RingtoneManager(context);
		manager.setType(RingtoneManager.TYPE_NOTIFICATION);
		Cursor cursor = manager.getCursor();
		// Rows follow in cursor order; playSystemSound relies on row i sitting at name index i+1.
		while (cursor.moveToNext()) {
			names.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
		}
		cursor.close();
		return names;
	}

	/**
	 * Plays sound number index of getSoundNames, stopping the one playing before.
	 */
	public static void playSystemSound(Context context, int index) {
		Uri uri;
		if (index == 0) {
			uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		} else {
			RingtoneManager manager = new RingtoneManager(context);
			manager.setType(RingtoneManager.TYPE_NOTIFICATION);
			// The cursor is opened before getRingtoneUri, which reads row index-1 of it.
			Cursor cursor = manager.getCursor();
			uri = manager.getRingtoneUri(index - 1);
			cursor.close();
		}
		if (playing != null) {
			playing.stop();
		}
		playing = RingtoneManager.getRingtone(context, uri);
		if (playing != null) {
			playing.play();
		}
	}
}
