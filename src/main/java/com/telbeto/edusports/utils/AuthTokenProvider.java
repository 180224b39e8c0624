/*
 * Gives getToken and getTokenForIndex as names for UserDataProvider's getData and getData(index).
 */
package com.telbeto.edusports.utils;

import android.content.Context;

/** UserDataProvider under the names its caller uses. */
public class AuthTokenProvider extends UserDataProvider {

    public AuthTokenProvider(Context context) {
        super(context);
    }

    public String getToken() {
        return getData();
    }

    public String getTokenForIndex(int index) {
        return getData(index);
    }
}
