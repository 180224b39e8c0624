// Stand-in for aws-android-sdk-lex (not served): com.amazonaws.services.lexrts.model.PostTextRequest, called members only.
package com.amazonaws.services.lexrts.model;

import com.amazonaws.AmazonWebServiceRequest;

import java.util.Map;

public class PostTextRequest extends AmazonWebServiceRequest {
    /**
     * Public fields read directly by the client stub; the SDK request keeps them private behind
     * getters.
     */
    public String botName, botAlias, userId, inputText;
    public Map<String, String> sessionAttributes;

    public PostTextRequest withBotName(String botName) {
        this.botName = botName;
        return this;
    }

    public PostTextRequest withBotAlias(String botAlias) {
        this.botAlias = botAlias;
        return this;
    }

    public PostTextRequest withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public PostTextRequest withInputText(String inputText) {
        this.inputText = inputText;
        return this;
    }

    public PostTextRequest withSessionAttributes(Map<String, String> sessionAttributes) {
        this.sessionAttributes = sessionAttributes;
        return this;
    }
}
