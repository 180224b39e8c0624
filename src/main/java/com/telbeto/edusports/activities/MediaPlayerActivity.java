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

import c.a.a.d_2;
import c.a.a.i_2;
import c.a.a.d.d.b.b_2;
import c.a.a.h.b.j;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.utils.ChatMessageSender;

import java.io.File;

/**
 * Shows one image, either from a file path or from a presigned remote url, and blurs it once it
 * has loaded.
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
		
		// Screen content is marked secure only when the fullScreen setting is 1.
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
		isPv = (intent.getIntExtra("isPV", 0) == 1);
		fromOtherAppDir = intent.getIntExtra("isFromOtherAppDir",0);
		mediaPath = intent.getStringExtra("mediaPath");

		imageView = (ImageView)findViewById(R.id.a_mediaplayer_img);

		// isFromOtherAppDir == 1 wins over everything else. Otherwise an image is loaded only when
		// urlContent is 1, and any other value leaves the view empty.
		if(fromOtherAppDir == 1)
		{
			loadMediaFromPath();
		}
		else
		{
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
	 * Any exception from the blur is swallowed, so the image simply stays unblurred. The parent is
	 * invalidated so it redraws with the result.
	 */
	void blurImage()
	{
		try
		{
			h.a.a.a.f_2 ibv = new h.a.a.a.f_2(imageView);
			ibv.b(1.0F);
			ibv.a(10.0F);
			ibv.l();
			findViewById(R.id.theparent).invalidate();
		}
		catch (Exception ex){}
	}

	public void loadMedia()
	{
		// Set to true only when the local copy was shown, which suppresses the network request
		// below.
		boolean isLoadedFromMediaStore = false;

		// For urlType 2, the copy saved under the channel id is tried first, and the url is used
		// only as a fallback.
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
				// Without a network nothing is requested and the view keeps whatever it had.
				if(mediaHelper.isNetworkAvailable())
				{
					d_2 request = i_2.a(MediaPlayerActivity.this).a(absoluteUrl);
					request.a_9(new StringImageLoadListener());
					request.a(imageView);
				}
			}
		}
		else
		{
			if(!url.isEmpty())
			{
				if(mediaHelper.isNetworkAvailable())
				{
					//find from url
					String absoluteUrl = new S3FileTransfer(this).presignUrl(url);
					d_2 request = i_2.a(MediaPlayerActivity.this).a(absoluteUrl);
					request.a_9(new StringImageLoadListener());
					request.a(imageView);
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
	
	/**
	 * Called from onResume and undone in onPause, so the receiver only listens while the activity
	 * is in the foreground. The two calls must stay paired.
	 */
	void registerDownloadReceiver()
	{
		b.n.a.b_2.a(this).a(downloadReceiver,
				new IntentFilter("DownloadManager.Action.Success"));
	}
	
	void unregisterDownloadReceiver()
	{
		b.n.a.b_2.a(this).a(downloadReceiver);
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
	 * On success from a url load, the image is blurred. On failure, nothing is done.
	 */
	class StringImageLoadListener implements c.a.a.h.d_2<String, b_2>
	{
		// listener to get response
		@Override
		public boolean a(b_2 resource, String model, j<b_2> target,
				boolean isFromMemoryCache, boolean isFirstResource) 
		{
			blurImage();
			
			return false;
		}

		@Override
		public boolean a(Exception e, String model, j<b_2> target,
				boolean isFirstResource) 
		{
			return false;
		}	
	}

	/**
	 * Same as StringImageLoadListener, but for loads from a local file.
	 */
	class FileImageLoadListener implements c.a.a.h.d_2<File, b_2>
	{
		// listener to get response
		@Override
		public boolean a(b_2 resource, File model, j<b_2> target,
				boolean isFromMemoryCache, boolean isFirstResource)
		{
			blurImage();
			return false;
		}

		@Override
		public boolean a(Exception e, File model, j<b_2> target,
				boolean isFirstResource)
		{
			return false;
		}
	}
}
