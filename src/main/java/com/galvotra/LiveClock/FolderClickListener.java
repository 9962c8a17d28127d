/*
 * Choice handler for a list of folder names: the chosen entry under folder is listed, and the
 * files become DeskClock.backupFiles before showDialog(1) runs; listFiles gives null if that path
 * is not a directory.
 */
package com.galvotra.LiveClock;

import android.content.DialogInterface;

import java.io.File;

final class FolderClickListener implements DialogInterface.OnClickListener {
	final DeskClock clock;
	final String folder;
	final String[] names;

	FolderClickListener(final DeskClock clock, final String folder,
			final String[] names) {
		this.clock = clock;
		this.folder = folder;
		this.names = names;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		clock.backupFiles = new File(folder
                + File.separator + names[which]).listFiles();

		clock.showDialog(1);

	}
}
