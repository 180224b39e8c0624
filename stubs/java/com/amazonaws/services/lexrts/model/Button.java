// Stand-in for aws-android-sdk-lex (not served): com.amazonaws.services.lexrts.model.Button, called members only.
package com.amazonaws.services.lexrts.model;

public class Button {
    private final String text, value;

    public Button(String text, String value) {
        this.text = text;
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }
}
