/*
 * Receives chat events for the preview screen and turns the ones it supports into work on that
 * screen. Message, media, refresh, path and text events are wrapped in runnables and queued on the
 * activity's handler. Messages are shown directly through the shared message display, while close
 * and search act on the activity at once. Every other event in the interface has an empty body
 * here.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.widget.Toast;

import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.utils.ChatEventHub;

class PreviewKastCallback implements ChatEventHub.ChatEventListener{ 
	final PreviewKastActivity previewActivity;
	
	PreviewKastCallback(PreviewKastActivity previewKastActivity){
		previewActivity = previewKastActivity;
	}

	@Override
	public void closeScreen() {
		previewActivity.activity.finish();
		
	}

	@Override
	public void saveForm(String body, String msg_id, String serverId, String authorId){
		// When the activity's handler is null the event is dropped rather than queued; the same
		// check guards each posting method below.
		if(previewActivity.handler != null) previewActivity.handler.post(new ChatMessageRunnable(this, serverId, body, msg_id, authorId));
		
	}

	@Override
	public void lookupChannel(String mediaName, String msgBody, String msg_id, String msgId) {
		// MediaMessageRunnable takes msg_id before msgBody, unlike this method's parameter order.
		if(previewActivity.handler != null) previewActivity.handler.post(new MediaMessageRunnable(this, mediaName, msg_id, msgBody, msgId));
		
	}

	@Override
	public void refresh(){
		if(previewActivity.handler != null) previewActivity.handler.post(new PreviewKastRunnable(this));
	}

	@Override
	public void openPath(String eventName, String user) {
		if(previewActivity.handler != null) previewActivity.handler.post(new PairCallRunnable(this, eventName, user));
		
	}
	
	@Override
	public void dispatchText(String message){
		if(previewActivity.handler != null) previewActivity.handler.post(new DelayedMessageRunnable(this, message));
	}

	@Override
	public void showMessage(String message) {
		// Shows a long toast regardless of what is already on screen, unlike showMessageIfIdle.
		AppCore.AppState.messages.show(message, Toast.LENGTH_LONG);
		
	}

	@Override
	public void showMessageIfIdle(String message) {
		// The message is shown only when no other message is visible, so repeated calls don't pile
		// up; the toast is short.
		if (!AppCore.AppState.messages.isVisible()) AppCore.AppState.messages.show(message, Toast.LENGTH_SHORT);
		
	}

	@Override
	public void openSearch() {
		// Search opens only when kastMode is 0. With appType 8 it opens GalleryHomeActivity on its
		// SubscribedChannel fragment instead of SearchActivity.
		if (AppSettings.kastMode == 0) { 
        	    Intent intent;
        	    if(AppSettings.appType!=8) {
        		     intent = new Intent(previewActivity.activity, SearchActivity.class);
        	    }else{
                     intent = new Intent(previewActivity.activity, GalleryHomeActivity.class);
                     intent.putExtra("FragmentToPlace", "SubscribedChannel");
        	    }
        	   // The intent is built with the wrapped activity as context but is started through
        	   // the preview activity.
        	   previewActivity.startActivity(intent);
        }
		
	}
	
	/**
	 * From here on every callback is a no-op for the preview screen.
	 */
	@Override
    public void setSaveButtonVisible(Boolean showEhive) {}
    
	@Override
    public void removeMedia(int perId, String header) {}

	@Override
	public void pickMediaWithLimit(int perId, String header, int chatPopupStatus) {}

	@Override
	public void openKast(long value) {}

	@Override
	public void showToast(String varId, int value) {}

    @Override
    public void markAttendance(String bName, String status) {}

    @Override
    public void openClusterLink(String pNo, String group, int color) {}
    
    @Override
	public void addToCart(String url, String activity, String serverAddress, String portno_deviceId, String activityFrom) {}
    
    @Override
	public void openSettings() {}
    
    @Override
	public void pickMedia(int pos, String viewState) {}
    
    @Override
	public void setFormData(String quote) {}
    
    @Override
	public void setRecordField(String chatId, String lastId) {}

   @Override
	public void submitForm(String pName, String tName, String moduleName, String category) {}
   
   @Override
	public void onViewReady() {}
   
   @Override
	public void openChannel(String value) {}
   
   @Override
	public void openHashedLink(String tameEvent, String chatEvent) {}
   
   @Override
	public void onViewIdle() {}
   
   @Override
	public void openForm(String devId, String profilePhnNo) {}
   
   @Override
	public void scheduleRefresh() {}
   
   @Override
	public void subscribeChannel(String value) {}
   
   @Override
	public void openRecord(String city, String state) {}
   
   @Override
	public void requestCode(String chatId) {}
   
   @Override
	public void setLocationAlert(String deviceId, String dateTime) {}
    
}
