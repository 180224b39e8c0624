/*
 * Offers the inherited getData and getData(int) under the link names; each call forwards
 * unchanged.
 */
package com.telbeto.edusports.utils;

import android.content.Context;

/** UserDataProvider under the names its caller uses. */
public class LinkGenerator extends UserDataProvider {

    public LinkGenerator(Context context) {
        super(context);
    }

    public String createLink() {
        return getData();
    }

    public String createLinkForType(int index) {
        return getData(index);
    }
}
