package com.telbeto.edusports.activities.lex.listener;

import com.telbeto.edusports.activities.lex.LexResponse;
import com.telbeto.edusports.activities.lex.continuation.LexContinuation;

/** Hears the bot: a final answer, a question that waits for the user's answer, or a failure. */
public interface LexInteractionListener {
    void onResponse(LexResponse response);

    void onPrompt(LexResponse response, LexContinuation continuation);

    void onError(LexResponse response, Exception e);
}
