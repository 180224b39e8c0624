/*
 * Handles a tap on a reply button built by ChatBotLexCallback. It sends the button's label and tag
 * value to the chat activity, then hides and empties the button row.
 */
package com.telbeto.edusports.activities;

import android.view.View;
import android.widget.Button;

import com.telbeto.edusports.R;

class ChatBotButtonClickListener implements View.OnClickListener{
	final ChatBotLexCallback callback;
	final Button button;

	ChatBotButtonClickListener(ChatBotLexCallback callback, Button b_m) {
		this.callback = callback;
		button = b_m;
	}

	@Override
	public void onClick(View v) {
		String b_l = button.getText().toString();
		// The tag holds the Lex button value stored when the view was built.
		String value_l = button.getTag().toString();
		callback.activity.sendOption(b_l, value_l);
		// Hiding and clearing the row lets each set of buttons be answered only once.
		callback.activity.findViewById(R.id.buttonlayout).setVisibility(View.GONE);
		callback.activity.buttonLayout.removeAllViews();
	}
}
