package com.telbeto.edusports.core.basecore;

import android.content.Context;
import android.net.Uri;

/**
 * App configuration. Fields keep these defaults until the server's settings (message
 * APP_SETTINGS, or the registration data) are applied by AppSettingsManager under the field names.
 */
public class AppSettings {
    /** App type: 8 is the gallery app. appMode, uiMode, homeType and userType follow it. */
    public static int appType, appMode, uiMode, homeType, userType;
    /** Search is offered when 0. cabinetMode, launchMode, kastMode and searchMode follow homeScreen. */
    public static int homeScreen, cabinetMode, launchMode, kastMode, searchMode;
    /** 1 blocks screenshots. The other names follow secureScreen. */
    public static int secureScreen, secureWindow, secureMode, secureScreenFlag, windowFlagMode, fullScreen;
    /** Channel list: 2, 3, 4, 5 = 3, 2, 1, 4 columns; 8 uses alternateLayoutType. */
    public static int layoutType = 4, alternateLayoutType = 4;
    public static int mode = 1, groupMode, showChannelDesc, chatFlag, threadFlag, paymentEnabled, tabMode, nameFormat;
    public static int status, userId, channelType, channelStatus;
    public static long formId;
    public static String themeColor = "#3F51B5", backgroundColor = "#FFFFFF", toolbarTextColor = "#FFFFFF", feedbackEmail = "";
    public static boolean useRemoteImages, presignEnabled;
    public static String[] introImageUrls = {}, introHelpTexts = {};
    public static String s3Region = "us-east-1", s3Bucket = "", s3AccessKey = "", s3SecretKey = "";
    /** An S3-compatible host in place of Amazon's (ResourceLoader: preference "s3_endpoint", else "" = Amazon). */
    public static String s3Endpoint = "";
    /** The app server's API address (ResourceLoader: preference "api_url", else R.string.config_api_url). */
    public static String apiUrl;
    /** Context the download queue runs in: the application. */
    public static Context apiContext, downloadQueue;
    /** Labels of the channel types, by type number (ResourceLoader). */
    public static String[] typeLabels = {};

    public static String getTypeLabel(int type) {
        return type >= 0 && type < typeLabels.length ? typeLabels[type] : "";
    }

    public static String typeLabel(int type) { return getTypeLabel(type); }

    /** The object key of a file in the app's S3 bucket, or "" when the url is not in that bucket. */
    public static String getS3Key(String url) {
        if (url == null || s3Bucket.isEmpty()) return "";
        Uri uri = Uri.parse(url);
        String path = uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/", "");
        if (uri.getHost() != null && uri.getHost().startsWith(s3Bucket + ".")) return path;
        return path.startsWith(s3Bucket + "/") ? path.substring(s3Bucket.length() + 1) : "";
    }
}
