package com.telbeto.edusports.core.basecore;

/** Values the server sends while the app runs. */
public class AppConstant {
    /** Privacy policy page, as last sent by the server (message PRIVACY_POLICY). */
    public static String privacyPolicyURL = "";
}
