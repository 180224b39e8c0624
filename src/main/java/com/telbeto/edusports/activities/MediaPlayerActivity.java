/*
 * Displays a single image in a zoomable view, taking its source from the launching intent.
 * onCreate copies the extras into fields and then takes one of two routes. With isFromOtherAppDir
 * set to 1 it loads a file path directly. Otherwise, when urlContent is 1, it runs loadMedia,
 * which for urlType 2 tries a locally saved copy before falling back to a presigned remote url.
 * Every load route hands Glide a request listener that calls blurImage on success, which attaches
 * pinch zoom. A local download broadcast receiver is registered while the activity is resumed and
 * removed when it pauses.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;

import app.s3.transfer.S3FileTransfer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.image.loader.ImageLoader;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.utils.ChatMessageSender;
import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.File;

/**
 * Shows one image, either from a file path or from a presigned remote url, and makes it zoomable
 * once it has loaded.
 */
public class MediaPlayerActivity extends BaseActivity
{
	String mediaPath;
	String url;
	long channelId;
	long kastId;
	int urlContent;
	int urlType;
	public NetworkChecker mediaHelper = AppCore.AppState.viewUtils;
	int fromOtherAppDir = 0;
	boolean isPv = false;
	ImageView imageView;
	BroadcastReceiver downloadReceiver = new DownloadReceiver(MediaPlayerActivity.this);

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_player);
		
		// When fullScreen is 1 the window gets FLAG_SECURE, which keeps its contents out of
		// screenshots and off non-secure displays.
		if(AppSettings.fullScreen == 1)
    	{
    		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        	{
    			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        	}
    	}
		
		Intent intent = getIntent();

		channelId = intent.getLongExtra("channelID", 0);
		kastId = intent.getLongExtra("kastID", 0);
		urlContent = intent.getIntExtra("urlContent", 0);
		urlType = intent.getIntExtra("urlType", 0);
		url = intent.getStringExtra("url");
		// Null extras become empty strings, so the later isEmpty checks need no null guard.
		if (url == null) url = "";
		isPv = (intent.getIntExtra("isPV", 0) == 1);
		fromOtherAppDir = intent.getIntExtra("isFromOtherAppDir",0);
		mediaPath = intent.getStringExtra("mediaPath");
		if (mediaPath == null) mediaPath = "";

		imageView = (ImageView)findViewById(R.id.a_mediaplayer_img);

		if(fromOtherAppDir == 1)
		{
			loadMediaFromPath();
		}
		else
		{
			// Without isFromOtherAppDir, an image is loaded only when urlContent is 1; any other
			// value leaves the view empty.
			if(intent.getIntExtra("urlContent", 0) == 1)
			{
				loadMedia();
			}
		}

		mediaHelper.attach(MediaPlayerActivity.this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == R.id.action_settings)
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Any exception from the zoom setup is swallowed, so the image simply stays as it is. The parent is
	 * invalidated so it redraws with the result.
	 */
	void blurImage()
	{
		try
		{
			PhotoViewAttacher ibv = new PhotoViewAttacher(imageView);
			// Zoom runs from the image's fitted size (1x) up to 10x.
			ibv.setMinimumScale(1.0F);
			ibv.setMaximumScale(10.0F);
			ibv.update();
			findViewById(R.id.theparent).invalidate();
		}
		catch (Exception ex){}
	}

	public void loadMedia()
	{
		boolean isLoadedFromMediaStore = false;

		// For urlType 2, a local copy keyed by the channel id and mediaPath is tried first.
		// loadImage reports whether it found one, and the network load happens only when it
		// returns false and url is non-empty.
		if(urlType == 2)
		{
			//check local save or not
			if((!mediaPath.isEmpty()))
			{
				//find from local
				  isLoadedFromMediaStore = new ChatMessageSender(MediaPlayerActivity.this).loadImage(imageView, Long.toString(channelId), mediaPath, new FileImageLoadListener());
			}
			if(!url.isEmpty() && !isLoadedFromMediaStore)//no need to check from online when found locally
			{
				//parse url
				String absoluteUrl = new S3FileTransfer(this).presignUrl(url);
				// With no network connection nothing is requested, and the view stays as it is.
				if(mediaHelper.isNetworkAvailable())
				{
					DrawableTypeRequest<String> request = ImageLoader.with(MediaPlayerActivity.this).manager().load(absoluteUrl);
					request.listener(new StringImageLoadListener());
					request.into(imageView);
				}
			}
		}
		else
		{
			// Other url types skip the local lookup and go straight to the presigned url, again
			// only when the network is available.
			if(!url.isEmpty())
			{
				if(mediaHelper.isNetworkAvailable())
				{
					//find from url
					String absoluteUrl = new S3FileTransfer(this).presignUrl(url);
					DrawableTypeRequest<String> request = ImageLoader.with(MediaPlayerActivity.this).manager().load(absoluteUrl);
					request.listener(new StringImageLoadListener());
					request.into(imageView);
				}
			}
		}
	}

	public void loadMediaFromPath()
	{
		if(!mediaPath.isEmpty())
		{
			new ChatMessageSender(MediaPlayerActivity.this).loadImage(imageView, mediaPath, new FileImageLoadListener());
		}
	}
	
	void registerDownloadReceiver()
	{
		// Registered in onResume and removed in onPause, so the receiver gets broadcasts only
		// while the activity is in the foreground.
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver,
				new IntentFilter("DownloadManager.Action.Success"));
	}
	
	void unregisterDownloadReceiver()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
	}
	
	@Override
	protected void onPause()
	{
		unregisterDownloadReceiver();
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		registerDownloadReceiver();
		super.onResume();
	}

	/**
	 * On success from a url load, the image is made zoomable. On failure, nothing is done.
	 */
	class StringImageLoadListener implements RequestListener<String, GlideDrawable>
	{
		// listener to get response
		@Override
		public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
				boolean isFromMemoryCache, boolean isFirstResource) 
		{
			blurImage();
			
			// Returning false lets Glide put the drawable into the ImageView itself; this listener
			// only adds zoom on top.
			return false;
		}

		@Override
		public boolean onException(Exception e, String model, Target<GlideDrawable> target,
				boolean isFirstResource) 
		{
			// Returning false keeps Glide's default failure handling for the target.
			return false;
		}	
	}

	/**
	 * Counterpart of StringImageLoadListener for loads whose model is a File, used by both
	 * local-path loads.
	 */
	class FileImageLoadListener implements RequestListener<File, GlideDrawable>
	{
		// listener to get response
		@Override
		public boolean onResourceReady(GlideDrawable resource, File model, Target<GlideDrawable> target,
				boolean isFromMemoryCache, boolean isFirstResource)
		{
			blurImage();
			return false;
		}

		@Override
		public boolean onException(Exception e, File model, Target<GlideDrawable> target,
				boolean isFirstResource)
		{
			return false;
		}
	}
}
