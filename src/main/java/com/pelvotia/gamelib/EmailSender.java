/*
 * Sends an email by putting one recipient, a subject and a body into an ACTION_SEND intent and
 * opening an app chooser from the activity given at construction, which must not be null.
 */
package com.pelvotia.gamelib;

import android.app.Activity;
import android.content.Intent;

public class EmailSender {
	private Activity mDynamicParent = null;
	public	EmailSender(Activity _parent) {
		mDynamicParent = _parent;
	}
	public void send(String textTo, String textSub, String textMessage)
	{
		Intent email = new Intent(Intent.ACTION_SEND);

		email.putExtra(Intent.EXTRA_EMAIL, new String[] { textTo });
		email.putExtra(Intent.EXTRA_SUBJECT, textSub);
		email.putExtra(Intent.EXTRA_TEXT, textMessage);
 
		//need this to prompts email client only
		email.setType("message/rfc822");
 
		mDynamicParent.startActivity(Intent.createChooser(email, ""));
	}

};
