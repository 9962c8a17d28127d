/*
 * Activity holding a login form and a registration form in one layout, switched by the two mode
 * listeners. Either action button shows a non-cancelable spinner and starts a LoginThread. The
 * thread's progress messages reach LoginHandler, which updates or dismisses that dialog. Saved
 * credentials come from the "1010timeSettings" prefs, which the thread writes back on success.
 */
package com.galvotra.LiveClock.preferences;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galvotra.LiveClock.R;

import java.text.ParseException;

/**
 * Class for configuring user data.
 */
public class UserLogin extends Activity implements View.OnClickListener, View.OnKeyListener {

	/** Login and registration input fields. */
	private EditText usernameField, passwordField, registerUsernameField, registerEmailField;
	
	/** Login or Register thread handler. */
	private final LoginHandler handler = new LoginHandler(this);
	
	/** Check and register buttons. */
	private Button checkButton, registerButton;
	
	/** User login or register thread. */
	private LoginThread t;
	
	/** Progress dialog. */
	ProgressDialog progressDialog;
	
	/** Application shared preferences. */
	SharedPreferences prefs;

	/** Replaces \xHH strings in a server response with the corresponding character. */
	static String decodeHexEscapes(String text) {
		// Each 4-character window of the original text is checked. For a window starting with
		// backslash-x, the two hex digits become one byte, and every copy of that escape in the
		// result is replaced. For example, "a\x41b" gives "aAb". Text shorter than 4 characters
		// comes back unchanged, and non-hex digits make parseInt throw NumberFormatException.
		String result = text;
		for (int i = 0; i <= text.length() - 4; i++) {
			String s = text.substring(i, i + 4);
			if (s.startsWith("\\x")) {
				byte[] b = { (byte) (Integer.parseInt(s.substring(2), 16) & 255) };
				result = result.replace(s, new String(b));
			}
		}
		return result;
	}
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.user_login);

        super.onCreate(savedInstanceState);
        this.setTitle(R.string.userlogin_loginTitle);
        
        this.usernameField = (EditText) findViewById(R.id.etUsername);
        this.passwordField = (EditText) findViewById(R.id.etPassword);
        this.registerUsernameField = (EditText) findViewById(R.id.etRegisterUsername);
        this.registerEmailField = (EditText) findViewById(R.id.etRegisterEmail);
        this.checkButton = (Button) findViewById(R.id.bCheck);
        this.registerButton = (Button) findViewById(R.id.bRegister);
        
        // The fields are prefilled from the saved values, or left empty when none are stored.
        this.prefs = this.getSharedPreferences("1010timeSettings", MODE_PRIVATE);
        this.usernameField.setText(prefs.getString("username", ""));
        this.passwordField.setText(prefs.getString("password", ""));
        // The two username fields mirror each other through onKey.
        this.usernameField.setOnKeyListener(this);
        this.registerUsernameField.setOnKeyListener(this);

        // register callbacks
        this.checkButton.setOnClickListener(this);
        this.registerButton.setOnClickListener(this);
        findViewById(R.id.bNewRegister).setOnClickListener(new RegisterModeClickListener(this));;
        findViewById(R.id.bCloseRegister).setOnClickListener(new LoginModeClickListener(this));;
    }

    /**
     * Automatically copies text from one field to another.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
    	// Key-down events return false and reach the field as usual. On key-up, the edited field's
    	// text is copied into its twin and the event is consumed.
    	if (event.getAction() == KeyEvent.ACTION_UP) {
	    	if (v.equals(this.usernameField)) {
	    		this.registerUsernameField.setText(this.usernameField.getText().toString());
	    		return true;
	    	} else if (v.equals(this.registerUsernameField)) {
	    		this.usernameField.setText(this.registerUsernameField.getText().toString());
	    		return true;
	    	}
    	}

    	return false;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// A dialog still showing when the activity is destroyed is dismissed, and any
			// exception from that is ignored.
			if (this.progressDialog != null) {
				this.progressDialog.dismiss();
			}
		} catch (Exception ex) { }
	}

	public void onClick(View sourceView) {
   		// The dialog is created before the thread starts, so LoginHandler always has one to update
   		// or dismiss.
   		this.progressDialog = new ProgressDialog(UserLogin.this);
   		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
   		this.progressDialog.setMessage("Initializing...");
   		this.progressDialog.setCancelable(false);
   		this.progressDialog.show();        		

    	if (sourceView.equals(this.checkButton)) {
    		t = new LoginThread(this, this.handler, LoginThread.MODE_LOGIN,
        			usernameField.getText().toString(), passwordField.getText().toString(), "");
    	} else if (sourceView.equals(registerButton)) {
    		// Registration sends a password generated from the template rather than a typed one. A
    		// ParseException from the template is ignored.
    		PasswordGenerator pg = new PasswordGenerator();
    		try {
				pg.setTemplate("aAnaAnaAnaAn");
				pg.regenerate();
			} catch (ParseException e) {
			}
    		
    		t = new LoginThread(this, this.handler, LoginThread.MODE_REGISTER,
        			registerUsernameField.getText().toString(), pg.getPassword(),
        			registerEmailField.getText().toString());
    	}
   		t.start();	
	}
	
}
