/*
 * Listens for a broadcast whose "media_connection_status" string extra gives the car's media
 * connection state, and writes that raw value to the error log each time one arrives.
 */
package com.elremex.musicplayer.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CarMediaStatusReceiver extends BroadcastReceiver {
    private static final String TAG = CarMediaStatusReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String connectionStatus = intent
                .getStringExtra("media_connection_status");
        // The comparison starts from the literal, so a missing extra (null) gives false instead of
        // throwing.
        boolean isConnected = "media_connected".equals(connectionStatus);
        Log.e(TAG, "onReceive: " + connectionStatus);
    }
}
