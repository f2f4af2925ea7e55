/*
 * Starts InterstitialService on any broadcast it receives, ignoring the intent's contents; the
 * service then restarts its polling loop.
 */
package com.elremex.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InterstitialReceiver extends BroadcastReceiver {

	private static final String TAG = InterstitialReceiver.class.getSimpleName();

	public InterstitialReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, InterstitialService.class));
	}
}
