/*
 * Imports backup clock files on a background thread and reports progress to a handler. Each file
 * named clock<number>.dcp is read, given that number as its index and saved under the app's clock
 * storage key. lastClock is left pointing at the last clock read, which ClockHandler previews when
 * progress reaches 100.
 */
package com.galvotra.LiveClock;

import android.os.Handler;
import android.os.Message;

import com.galvotra.clock.ClockFileIo;
import com.galvotra.clock.data.ClockStorage;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class loads clocks on a different thread.
 */
final class ClockLoaderThread extends Thread {
	final DeskClock clock;
	final Handler handler;

	ClockLoaderThread(final DeskClock clock, final Handler handler) {
		this.clock = clock;
		this.handler = handler;
	}

	@Override
	public final void run() {
		// i counts every file, matching or not, so progress ends at 100: three files give 33, 66
		// and 100. An empty array sends no message at all.
		int i = 0;
		// Only clockN.dcp names match, so the index below always decodes.
		final Pattern p = Pattern.compile("clock(\\d+)\\.dcp");
		for (final File f : this.clock.backupFiles) {
			i++;
			final Matcher m = p.matcher(f.getName());
			if (m.matches()) {
				DataInputStream stream;
				// Any read failure is printed and the loop moves on to the next file.
				try {
					stream = new DataInputStream(new FileInputStream(f));
					this.clock.lastClock = ClockFileIo
							.readClock(this.clock.getApplicationContext(), stream, null,
                                    "com.galvotra.LiveClock.clock");
					stream.close();
					// A file the app cannot read is skipped.
					if (this.clock.lastClock != null) {
						this.clock.lastClock.setClockIndex(Integer.decode(m
								.group(1)));
						ClockStorage.saveClock(this.clock.lastClock,
	                            this.clock.getBaseContext(), "com.galvotra.LiveClock.clock");
					}
				} catch (final FileNotFoundException e) {
					e.printStackTrace();
				} catch (final SocketTimeoutException e) {
					e.printStackTrace();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
			DeskClock.loadClocks(this.clock);
			final Message msg = this.handler.obtainMessage();
			msg.arg1 = (100 * i) / this.clock.backupFiles.length;
			msg.obj = null;
			this.handler.sendMessage(msg);
		}
	}
}
