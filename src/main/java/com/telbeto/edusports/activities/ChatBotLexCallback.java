/*
 * Turns Lex dialog events into chat activity updates. Each reply with text is spoken through the
 * SSML entry of the activity's speech map and appended as a received "rx" message. Response-card
 * attachment titles become its options, and the last attachment's image URL is attached. onPrompt
 * splits on dialog state: a fulfilled dialog restores text and mic input, while an open one may
 * render the first attachment's buttons as tappable views and then hands the continuation back to
 * the activity. All three callbacks clear the processing flag, hide the progress view and call
 * onResponseHandled.
 */
package com.telbeto.edusports.activities;

import android.util.Log;
import android.view.View;

import com.amazonaws.services.lexrts.model.Button;
import com.amazonaws.services.lexrts.model.DialogState;
import com.amazonaws.services.lexrts.model.GenericAttachment;
import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.lex.LexResponse;
import com.telbeto.edusports.activities.lex.continuation.LexContinuation;
import com.telbeto.edusports.activities.lex.listener.LexInteractionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Handles Lex interaction callbacks for ChatBotActivity.
 *
 */
class ChatBotLexCallback implements LexInteractionListener {
	
	final ChatBotActivity activity;

	ChatBotLexCallback(ChatBotActivity activity) {
		this.activity = activity;
	}

	/**
	 * Unlike onPrompt, this path leaves the input and mic views and the button row as they were.
	 */
	@Override
	public void onResponse(LexResponse b_r) {
		if(b_r.getTextResponse()!=null) {	
			List<String> optionsTexts = new ArrayList<String>();
			String imageURL = "";
			String speech = "";
			// Only the map's SSML entry is spoken, and speak receives null when that key is
			// absent.
			Map<String,String> speechMap = activity.getSpeechMap(b_r.getTextResponse());
			speech = speechMap.get("SSML");
			activity.speak(speech);
			if (b_r.getResponseCard() != null) {
				// Titles are collected in order, but imageURL is overwritten on each pass. With
				// three attachments only the third's image is kept, and with no card it stays an
				// empty string.
				for (int i = 0; i < b_r.getResponseCard().getGenericAttachments().size(); i++) {
					GenericAttachment options = b_r.getResponseCard().getGenericAttachments().get(i);
					options.getTitle();
					optionsTexts.add(options.getTitle());
					imageURL = options.getImageUrl();
				}
			}
			// The reply text lands in the message's options field and the title list in its text
			// field, so getOptions and getText return them respectively.
			ChatBotMessage chatBotMessage = new ChatBotMessage(b_r.getTextResponse(),"rx",activity.getCurrentTime(), optionsTexts, imageURL);
			activity.addMessage(chatBotMessage);
		}
		// These resets run whether or not the reply carried text.
		activity.awaitingResponse = false;
		activity.isProcessing = false;
		activity.progressView.setVisibility(View.GONE);
		activity.onResponseHandled();
	}

