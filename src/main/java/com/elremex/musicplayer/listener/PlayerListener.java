package com.elremex.musicplayer.listener;

public interface PlayerListener {
	void onPrepared();
	void onCompletion();
	void onPause();
	void onStop2();
	void onError();
}
