/*
 * Handles the confirm button for removing one sound. It writes null into the caller's array
 * itself, because anStrings is the same array that was passed in, and gives that array to the hand
 * of the selected layer. The player is released last, so it cannot be used again after this click.
 */
package com.galvotra.LiveClock;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;

import com.galvotra.clock.data.ClockParameters;

/**
 * Confirms clearing one sound entry: nulls that slot of the sounds array, shows the silent icon,
 * then stops and frees the player.
 */
final class SilentModeConfirmListener implements DialogInterface.OnClickListener
{
	final WatchMaker owner;

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		anStrings[iIndex] = null;
		clockParameters.getHand(owner.selectedLayer).setSounds(anStrings);
		((ImageButton)mImageView).setImageResource(R.drawable.ic_lock_silent_mode);
		mPlayer.stop();
		mPlayer.release();
		dialoginterface.cancel();
	}

	final String anStrings[];
	final int iIndex;
	final ClockParameters clockParameters;
	final MediaPlayer mPlayer;
	final View mImageView;

	SilentModeConfirmListener(WatchMaker watchmaker, String strings[], int i, 
			ClockParameters clockparameters, View view, MediaPlayer mediaplayer)
	{
		super();
		owner = watchmaker;
		anStrings = strings;
		iIndex = i;
		clockParameters = clockparameters;
		mImageView = view;
		mPlayer = mediaplayer;
	}
}
