/*
 * Listener on the activity's interstitial: the override taking no arguments calls the
 * interstitial's b only when its a returns true.
 */
package com.galvotra.LiveClock;

final class ClockAdListener extends com.google.android.gms.ads.a_2 {
	final DeskClock clock;

	ClockAdListener(final DeskClock clock) {
		this.clock = clock;
	}

	@Override
	public final void b() {
	}

	@Override
	public final void a(final int errorCode) {
	}

	@Override
	public final void a() {
		if (this.clock.interstitial.a())
			this.clock.interstitial.b();
	}
}
