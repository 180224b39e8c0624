package com.telbeto.edusports.core.basecore;

import java.util.ArrayList;

import app.channel.model.ChannelRecord;

/**
 * The part of the app's store (ChannelDatabase) that the kast lists, the form gallery and the
 * cabinet reach through this type.
 */
public interface ChannelCounter {
	void setBookmark(long kastId, int on, String userId);

	void deleteKast(long kastId, long localChannelId, boolean remove);

	ArrayList<ChannelRecord> getRecordsForChannel(long serverChannelId, long localChannelId, int channelType);

	ArrayList<ChannelRecord> getRecordsForServerChannel(long serverChannelId, int channelType);

	long getLocalId(long serverChannelId);

	void setStatus(long localChannelId, int status);

	void deleteMedia(long localChannelId);

	void deleteDrafts(long localChannelId);

	boolean getFormEntries(long kastServerId, long serverChannelId, long formId);

	int getViewMode(long serverChannelId);

	int getSortOrder(long serverChannelId);

	void clearSyncState(long serverChannelId);

	long createSyncRequest(long serverChannelId, int syncType, int syncMode);

	void startSync(long serverChannelId, long syncId);
}
