/*
 * Started service that keeps one process-wide interstitial object of type f and polls it every
 * second on a handler. Message 0 drives the poll loop, and message 2, scheduled by showAdIfReady,
 * calls c() and counts shows per one-minute window. All state is static and shared with the static
 * helpers.
 */
package com.elremex.musicplayer;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.elremex.musicplayer.activities.MainActivity;
import com.google.android.gms.ads.f;

public class InterstitialService extends Service {

	public static f interstitialAd;
	public static boolean showPending = false;
	private static InterstitialService instance;
	private static boolean adShowing = false;
	private static final String TAG = InterstitialService.class.getSimpleName();
	private static long nextAllowedTime = 0;
	private static int shownCount = 0;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if (msg.what == 0) {
				if (interstitialAd != null){
					// If a() and b() both return false, a() is called with a new object from
					// c_2.a_2().a(); if a() is true and showPending is set, the flag is consumed
					// and showAdIfReady tried again.
					if (!interstitialAd.a() && !interstitialAd.b()) {
						interstitialAd.a(new com.google.android.gms.ads.c_2.a_2().a());
					}  else if (interstitialAd.a() && showPending) {
						showPending = false;
						showAdIfReady();
					}
				}
				// The loop reschedules itself; onStartCommand removes pending 0 messages first, so
				// repeated starts keep one loop.
				handler.sendEmptyMessageDelayed(0, 1000);	//run after every 1 seconds
			} else if (msg.what == 2) {
				interstitialAd.c();
				adShowing = true;
				// The first show after the window ends opens a new 60 s window with count 0, later
				// ones add 1. So shows at 0 s and 10 s pass, and one at 20 s waits past 60 s.
				if (System.currentTimeMillis() > nextAllowedTime ){
					nextAllowedTime = System.currentTimeMillis() + (1 * 60 * 1000);
					shownCount = 0;
				} else {
					shownCount++;
				}
				if (MainActivity.getInstance() != null && MainActivity.getInstance().getHandler() != null)
					MainActivity.getInstance().getHandler().sendEmptyMessage(6);
			}
			super.handleMessage(msg);
		}
	};

	public InterstitialService() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "onStartCommand: ");
		instance = this;
		// Created once per process because the field is static; a() on the listener clears
		// adShowing.
		if (interstitialAd == null) {
			interstitialAd = new f(this);
			interstitialAd.a(getString(R.string.admob_interstitial_key));
			interstitialAd.a(new com.google.android.gms.ads.a_2() {
				@Override
				public void a() {
					super.a();
					Log.e(TAG, "onAdClosed: ");
					adShowing = false;
				}

				@Override
				public void a(int errorCode) {
					super.a(errorCode);
					Log.e(TAG, "onAdFailedToLoad: inters " + errorCode);
				}
			});
		}
		handler.removeMessages(0);
		handler.sendEmptyMessage(0);
		return START_STICKY;
	}

	public static Handler getHandler(){
		if (instance != null)
			return instance.handler;
		return null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static boolean isAdShowing(){
		return adShowing;
	}

	public static void showAdIfReady(){
		//ad is loaded, not showing, and at most one more show within the current minute
		if (interstitialAd != null && interstitialAd.a() && !adShowing && (System.currentTimeMillis() > nextAllowedTime || shownCount < 1)
				&& MainActivity.getInstance().getHandler() != null) {
			MainActivity.getInstance().getHandler().sendEmptyMessage(5);
			if (getHandler() != null)
				getHandler().sendEmptyMessageDelayed(2, 1000);
		}
	}

	public static void cancelPendingAd(){
		// Removing message 2 within its 1 s delay stops a scheduled show; message 5 already sent
		// to MainActivity is not undone.
		if (getHandler() != null)
			getHandler().removeMessages(2);
	}

}
