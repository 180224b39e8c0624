/*
 * Closes the chat screen's reply panel. It hides the quoted message, media preview, type icon and
 * cancel button, clears the border colour, drops focus from the message field and hides the
 * keyboard.
 */
package com.telbeto.edusports.activities;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.telbeto.edusports.R;

class ReplyPanelCloseListener  implements View.OnClickListener {
	final ReplyViewClickListener replyPanel;
	
	ReplyPanelCloseListener(ReplyViewClickListener panel){
		replyPanel = panel;
	}

	@Override
	public void onClick(View v) {
		replyPanel.chatActivity.findViewById(R.id.msgfrm).setVisibility(View.GONE);
		replyPanel.chatActivity.findViewById(R.id.msgtxt).setVisibility(View.GONE);
		replyPanel.chatActivity.findViewById(R.id.cancelbtn).setVisibility(View.GONE);
		replyPanel.chatActivity.findViewById(R.id.mediatxt).setVisibility(View.GONE);
		replyPanel.chatActivity.findViewById(R.id.a_rplymedia).setVisibility(View.GONE);
		// Colour 0 is fully transparent, which removes the border highlight without hiding the
		// view.
		replyPanel.chatActivity.findViewById(R.id.rp_border).setBackgroundColor(0);
		
		replyPanel.chatActivity.findViewById(R.id.rpl_mediatypeicon).  setVisibility(View.GONE);
		((EditText) replyPanel.chatActivity.findViewById(R.id.chat_msg)).clearFocus();
		// hide the keyboard when the close button is clicked
		InputMethodManager imm =  (InputMethodManager)replyPanel.chatActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
         // Uses the clicked button's window token, which belongs to the same window as the input
         // field.
         imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
