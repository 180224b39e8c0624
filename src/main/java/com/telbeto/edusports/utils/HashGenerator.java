/*
 * Offers the inherited getData and getData(int) under two other names; each call forwards
 * unchanged.
 */
package com.telbeto.edusports.utils;

import android.content.Context;

/** UserDataProvider under the names its caller uses. */
public class HashGenerator extends UserDataProvider {

    public HashGenerator(Context context) {
        super(context);
    }

    public String getTimeHash() {
        return getData();
    }

    public String getClusterHash(int index) {
        return getData(index);
    }
}
