package com.telbeto.edusports.activities.lex.continuation;

import java.util.Map;

/** The state the bot asked the next answer to carry on with (its session attributes). */
public class LexContinuation {
    private final Map<String, String> sessionAttributes;

    public LexContinuation(Map<String, String> sessionAttributes) {
        this.sessionAttributes = sessionAttributes;
    }

    public Map<String, String> getSessionAttributes() {
        return sessionAttributes;
    }
}
