// Stand-in for aws-android-sdk-lex (not served): com.amazonaws.services.lexrts.model.ResponseCard, called members only.
package com.amazonaws.services.lexrts.model;

import java.util.List;

public class ResponseCard {
    private final List<GenericAttachment> genericAttachments;

    /**
     * The SDK card also has version and contentType; this one holds attachments only.
     */
    public ResponseCard(List<GenericAttachment> genericAttachments) {
        this.genericAttachments = genericAttachments;
    }

    public List<GenericAttachment> getGenericAttachments() {
        return genericAttachments;
    }
}
