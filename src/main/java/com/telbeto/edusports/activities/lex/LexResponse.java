package com.telbeto.edusports.activities.lex;

import com.amazonaws.services.lexrts.model.PostTextResult;
import com.amazonaws.services.lexrts.model.ResponseCard;

/** One answer of the bot: its text, its response card (option buttons) and the dialog's state. */
public class LexResponse {
    private final PostTextResult result;

    public LexResponse(PostTextResult result) {
        this.result = result;
    }

    public String getTextResponse() {
        return result.getMessage();
    }

    public ResponseCard getResponseCard() {
        return result.getResponseCard();
    }

    public String getDialogState() {
        return result.getDialogState();
    }
}
