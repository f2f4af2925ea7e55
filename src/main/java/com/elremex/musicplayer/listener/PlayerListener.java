/*
 * Callbacks for reload, playlist, queue, metadata and shuffle-mode changes.
 */
package com.elremex.musicplayer.listener;

public interface PlayerListener {
	void onReload();
	void onPlaylistChanged();
	void onQueueChanged();
	void onMetaChanged();
	void onShuffleModeChanged();
}
