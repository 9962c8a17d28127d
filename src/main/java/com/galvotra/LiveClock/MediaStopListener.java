/*
 * Handles a dialog button by stopping and freeing a media player and then cancelling the dialog.
 */
package com.galvotra.LiveClock;

import android.content.DialogInterface;
import android.media.MediaPlayer;

final class MediaStopListener implements DialogInterface.OnClickListener
{
	final WatchMaker owner;

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		mPlayer.stop();
		// After release the player can no longer be used, so stop has to come first.
		mPlayer.release();
		dialoginterface.cancel();
	}

	final MediaPlayer mPlayer;

	MediaStopListener(WatchMaker watchmaker, MediaPlayer mediaplayer)
	{
		super();
		owner = watchmaker;
		mPlayer = mediaplayer;
	}
}
