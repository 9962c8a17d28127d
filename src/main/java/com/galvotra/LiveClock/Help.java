package com.galvotra.LiveClock;

import android.app.Activity;
import android.os.Bundle;

/**
 * The help screens: one for the desk clock and one for the face editor.
 */
public final class Help {
	/**
	 * This class only holds the two screens and is never instantiated.
	 */
	private Help() {
	}

	/** Help for the desk clock; its icon logs the licence check. */
	public static class HelpMain extends Activity {
		@Override
		protected void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.help_main);
			findViewById(R.id.ivHelpIcon).setOnClickListener(new HashLogClickListener(this));
		}
	}

	/** Help for the face editor. */
	public static class HelpWatchmaker extends Activity {
		@Override
		protected void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.help_watchmaker);
			// This uses the same icon id as the desk clock's help, with the editor's own listener.
			findViewById(R.id.ivHelpIcon).setOnClickListener(new WatchmakerHelpClickListener(this));
		}
	}
}
