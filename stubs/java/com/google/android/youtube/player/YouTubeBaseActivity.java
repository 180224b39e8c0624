// Stand-in for com.google.android.youtube.player.YouTubeBaseActivity of the YouTube Android Player
// API, which no package registry serves. Only what YoutubeActivity calls.
package com.google.android.youtube.player;

import android.app.Activity;

/** The activity a YouTubePlayerView lives in. */
public class YouTubeBaseActivity extends Activity {
}
