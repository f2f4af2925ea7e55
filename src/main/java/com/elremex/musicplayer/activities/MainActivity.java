/*
 * The activity that hosts the player (the app's launcher extends it). It starts the interstitial
 * service through InterstitialReceiver, asks for an interstitial each time it comes to the front
 * (the service's pacing decides) and takes the service's messages: 5 before an interstitial shows
 * (the loading dialog covers the screen) and 6 once it has shown.
 */
package com.elremex.musicplayer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.elremex.musicplayer.InterstitialReceiver;
import com.elremex.musicplayer.InterstitialService;
import com.elremex.musicplayer.dialog.LoadingDialog;

public class MainActivity extends AppCompatActivity {

    public static final int MSG_INTERSTITIAL_SHOWING = 5;
    public static final int MSG_INTERSTITIAL_SHOWN = 6;

    /**
     * True from the service's "about to show" message until the ad has shown or another screen
     * of the player pauses.
     */
    public static boolean interstitialPending = false;

    private static MainActivity instance;

    private LoadingDialog loadingDialog;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_INTERSTITIAL_SHOWING) {
                interstitialPending = true;
                if (!isFinishing())
                    loadingDialog.show();
            } else if (msg.what == MSG_INTERSTITIAL_SHOWN) {
                interstitialPending = false;
                loadingDialog.dismiss();
            }
        }
    };

    public static MainActivity getInstance() {
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        loadingDialog = new LoadingDialog(this);
        sendBroadcast(new Intent(this, InterstitialReceiver.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        InterstitialService.showAdIfReady();
    }

    @Override
    protected void onDestroy() {
        loadingDialog.dismiss();
        if (instance == this)
            instance = null;
        super.onDestroy();
    }
}
