package com.telbeto.edusports.activities;

import androidx.viewpager.widget.ViewPager;

class KastPageChangeListener implements ViewPager.OnPageChangeListener {
    final WS_KastActivity activity;

    KastPageChangeListener(WS_KastActivity wsKastActivity) {
        activity = wsKastActivity;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        // Loads more history once scrolling reaches the last five kasts (e.g. position 15 of 20).
        // loading stops repeat calls while scrolling continues.
        if (i >= activity.kasts.length() - 5 && !activity.loading)
            activity.loadHistory();
    }

    @Override
    public void onPageSelected(int i) {
        // Share and chat act on the kast on screen.
        org.json.JSONObject kast = activity.kasts.optJSONObject(i);
        if (kast == null) return;
        activity.kastId = kast.optLong("kastid");
        activity.chatType = kast.optInt("kastchattype");
        activity.title = kast.optString("title");
        activity.chatMobileNumber = kast.optString("chatmobilenumber");
        activity.isShareable = kast.optInt("isshareable");
        activity.url = kast.optString("url");
        activity.urlContent = kast.optInt("urlcontent", 0);
        activity.description = kast.optString("description", "");
        activity.kastChannelId = kast.optLong("channelid");
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
