// Stand-in for aws-android-sdk-lex (not served): com.amazonaws.services.lexrts.model.GenericAttachment, called members only.
package com.amazonaws.services.lexrts.model;

import java.util.List;

public class GenericAttachment {
    private final String title, imageUrl;
    private final List<Button> buttons;

    /**
     * The SDK model also carries subTitle and attachmentLinkUrl and is built with setters, not
     * this constructor.
     */
    public GenericAttachment(String title, String imageUrl, List<Button> buttons) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.buttons = buttons;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<Button> getButtons() {
        return buttons;
    }
}
