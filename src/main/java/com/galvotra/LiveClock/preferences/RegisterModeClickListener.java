/*
 * Switches the login screen to its registration form. It sets the registration title, shows the
 * registration block and hides the login block.
 */
package com.galvotra.LiveClock.preferences;

import android.view.View;
import android.view.View.OnClickListener;

import com.galvotra.LiveClock.R;

final class RegisterModeClickListener implements OnClickListener {
	RegisterModeClickListener(final UserLogin userLogin) {
		this.userLogin = userLogin;
	}

	public final void onClick(final View v) {
		this.userLogin.setTitle(R.string.userlogin_registrationTitle);
		this.userLogin.findViewById(R.id.llRegister).setVisibility(View.VISIBLE);
		this.userLogin.findViewById(R.id.llLogin).setVisibility(View.GONE);
	}

	final UserLogin userLogin;
}
