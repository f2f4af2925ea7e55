package com.elremex.musicplayer.listener;

public interface PlayerListener {
	void onPrepared();
	void onCompletion();
	void onPaused();
	void onStop2();
	void onError();
}