	/**
	 * The dialog state string is compared with the Fulfilled enum's string form to choose between
	 * the two branches.
	 */
	@Override
	public void onPrompt(LexResponse b_r, LexContinuation continuation) {
		if(b_r.getDialogState().equals(DialogState.Fulfilled.toString())) {
	
			if(b_r.getTextResponse()!=null) {
				List<String> optionsTexts = new ArrayList<String>();
				String imageURL = "";
				String speech = "";

				Map<String,String> speechMap = activity.getSpeechMap(b_r.getTextResponse());
				if (b_r.getResponseCard() != null) {
					for (int i = 0; i < b_r.getResponseCard().getGenericAttachments().size(); i++) {
						GenericAttachment options = b_r.getResponseCard().getGenericAttachments().get(i);
						optionsTexts.add(options.getTitle());
						imageURL = options.getImageUrl();

					}
				}

				// In this branch the message is added before speaking, the reverse of the other
				// paths.
				ChatBotMessage chatBotMessage = new ChatBotMessage(b_r.getTextResponse(), "rx", activity.getCurrentTime(), optionsTexts, imageURL);
				activity.addMessage(chatBotMessage);
				speech = speechMap.get("SSML");
				activity.speak(speech);

			}
			activity.awaitingResponse = false;
			activity.isProcessing = false;
			activity.progressView.setVisibility(View.GONE);
			// A finished dialog re-enables typing and the mic, undoing any hiding done when
			// buttons were shown.
			activity.inputView.setVisibility(View.VISIBLE);
			activity.micView.setVisibility(View.VISIBLE);
			activity.onResponseHandled();
		}
		else{

			if(b_r.getTextResponse()!=null) {
				List<String> optionsTexts = new ArrayList<String>();
				String imageURL = "";
				String speech = "";

				Map<String,String> speechMap = activity.getSpeechMap(b_r.getTextResponse());
				speech = speechMap.get("SSML");
				activity.speak(speech);
				if (b_r.getResponseCard() != null) {
					for (int i = 0; i < b_r.getResponseCard().getGenericAttachments().size(); i++) {
						GenericAttachment options = b_r.getResponseCard().getGenericAttachments().get(i);
						options.getTitle();
						optionsTexts.add(options.getTitle());
						imageURL = options.getImageUrl();
					}
				}

				ChatBotMessage chatBotMessage = new ChatBotMessage(b_r.getTextResponse(), "rx", activity.getCurrentTime(), optionsTexts, imageURL);
				activity.addMessage(chatBotMessage);

			}
			// Buttons come only from the first attachment; later attachments add titles but no
			// buttons.
			if(b_r.getResponseCard() != null){
				// An empty attachment list and a null buttons list both become an empty list, so
				// the loop below is skipped.
				List<Button> buttons = b_r.getResponseCard().getGenericAttachments().isEmpty() ? null : b_r.getResponseCard().getGenericAttachments().get(0).getButtons();
				if (buttons == null) {
					buttons = new ArrayList<Button>();
				}
				// When buttons exist, text and mic input are hidden so the user answers by
				// tapping; otherwise both are shown.
				if(!buttons.isEmpty() && buttons.size() > 0){

					activity.inputView.setVisibility(View.GONE);
					activity.micView.setVisibility(View.GONE);
				}
				else{
					activity.inputView.setVisibility(View.VISIBLE);
					activity.micView.setVisibility(View.VISIBLE);
				}

				// The row is made visible even when there are no buttons to put in it.
				activity.buttonLayout = activity.findViewById(R.id.buttonlayout);
				activity.findViewById(R.id.buttonlayout).setVisibility(View.VISIBLE);
				for(int j = 0; j< buttons.size(); j++){
					final Button button = buttons.get(j);
					String text = button.getText();
					String value = button.getValue();
					android.widget.Button myButton = new android.widget.Button(activity);

					FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
							FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);

					// A generated id lets the button be found again after it is added to the
					// layout.
					int buttonId = View.generateViewId();
					lp.setMargins(15,20,15,0);

					myButton.setLayoutParams(lp);
					myButton.setTextSize(12);
					myButton.setText(text);
					myButton.setTag(value);
					// Clearing the transformation method removes the default all-caps styling, so
					// labels show as sent.
					myButton.setTransformationMethod(null);
					myButton.setBackgroundResource(R.drawable.chatbot_outline_button);
					myButton.setTextColor(activity.getResources().getColor(R.color.chatbot_btn));

					//Assign an ID to the button so it can be looked up after being added
					myButton.setId(buttonId);
					buttonId = myButton.getId();

					//Add the Button to the flow layout
					activity.buttonLayout.addView(myButton);


					// This lookup returns the button just added, found through its id.
					android.widget.Button myBtn = activity.findViewById(buttonId);

					// The listener keeps this callback and uses it to reach the activity and the
					// button row.
					myBtn.setOnClickListener(new ChatBotButtonClickListener(this,myBtn));

				}
			}
			else{
				activity.inputView.setVisibility(View.VISIBLE);
				activity.micView.setVisibility(View.VISIBLE);
			}

			// A question leaves the bot ready for the answer.
			activity.awaitingResponse = false;
			activity.isProcessing = false;
			activity.progressView.setVisibility(View.GONE);
			activity.onResponseHandled();
			// The continuation is handed off last, after the flags and views are reset.
			activity.handleContinuation(continuation);
		}
	}

	/**
	 * A Failed dialog state shows and speaks the text and clears awaitingResponse. Any other state
	 * only shows the text, and a null response shows a generic error.
	 */
	@Override
	public void onError(LexResponse b_r, Exception b_o) {
		if(b_r!=null) {
			// Comparing from the constant side means a null dialog state takes the else branch.
			if(DialogState.Failed.toString().equals(b_r.getDialogState())){
				Map<String,String> speechMap = activity.getSpeechMap(b_r.getTextResponse());
				activity.addMessage(new ChatBotMessage(b_r.getTextResponse(),"rx",activity.getCurrentTime(),new ArrayList<String>(),""));
				activity.speak(speechMap.get("SSML"));
				activity.awaitingResponse = false;
			}
			else{
				activity.addMessage(new ChatBotMessage(b_r.getTextResponse(),"rx",activity.getCurrentTime(),new ArrayList<String>(),""));
			}
		}
		else{
			activity.showError("Something went wrong");
			activity.awaitingResponse = false;
		}
		// In every case processing ends, input and mic are shown again and the exception is
		// logged.
		activity.isProcessing = false;
		activity.progressView.setVisibility(View.GONE);
		activity.onResponseHandled();
		activity.inputView.setVisibility(View.VISIBLE);
		activity.micView.setVisibility(View.VISIBLE);
		Log.e("ChatBotActivity", "Interaction error", b_o);
	}
}
