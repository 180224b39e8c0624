// Stand-in for aws-android-sdk-lex (not served): com.amazonaws.services.lexrts.model.PostTextResult, called members only.
package com.amazonaws.services.lexrts.model;

import java.util.Map;

public class PostTextResult {
    private final String message, dialogState;
    private final ResponseCard responseCard;
    private final Map<String, String> sessionAttributes;

    /**
     * Fixed at construction; the SDK result has setters and more fields, such as intentName and
     * slots.
     */
    public PostTextResult(String message, String dialogState, ResponseCard responseCard, Map<String, String> sessionAttributes) {
        this.message = message;
        this.dialogState = dialogState;
        this.responseCard = responseCard;
        this.sessionAttributes = sessionAttributes;
    }

    public String getMessage() {
        return message;
    }

    public String getDialogState() {
        return dialogState;
    }

    public ResponseCard getResponseCard() {
        return responseCard;
    }

    public Map<String, String> getSessionAttributes() {
        return sessionAttributes;
    }
}
