/*
 * Switches the login screen to its login form. It sets the login title, hides the registration
 * block and shows the login block.
 */
package com.galvotra.LiveClock.preferences;

import android.view.View;
import android.view.View.OnClickListener;

import com.galvotra.LiveClock.R;

final class LoginModeClickListener implements OnClickListener {
	LoginModeClickListener(final UserLogin userLogin) {
		this.userLogin = userLogin;
	}

	public final void onClick(final View v) {
		this.userLogin.setTitle(R.string.userlogin_loginTitle);
		this.userLogin.findViewById(R.id.llRegister).setVisibility(View.GONE);
		this.userLogin.findViewById(R.id.llLogin).setVisibility(View.VISIBLE);
	}

	final UserLogin userLogin;
}
