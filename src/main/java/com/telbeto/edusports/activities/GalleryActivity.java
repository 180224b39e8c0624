/*
 * Gallery screen that builds its tabs from the channel and thread ids in the launching intent and
 * ties media playback to its own lifetime. onCreate styles the toolbar, reads the ids, fills the
 * pager through setupPages and links the tab strip to it. While a thumbnail player is active, a
 * Back press is sent to it by broadcast and does not close the screen. onDestroy stops and
 * releases any audio or video player that is still alive.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.channel.ui.MediaGalleryFragment;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.core.basecore.ViewUtils;
import com.telbeto.edusports.views.AudioPlayer;
import com.telbeto.edusports.views.AudioPlayer2;
import com.telbeto.edusports.views.ThumbMediaPlayer;
import com.telbeto.edusports.views.VideoPlayerHolder;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Gallery screen with four tabs (Images, Videos, Audios, Docs). Each tab is a MediaGalleryFragment
 * for the same channel and chat thread.
 */
public class GalleryActivity extends BaseActivity {
	/**
	 * Both ids stay -1 when the intent lacks Channel_ID or Chat_Thread_ID, and that value is then
	 * handed to every fragment.
	 */
	long channelId = -1; 
    long chatThreadId = -1;
    private Toolbar toolbar;

    private TabLayout tabLayout;

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        
        // FLAG_SECURE is set only when the secureScreen setting is 1, and it blocks screenshots
        // and screen recording of the gallery.
        if(AppSettings.secureScreen == 1 && Build.VERSION.SDK_INT >= 11) getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);


        // Show the up button in the toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        ViewUtils.applyToolbarStyle(toolbar);
        //Padding Added
        ViewUtils.applyToolbarPadding(toolbar);
        //Custom font color to toolbar
        toolbar.setTitleTextColor(Color.parseColor(AppSettings.toolbarTextColor));
        // Two app codes, USTR and USTE, replace the styled toolbar background with their own
        // drawable.
        if(getString(R.string.config_appcode).equals("USTR") || getString(R.string.config_appcode).equals("USTE"))
        {
        	toolbar.setBackground(getResources().getDrawable(R.drawable.uster));
        }
        

        channelId = getIntent().getLongExtra("Channel_ID", -1);
        chatThreadId = getIntent().getLongExtra("Chat_Thread_ID", -1);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupPages(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tab strip takes its labels from the adapter's page titles, so the pager already
        // holds its adapter at this point.
        tabLayout.setupWithViewPager(viewPager);
        
        viewPager.addOnPageChangeListener(new GalleryPageChangeListener(this));
    }

    /**
     * Creates the four pages in a fixed order, so page 0 is Images and page 3 is Docs. The ids
     * must already be read from the intent, and every page is added before setAdapter.
     */
    private void setupPages(ViewPager viewPager) {
        GalleryPagerAdapter adapter = new GalleryPagerAdapter(getSupportFragmentManager());
        
        MediaGalleryFragment imagesfragment=MediaGalleryFragment.newInstance(MediaGalleryFragment.MediaType.Images, channelId, chatThreadId);
        adapter.addFragment(imagesfragment, "Images");
        
        
        MediaGalleryFragment videofragment=MediaGalleryFragment.newInstance(MediaGalleryFragment.MediaType.Videos, channelId, chatThreadId);
        adapter.addFragment(videofragment, "Videos");
        
        MediaGalleryFragment audiofragment=MediaGalleryFragment.newInstance(MediaGalleryFragment.MediaType.Audios, channelId, chatThreadId);
        adapter.addFragment(audiofragment, "Audios");
        
        MediaGalleryFragment docsfragment=MediaGalleryFragment.newInstance(MediaGalleryFragment.MediaType.DOCs, channelId, chatThreadId);
        adapter.addFragment(docsfragment, "Docs");
        
        viewPager.setAdapter(adapter);
    }
    /**
     * Each player is stopped and released only if its instance exists, so calling this with
     * nothing playing does nothing to the players. Clearing ThumbMediaPlayer.active afterwards
     * lets Back presses close the screen normally.
     */
    void releasePlayers(){
    	if(AudioPlayer2.instance != null){
    		AudioPlayer2.player.stop();
    		AudioPlayer2.release();
    	}
    	if(VideoPlayerHolder.instance != null){
			VideoPlayerHolder.player.stop();
			VideoPlayerHolder.release();
    	}
    	if(AudioPlayer.instance != null){
    		AudioPlayer.player.stop();
    		AudioPlayer.release();
    	}
    	ThumbMediaPlayer.active=false;
    }
    
    @Override
    protected void onDestroy() {
    	releasePlayers();
    	super.onDestroy();
    }

    @Override
    public void onBackPressed(){
    	// While a thumbnail player is active the screen stays open. The broadcast action is the
    	// app code plus .GALLERY.onBack, so each app build gets its own action.
    	if(ThumbMediaPlayer.active == true){
    		// the gallery back broadcast is handled by the active thumb player
    		Intent localIntent = new Intent(getString(R.string.config_appcode)+".GALLERY.onBack");
    		AppCore.AppState.sendAppBroadcast(localIntent,true);
    	}
    	else{
		    super.onBackPressed();
			}
    }
    
    /**
     * Pager adapter backed by two parallel lists: a fragment and its tab title share the same
     * index, and getCount follows the fragment list.
     */
    class GalleryPagerAdapter extends FragmentPagerAdapter {
	
	    private final List<Fragment> fragments = new ArrayList<>();
	    private final List<String> titles = new ArrayList<>();
	
	    public GalleryPagerAdapter(FragmentManager fm) {
	        super(fm);
	    }
	
	    @Override
	    public int getCount() {
	        return fragments.size();
	    }
	
	    @Override
	    public Fragment getItem(int position) {
	        return fragments.get(position);
	    }
	
	    /**
	     * Pages must be added before the adapter is attached to the pager, as setupPages does,
	     * because nothing here notifies the pager of later additions.
	     */
	    public void addFragment(Fragment fragment, String title) {
	        fragments.add(fragment);
	        titles.add(title);
	    }
	
	    @Override
	    public CharSequence getPageTitle(int position) {
	        return titles.get(position);
	    }
	}
}
