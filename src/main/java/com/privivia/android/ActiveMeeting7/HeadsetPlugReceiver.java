/*
 * Switches the speakerphone by headset plug state: on when the broadcast reports unplugged (0),
 * off when plugged (1).
 */
package com.privivia.android.ActiveMeeting7;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class HeadsetPlugReceiver extends BroadcastReceiver {

	private static final String TAG = "HeadsetPlugReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Intents without a state extra, or with any other value, leave the speakerphone
		// unchanged.
		if (intent.hasExtra("state")) {
			int state = intent.getIntExtra("state", 0);
			if (state == 0) {
				am.setSpeakerphoneOn(true);
			} else if (1 == state) {
				am.setSpeakerphoneOn(false);
			}
		}
	}
}
