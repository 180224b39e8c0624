/*
 * Runs one chat thread screen for kasts (threadType 1 and 2), groups (3 and 4) and one-to-one
 * chats (any other value, 5 in practice). onCreate reads the intent extras, and setupViews picks a
 * setup method by threadType that reads the thread row from ChannelDatabase, fills serverKastId,
 * channelServerId and threadId, and publishes threadId through setCurrentThreadId.
 * setupMessageList then loads the thread's rows into the shared messages list behind the ListView.
 * Pickers, the camera and shared intents all lead through onActivityResult to an editor activity
 * started with request 5, whose result reloads the list. Voice notes are recorded with
 * MediaRecorder, previewed, copied under files/LK/Chat/<pThreadId>/ and inserted as a message.
 * Three local broadcast receivers are registered in onCreate and removed in onDestroy, and
 * protocol commands leave as XML strings through networkChecker.sendIq.
 */
package com.telbeto.edusports.activities;

import androidx.appcompat.app.AlertDialog;
import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.image.loader.ImageLoader;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.LKApp;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.core.basecore.ViewUtils;
import com.telbeto.edusports.utils.ChatMessageSender;
import com.telbeto.edusports.utils.ContentUriResolver;
import com.telbeto.edusports.utils.PermissionChecker;
import com.telbeto.edusports.utils.PhotoRequestListener;
import com.telbeto.edusports.videocompression.VideoPathResolver;
import com.telbeto.edusports.views.AudioPlayer2;
import com.telbeto.edusports.views.ChatPreviewPopup;
import com.joanzapata.iconify.widget.IconTextView;
import com.soundcloud.android.crop.Crop;

import adapter.MessageListAdapter;
import app.intro.form.InviteDialog;
import app.channel.model.ChannelRecord;
import lib.kast.app.model.ChatMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Thread identity lives in two fields that move together: pThreadId is the local thread row id and
 * stays 0 until a thread exists, while threadId is the server thread id string and is "" in that
 * state. Code that can create a thread (sendMedia, exitGroup, an editor's result) re-reads
 * threadId afterwards so that both fields, and AppCore.activeChatThreadId, stay in step.
 */
public class KastChatActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Loaded from an asset in onCreate before setupViews, setupReplyButton and setupSendButton
     * apply it to the icon buttons, so it has to be set before any of them runs.
     */
    public Typeface icoMoonTypeface;
    /**
     * Reply context for the next message, held with replyFrom, replyText and replyId. Every editor
     * launch copies these into the messagereply* extras, and sendMedia passes them to
     * insertMessage so the voice note carries the same reply.
     */
    int replyType;
    boolean isEditing;
    /**
     * Absolute path of the camera output file. createImageFile sets it before the camera starts,
     * and startImageEditor reads it when request 1015 returns, because the camera writes to that
     * file and not into the result intent.
     */
    String mediaPath;
    Chronometer recordChronometer;
    /**
     * Not null only while a recording is open. stopRecording and resetAudioRecorder release it and
     * set it back to null, and onDestroy tests it to decide whether a recording has to be torn
     * down.
     */
    MediaRecorder mediaRecorder;
    /**
     * Filled by sendMedia for the voice note it is sending: the inserted row id, which also names
     * the stored file, and that file's length in bytes.
     */
    public long newMessageId, mediaFileSize;
    public String fileExtension;
    /**
     * Local thread row id taken from the "pthreadid" extra; 0 means no thread row yet, and the
     * setup methods then read the kast or channel row instead.
     */
    public long pThreadId;
    public long kastId;
    public String title;
    public String requestFrom;
    public ListView msglist;
    public long channelId;
    public String titleSub;
    /**
     * Device id of the other party in a one-to-one chat; onCreate turns a missing extra into "" so
     * createThread never receives null from here.
     */
    public String oneToOneDestDid;
    /**
     * Filled by setupKastChat, or set to 1 for groups; updateMenuItems shows exit group for a
     * participated kast only when this is 1.
     */
    public int chatUserStatus;
    /**
     * Server id of the kast. The kast setup reads it, the group and one-to-one setups set it to 0,
     * and it is placed in XML commands and action records.
     */
    public long serverKastId;
    public String threadId;
    public int kastChatStatus;
    public int isDeleted;
    public Menu menu;
    public MessageListAdapter messageAdapter;
    /**
     * The messages the user has selected in the list; null or empty means nothing is selected.
     * Share, copy, delete and reply act on element 0, and exitChat clears a selection before it
     * will leave the screen.
     */
    public ChatMessage[] selectedMessages;
    public int messageCount;
    public ChatPreviewPopup previewPopup;
    /**
     * Selects the setup method and the menu rules: 1 and 2 are kast chats, 3 and 4 are group chats
     * and 5 is one-to-one. updateMenuItems labels these Kast, Group Chat and One To One.
     */
    public int threadType = 0;
    /**
     * Server id of the channel, read from the kast or channel row; one-to-one chats set it to 0.
     */
    public long channelServerId = 0;
    public Activity activity = this;
    /**
     * Server-side id of the message being replied to, "" when not replying; editors receive it as
     * "messagereplyid".
     */
    public String replyId = "";
    String replyFrom = "";
    /**
     * "2" sends shared media to the in-app ShareActivity; any other value uses a system
     * ACTION_SEND chooser.
     */
    String shareMode = "1";
    public ArrayList<ChatMessage> messages = new ArrayList<>();
    public long openedAt = System.currentTimeMillis();
    public long lastSyncAt = System.currentTimeMillis();
    /**
     * One-to-one request status read from the thread row. It stays -1 until setupOneToOneChat
     * finds a thread, and in updateMenuItems -1 falls to the branch that hides both block and
     * unblock.
     */
    public int pvChatStatus = -1;
    // Kept by the list listeners: the last tapped row, the reply rules and the user for hasAccess.
    public int selectedPosition, replyMode, replyFlag;
    /**
     * Current user id, copied from networkChecker when the activity is constructed.
     */
    public String userId = AppCore.AppState.networkChecker.userId;
    boolean userScrolled;
    /**
     * List position of the first unread incoming message, filled by loadMessages. onCreate uses it
     * to scroll, and 0 also means none was found.
     */
    private int firstUnreadPosition = 0;
    /**
     * Both are read from the thread, kast or channel row. They control the subscriber-list and
     * invite menu items, and for type 4 groups authorType also decides with adminCanOnlyChat
     * whether the footer shows.
     */
    private int showSubscriberType = 0;
    int authorType = 0;
    int adminCanOnlyChat = 0;
    String replyText = "";
    /**
     * Request code whose result carries a recorded audio path in its "result" extra;
     * onActivityResult compares against this field, not a literal.
     */
    public int audioRequestCode = 1033;
    private TextWatcher editTextWatcher = new EditTextWatcher(this);
    /**
     * The three receivers are registered in onCreate for "KAST.CHAT.NEWMSG", "KAST.CHAT.MSG_STAT"
     * and "CHAT_DELETE" on LocalBroadcastManager, and onDestroy unregisters all three.
     */
    private BroadcastReceiver newMessageReceiver = new KastChatMessageReceiver(this);
    private BroadcastReceiver messageStatusReceiver = new KastChatBroadcastReceiver(this);
    private BroadcastReceiver chatDeleteReceiver = new KastChatUserReceiver(this);
    /**
     * Path of the current voice note file. startRecording sets it, resetAudioRecorder clears it,
     * and checkFileSize, sendMedia, copyMediaToChatFolder and showAudioPlayer read it.
     */
    String audioFilePath = null;
    /**
     * A new Timer is made on each press of the record button and cancelled on release, so the hold
     * task only fires if the press lasts 500 ms.
     */
    Timer recordTimer = null;
    /**
     * Read on release of the record button: true stops the recording, false shows the hint popup.
     * The touch handler sets it back to false after every release or cancel.
     */
    Boolean recordLocked = false;
    NetworkChecker networkChecker = AppCore.AppState.networkChecker;
    /**
     * Mirrors the checkbox in the delete-media dialog. showDeleteMediaDialog sets it to true to
     * match the box's initial checked state, and refreshChannelRecords reads it.
     */
    boolean refreshChannels = true;

    /**
     * Routes every request this screen started. Pickers, the camera, the crop step and shared
     * files lead to an editor started with request 5, 5 reloads the thread, 1016 reloads the list,
     * and 24 may close the screen.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode,  final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The gallery opened by openGallery can change the thread's media, so the list is rebuilt.
        // The return also skips the request 24 check at the end.
        if(requestCode == 1016){
            setupMessageList(true);
            return;
        }
        // Any exception thrown in the branches below is caught and dropped without a message; the
        // request 24 check after the try still runs.
        try{
            // With an OK result, the picked image URI goes to cropImage, and the crop step later
            // returns as 6709. onImageCropped receives 6709 whatever the result code and tests
            // RESULT_OK itself.
            if(requestCode == 9162 && resultCode == RESULT_OK){
                final Uri imageUri = data.getData();

                cropImage(imageUri);
            }
            else if(requestCode == 6709){
                onImageCropped(resultCode,data);
            }
            // This starts a new if-chain rather than continuing the one above, so after the 9162
            // or 6709 branch the request code is also tested against every case below. 1015 is the
            // camera request from openCamera.
            if (requestCode == 1015) {
                if (resultCode == RESULT_OK) {
                    startImageEditor(data);
                }
            }
            else if(requestCode == 1012){
                if (resultCode == RESULT_OK) {
                    if(Build.VERSION.SDK_INT >= 10) {
                        if(data!=null) {
                            Uri selectedImageUri = data.getData();
                            String selectedMediaPath = "";
                            String[] projection = { MediaStore.Images.Media.DATA };

                            // The MediaStore DATA column holds the file path. When the provider
                            // gives no cursor, the URI's own path is used instead.
                            Cursor cursor = getContentResolver().query(selectedImageUri, projection, null, null,
                                    null);
                            if (cursor != null) {
                                try {
                                    cursor.moveToFirst();

                                    int column_index = cursor.getColumnIndex(projection[0]);
                                    selectedMediaPath = cursor.getString(column_index);
                                } finally {
                                    cursor.close();
                                }
                            }
                            else {
                                selectedMediaPath = selectedImageUri.getPath();
                            }

                            // The editor receives the thread identity and the reply context, and
                            // returns through request 5 so the thread can be re-read.
                            Intent intent = new Intent(activity, ChatImageEditorActivity.class);
                            intent.putExtra("selectedmedia",selectedMediaPath);
                            intent.putExtra("kastid",kastId);
                            intent.putExtra("threadid",threadId);
                            intent.putExtra("threadtype",threadType);
                            intent.putExtra("serverchannelid",channelServerId);
                            intent.putExtra("pthreadid",pThreadId);
                            intent.putExtra("serverkastid",serverKastId);
                            intent.putExtra("channelID",channelId);
                            intent.putExtra("onetoonedestdid",oneToOneDestDid);
                            intent.putExtra("requestFrom","Chat");
                            intent.putExtra("messagereplyfrom",replyFrom);
                            intent.putExtra("messagereplytext",replyText);
                            intent.putExtra("messagereplyid",replyId);
                            intent.putExtra("messagereplytype",replyType);
                            startActivityForResult(intent,5);
                        }
                    } else {
                        if(data!=null) {
                            Uri selectedImageUri = data.getData();
                            String selectedMediaPath = "";
                            String[] projection = { MediaStore.Images.Media.DATA };

                            Cursor cursor = getContentResolver().query(selectedImageUri, projection, null, null,
                                    null);
                            if (cursor != null) {
                                try {
                                    cursor.moveToFirst();

                                    int column_index = cursor.getColumnIndex(projection[0]);
                                    selectedMediaPath = cursor.getString(column_index);
                                } finally {
                                    cursor.close();
                                }
                            }
                            else {
                                selectedMediaPath = selectedImageUri.getPath();
                            }

                            Intent intent = new Intent(activity, ChatImageEditorActivity.class);
                            intent.putExtra("selectedmedia",selectedMediaPath);
                            intent.putExtra("kastid",kastId);
                            intent.putExtra("threadid",threadId);
                            intent.putExtra("threadtype",threadType);
                            intent.putExtra("serverchannelid",channelServerId);
                            intent.putExtra("pthreadid",pThreadId);
                            intent.putExtra("serverkastid",serverKastId);
                            intent.putExtra("channelID",channelId);
                            intent.putExtra("onetoonedestdid",oneToOneDestDid);
                            intent.putExtra("requestFrom","Chat");
                            intent.putExtra("messagereplyfrom",replyFrom);
                            intent.putExtra("messagereplytext",replyText);
                            intent.putExtra("messagereplyid",replyId);
                            intent.putExtra("messagereplytype",replyType);
                            startActivityForResult(intent,5);
                        }
                    }
                }
            }
            else if(requestCode == 1014){
                if (resultCode == RESULT_OK && data != null) {
                    Uri selectedVideoUri = data.getData();
                    String selectedMediaPath = resolveVideoPath(selectedVideoUri);
                    Intent intent = new Intent(activity, ChatVideoEditorActivity.class);
                    intent.putExtra("selectedmedia",selectedMediaPath);
                    intent.putExtra("kastid",kastId);
                    intent.putExtra("threadid",threadId);
                    intent.putExtra("threadtype",threadType);
                    intent.putExtra("serverchannelid",channelServerId);
                    intent.putExtra("pthreadid",pThreadId);
                    intent.putExtra("serverkastid",serverKastId);
                    intent.putExtra("channelID",channelId);
                    intent.putExtra("onetoonedestdid",oneToOneDestDid);
                    intent.putExtra("requestFrom","Chat");
                    intent.putExtra("messagereplyfrom",replyFrom);
                    intent.putExtra("messagereplytext",replyText);
                    intent.putExtra("messagereplyid",replyId);
                    intent.putExtra("messagereplytype",replyType);
                    startActivityForResult(intent,5);

                }
            }
            else if(requestCode == 1013){
                if (resultCode == RESULT_OK && data != null) {
                    Uri selectedAudioUri = data.getData();
                    String selectedMediaPath = "";
                    String[] projection = { MediaStore.Images.Media.DATA };

                    Cursor cursor = getContentResolver().query(selectedAudioUri, projection, null, null,
                            null);
                    if (cursor != null) {
                        try {
                            cursor.moveToFirst();

                            int column_index = cursor.getColumnIndex(projection[0]);
                            selectedMediaPath = cursor.getString(column_index);
                        } finally {
                            cursor.close();
                        }
                    }
                    else {
                        selectedMediaPath = selectedAudioUri.getPath();
                    }
                    Intent intent = new Intent(activity, ChatAudioEditorActivity.class);
                    intent.putExtra("selectedmedia",selectedMediaPath);
                    intent.putExtra("kastid",kastId);
                    intent.putExtra("threadid",threadId);
                    intent.putExtra("threadtype",threadType);
                    intent.putExtra("serverchannelid",channelServerId);
                    intent.putExtra("pthreadid",pThreadId);
                    intent.putExtra("serverkastid",serverKastId);
                    intent.putExtra("onetoonedestdid",oneToOneDestDid);
                    intent.putExtra("channelID",channelId);
                    intent.putExtra("requestFrom","Chat");
                    intent.putExtra("messagereplyfrom",replyFrom);
                    intent.putExtra("messagereplytext",replyText);
                    intent.putExtra("messagereplyid",replyId);
                    intent.putExtra("messagereplytype",replyType);
                    startActivityForResult(intent,5);
                }
            } else if (requestCode == 1011) {
                if (resultCode == RESULT_OK && data != null) {
                    String selectedMediaPath = data.getData().toString();

                    Intent intent = new Intent(activity, ChatPDFEditorActivity.class);
                    intent.putExtra("selectedmedia",selectedMediaPath);
                    intent.putExtra("kastid",kastId);
                    intent.putExtra("threadid",threadId);
                    intent.putExtra("threadtype",threadType);
                    intent.putExtra("serverchannelid",channelServerId);
                    intent.putExtra("pthreadid",pThreadId);
                    intent.putExtra("serverkastid",serverKastId);
                    intent.putExtra("onetoonedestdid",oneToOneDestDid);
                    intent.putExtra("channelID",channelId);
                    intent.putExtra("requestFrom","Chat");
                    intent.putExtra("messagereplyfrom",replyFrom);
                    intent.putExtra("messagereplytext",replyText);
                    intent.putExtra("messagereplyid",replyId);
                    intent.putExtra("messagereplytype",replyType);
                    startActivityForResult(intent,5);

                }
            } else if(requestCode == 5){
                // An editor may have created the thread on the first send, so the new pthreadid is
                // taken from its result and ThreadID is re-read. This keeps
                // AppCore.activeChatThreadId in step. Without data the old ids stay.
                if(data!=null){
                    pThreadId = data.getLongExtra("pthreadid",0);
                    Cursor threadCursor = new ChannelDatabase(activity).getThread(pThreadId);
                    threadCursor.moveToFirst();
                    threadId = threadCursor.getString(threadCursor.getColumnIndex("ThreadID"));
                    threadCursor.close();
                    setCurrentThreadId(threadId);
                }
                // Runs whether or not data came back, so cancelling an editor still reloads the
                // list.
                setupMessageList(true);
                messageAdapter.notifyDataSetChanged();
            } else if (requestCode == audioRequestCode) {
                if (resultCode == RESULT_OK) {
                    String selectedMediaPath = data.getStringExtra("result");

                    Intent intent = new Intent(activity, ChatAudioEditorActivity.class);
                    intent.putExtra("selectedmedia",selectedMediaPath);
                    intent.putExtra("kastid",kastId);
                    intent.putExtra("threadid",threadId);
                    intent.putExtra("threadtype",threadType);
                    intent.putExtra("serverchannelid",channelServerId);
                    intent.putExtra("pthreadid",pThreadId);
                    intent.putExtra("serverkastid",serverKastId);
                    intent.putExtra("onetoonedestdid",oneToOneDestDid);
                    intent.putExtra("channelID",channelId);
                    intent.putExtra("requestFrom","Chat");
                    intent.putExtra("messagereplyfrom",replyFrom);
                    intent.putExtra("messagereplytext",replyText);
                    intent.putExtra("messagereplyid",replyId);
                    intent.putExtra("messagereplytype",replyType);
                    startActivityForResult(intent,5);
                }
            }else if( requestCode == 1017)
            {
                if (resultCode == RESULT_OK) {
                    String selectedMediaPath = data.getStringExtra("filePath");
                    String latitude = data.getStringExtra("latitude");
                    String longitude = data.getStringExtra("longitude");
                    Intent intent = new Intent(activity, ChatImageEditorActivity.class);
                    intent.putExtra("selectedmedia",selectedMediaPath);
                    intent.putExtra("kastid",kastId);
                    intent.putExtra("threadid",threadId);
                    intent.putExtra("threadtype",threadType);
                    intent.putExtra("serverchannelid",channelServerId);
                    intent.putExtra("pthreadid",pThreadId);
                    intent.putExtra("serverkastid",serverKastId);
                    intent.putExtra("channelID",channelId);
                    intent.putExtra("onetoonedestdid",oneToOneDestDid);
                    intent.putExtra("requestFrom","Chat");
                    intent.putExtra("messagereplyfrom",replyFrom);
                    intent.putExtra("messagereplytext",replyText);
                    intent.putExtra("messagereplyid",replyId);
                    intent.putExtra("messagereplytype",replyType);
                    intent.putExtra("fromLocation", true);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude",longitude);
                    startActivityForResult(intent,5);
                }
            }
        }catch (Exception e){

        }
        // 24 is the kast screen opened by openKastActivity. If it reports the kast as deleted,
        // this chat closes too.
        if(requestCode == 24){
            if(data != null){
                boolean isKastDeleted = data.getBooleanExtra("isKastDeleted",false);
                if(isKastDeleted){
                    exitChat();
                }
            }

        }
    }

    /**
     * The back key closes the innermost open thing first: the media preview popup, then a visible
     * audio recorder panel (discarding the recording), and only then the chat itself.
     */
    @Override
    public void onBackPressed() {

        if (previewPopup != null && previewPopup.isShowing) {
            hidePreview();
        } else if (findViewById(R.id.audio_recorder).getVisibility() == View.VISIBLE) {
            resetAudioRecorder(false);
        } else {
            exitChat();
        }
    }

    /**
     * The order of steps matters. The layout must be set before any findViewById. setupViews fills
     * the thread fields that the action records below use. setupMessageList fills
     * firstUnreadPosition before the scroll step reads it. The receivers are registered only once
     * the list exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kast_chat);
        ((LKApp)this.getApplicationContext()).setChatActive();

        icoMoonTypeface = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        //Extract extras info
        Intent extras = getIntent();
        // Keys are lower-case here ("pthreadid", "kastid", "titlesub"), which matches what
        // openOneToOneChat puts into the intent it starts.
        pThreadId = extras.getLongExtra("pthreadid",0);
        kastId = extras.getLongExtra("kastid",0);
        title = extras.getStringExtra("title");
        channelId = extras.getLongExtra("channelid",0);
        titleSub = extras.getStringExtra("titlesub");
        oneToOneDestDid = extras.getStringExtra("onetoonedestdid");
        requestFrom = extras.getStringExtra("requestFrom");

        if(oneToOneDestDid == null){
            oneToOneDestDid = "";
        }

        threadType = extras.getIntExtra("threadtype",0);

        // With secureScreen set to 1, FLAG_SECURE keeps the window out of screenshots and out of
        // the recent-apps thumbnail.
        if(AppSettings.secureScreen==1 && Build.VERSION.SDK_INT >= 11 )
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        Toolbar kastsToolbar = (Toolbar) findViewById(R.id.a_kast_chat_toolbar);
        setSupportActionBar(kastsToolbar);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setElevation(0);
            this.getSupportActionBar().setTitle("");
            this.getSupportActionBar().setHomeButtonEnabled(true);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ViewUtils.styleToolbarBackground( kastsToolbar );
        ViewUtils.styleToolbarTitle( kastsToolbar );
        ViewUtils.styleToolbarNavigation( kastsToolbar );
        ViewUtils.styleTitleText( findViewById( R.id.a_kast_Chat_toolbar_title ) );
        ViewUtils.styleTitleText( findViewById( R.id.a_kast_Chat_toolbar_titlesub ) );


        ((TextView) findViewById(R.id.a_kast_Chat_toolbar_title)).setText(title);
        setToolbarSubtitle(titleSub);
        // Network state is checked once here; nothing in this screen updates the banner again
        // later.
        updateNetworkError();

        // setupViews runs the kast, group or one-to-one setup, which sets serverKastId,
        // channelServerId and threadId and may hide the footer.
        setupViews();
        setupMessageList(true);
        setupJoinButton();
        setupSendButton();
        setupDeleteButton();
        setupReplyButton();
        setupCopyButton();
        setupShareButton();
        setupChatMediaButton();

        IntentFilter filter = new IntentFilter("KAST.CHAT.NEWMSG");
        LocalBroadcastManager.getInstance(this).registerReceiver(newMessageReceiver, filter);
        IntentFilter statusfilter = new IntentFilter("KAST.CHAT.MSG_STAT");
        LocalBroadcastManager.getInstance(this).registerReceiver(messageStatusReceiver, statusfilter);
        IntentFilter userfilter = new IntentFilter("CHAT_DELETE");
        LocalBroadcastManager.getInstance(this).registerReceiver(chatDeleteReceiver, userfilter);

        setupTitleClick();
        handleShareIntent();
        // Only acts for one-to-one threads; see markMessagesDelivered.
        markMessagesDelivered();
        // Turns off auto-scroll to the bottom and puts the row before the first unread message at
        // the top. For example, a first unread message at position 7 selects row 6, so one earlier
        // message stays in view.
        if(firstUnreadPosition > 0) {
            msglist.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            msglist.setSelection(firstUnreadPosition - 1);
        }

        if(AppCore.AppState.networkChecker.chatFooterEnabled==0){
            findViewById(R.id.chatbody_footer).setVisibility(View.GONE);
        }

        findViewById(R.id.chat_scroll_down).setOnClickListener(new KastChatScrollDownListener(this));

        // Records an open action for every type except one-to-one. Kast chats record "004" with
        // serverKastId and type 2, and other chats record "001" with channelServerId and type 1.
        // onDestroy records a matching pair.
        if (threadType != 5) {
            /*for actions*/
            {
                Bundle actionBundle = new Bundle();
                if (threadType == 1 || threadType == 2) {
                    actionBundle.putString("actioncode", "004");
                    actionBundle.putLong("actiontid", serverKastId);
                    actionBundle.putInt("actionttype", 2);
                } else {
                    actionBundle.putString("actioncode", "001");
                    actionBundle.putLong("actiontid", channelServerId);
                    actionBundle.putInt("actionttype", 1);
                }
                new ChannelDatabase(this).addAction(actionBundle);
            }
        }

        // Opening from a notification adds one more action record, "020", with id 0 and type 0.
        if(requestFrom != null ){
            if(requestFrom.equals("Notification")){
                //notification open count action POST
                Bundle actionBundle = new Bundle();
                actionBundle.putString("actioncode", "020");
                actionBundle.putLong("actiontid", 0);
                actionBundle.putInt("actionttype", 0);
                new ChannelDatabase(this).addAction(actionBundle);
            }
        }
    }

    public void setupTitleClick()
    {
        TextView titleTV = (TextView) findViewById(R.id.a_kast_Chat_toolbar_title);

        titleTV.setOnClickListener(new KastChatChannelClickListener(this));
    }

    /**
     * Consumes a share that ShareActivity left in its static pendingShareIntent field. Only
     * ACTION_SEND with a type is handled, routed by MIME type. The field is cleared afterwards
     * even when no type matched, but an exception before the clear leaves it set.
     */
    public void handleShareIntent()
    {
        try {
            if (ShareActivity.pendingShareIntent != null) {
                Intent intent = ShareActivity.pendingShareIntent;
                String action = intent.getAction();
                String type = intent.getType();

                if (Intent.ACTION_SEND.equals(action) && type != null) {
                    if ("text/plain".equals(type)) {
                        handleShareText(intent); // Handle text being sent
                    } else if (type.startsWith("image/")) {
                        handleShareImage(intent); // Handle single image being sent
                    } else if (type.startsWith("audio/")) {
                        handleShareAudio(intent); // Handle single audio being sent
                    } else if (type.startsWith("video/")) {
                        handleShareVideo(intent); // Handle single video being sent
                    } else if (type.equals("application/pdf")) {
                        handlePdfShare(intent); // Handle pdf being sent
                    }
                }



                ShareActivity.pendingShareIntent = null;
            }
        } catch (Exception e) {
            Log.d("ExceptionKastActivity",e.toString());
        }

    }
    /**
     * Builds a plain-text invite and opens the system chooser. Only spaces in the title are
     * changed, to "_", and titleSub is appended as is, so a title "Chess Club" gives the deep-link
     * base followed by "Chess_Club" and then titleSub.
     */
    void shareChannel() {

        String invitation = "Have you subscribed to '"+ title +"' channel on " + AppCore.AppState.networkChecker.appName + " yet?";
        String subscribeLink = "Tap here to subscribe " + getString(R.string.config_deeplinkurl) + title.replace(" ", "_") + titleSub;
        String shareBody = invitation + "\n\n" + subscribeLink;

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        shareIntent.setType("text/plain");

        shareIntent = Intent.createChooser(shareIntent, "Share using");
        startActivity(shareIntent);
    }

    /**
     * Only puts the text into the input box; nothing is sent until the user presses send. A
     * subject, if present, becomes a first line above the text.
     */
    void handleShareText(Intent intent) {
        String sharedSubject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            if(sharedSubject != null) {
                sharedText = sharedSubject + "\n" + sharedText;
            }
            EditText messageTV = (EditText) findViewById(R.id.chat_msg);
            messageTV.setText(sharedText);
        }
    }

    /**
     * From API 10 on, the shared stream is copied into LK/imageprocesser and the copy's path is
     * edited; an empty path means the copy failed, and the method stops. replyFrom is forwarded as
     * "messagereplyfrom" under the local name selectedMediaPath.
     */
    void handleShareImage(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        String selectedMediaPath = replyFrom;

        if (imageUri != null) {
            if(Build.VERSION.SDK_INT>=10){
                String filePath = copyUriToFile(imageUri);
                if (filePath.isEmpty()) {
                    return;
                }

                Intent imageEIntent = new Intent(activity, ChatImageEditorActivity.class);
                imageEIntent.putExtra("selectedmedia", filePath);
                imageEIntent.putExtra("kastid", kastId);
                imageEIntent.putExtra("threadid", threadId);
                imageEIntent.putExtra("threadtype", threadType);
                imageEIntent.putExtra("serverchannelid", channelServerId);
                imageEIntent.putExtra("pthreadid", pThreadId);
                imageEIntent.putExtra("serverkastid", serverKastId);
                imageEIntent.putExtra("channelID", channelId);
                imageEIntent.putExtra("onetoonedestdid", oneToOneDestDid);
                imageEIntent.putExtra("requestFrom", "Chat");
                imageEIntent.putExtra("messagereplyfrom", selectedMediaPath);
                imageEIntent.putExtra("messagereplytext", replyText);
                imageEIntent.putExtra("messagereplyid", replyId);
                imageEIntent.putExtra("messagereplytype", replyType);
                startActivityForResult(imageEIntent, 5);
            }else {
                // The older branch reads the MediaStore DATA column directly and falls back to the
                // URI path when the cursor has no row.
                String[] projection = { MediaStore.Images.Media.DATA };
                String filePath;

                Cursor cursor = getContentResolver().query(imageUri, projection, null, null,
                        null);
                if (cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndex(projection[0]);
                    filePath = cursor.getString(column_index);
                }
                else {
                    filePath = imageUri.getPath();
                }
                cursor.close();
                Intent imageEditorIntent = new Intent(activity, ChatImageEditorActivity.class);
                imageEditorIntent.putExtra("selectedmedia",filePath);
                imageEditorIntent.putExtra("kastid",kastId);
                imageEditorIntent.putExtra("threadid",threadId);
                imageEditorIntent.putExtra("threadtype",threadType);
                imageEditorIntent.putExtra("serverchannelid",channelServerId);
                imageEditorIntent.putExtra("pthreadid",pThreadId);
                imageEditorIntent.putExtra("serverkastid",serverKastId);
                imageEditorIntent.putExtra("channelID",channelId);
                imageEditorIntent.putExtra("onetoonedestdid",oneToOneDestDid);
                imageEditorIntent.putExtra("requestFrom","Chat");
                imageEditorIntent.putExtra("messagereplyfrom",selectedMediaPath);
                imageEditorIntent.putExtra("messagereplytext",replyText);
                imageEditorIntent.putExtra("messagereplyid",replyId);
                imageEditorIntent.putExtra("messagereplytype",replyType);
                startActivityForResult(imageEditorIntent,5);
            }
        }
    }

    /**
     * Same flow as the image share: copy into app storage first, so the editor works on a file
     * path this app owns, then start the audio editor with request 5.
     */
    void handleShareAudio(Intent intent) {
        Uri audioUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);

        if (audioUri != null) {
            String filePath = copyUriToFile(audioUri);
            if(filePath.isEmpty()){
                return;
            }
            String selectedMediaPath = replyFrom;
            Intent audioEditorIntent = new Intent(activity, ChatAudioEditorActivity.class);
            audioEditorIntent.putExtra("selectedmedia",filePath);
            audioEditorIntent.putExtra("kastid",kastId);
            audioEditorIntent.putExtra("threadid",threadId);
            audioEditorIntent.putExtra("threadtype",threadType);
            audioEditorIntent.putExtra("serverchannelid",channelServerId);
            audioEditorIntent.putExtra("pthreadid",pThreadId);
            audioEditorIntent.putExtra("serverkastid",serverKastId);
            audioEditorIntent.putExtra("channelID",channelId);
            audioEditorIntent.putExtra("onetoonedestdid",oneToOneDestDid);
            audioEditorIntent.putExtra("requestFrom","Chat");
            audioEditorIntent.putExtra("messagereplyfrom",selectedMediaPath);
            audioEditorIntent.putExtra("messagereplytext",replyText);
            audioEditorIntent.putExtra("messagereplyid",replyId);
            audioEditorIntent.putExtra("messagereplytype",replyType);
            startActivityForResult(audioEditorIntent,5);
        }
    }


    /**
     * Shared videos follow the same copy-then-edit flow, ending in the video editor.
     */
    void handleShareVideo(Intent intent) {
        Uri videoUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);

        if (videoUri != null) {
            String filePath = copyUriToFile(videoUri);
            if(filePath.isEmpty()){
                return;
            }
            String selectedMediaPath = replyFrom;
            Intent videoEditorIntent = new Intent(activity, ChatVideoEditorActivity.class);
            videoEditorIntent.putExtra("selectedmedia",filePath);
            videoEditorIntent.putExtra("kastid",kastId);
            videoEditorIntent.putExtra("threadid",threadId);
            videoEditorIntent.putExtra("threadtype",threadType);
            videoEditorIntent.putExtra("serverchannelid",channelServerId);
            videoEditorIntent.putExtra("pthreadid",pThreadId);
            videoEditorIntent.putExtra("serverkastid",serverKastId);
            videoEditorIntent.putExtra("channelID",channelId);
            videoEditorIntent.putExtra("onetoonedestdid",oneToOneDestDid);
            videoEditorIntent.putExtra("requestFrom","Chat");
            videoEditorIntent.putExtra("messagereplyfrom",selectedMediaPath);
            videoEditorIntent.putExtra("messagereplytext",replyText);
            videoEditorIntent.putExtra("messagereplyid",replyId);
            videoEditorIntent.putExtra("messagereplytype",replyType);
            startActivityForResult(videoEditorIntent,5);

        }
    }



    /**
     * PDFs are copied the same way; unlike the 1011 picker path, the PDF editor here gets a file
     * path rather than a URI string.
     */
    void handlePdfShare(Intent intent) {
        Uri pdfUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);

        if (pdfUri != null) {
            String filePath = copyUriToFile(pdfUri);
            if(filePath.isEmpty()){
                return;
            }

            String selectedMediaPath = replyFrom;

            Intent pdfEditorIntent = new Intent(activity, ChatPDFEditorActivity.class);
            pdfEditorIntent.putExtra("selectedmedia",filePath);
            pdfEditorIntent.putExtra("kastid",kastId);
            pdfEditorIntent.putExtra("threadid",threadId);
            pdfEditorIntent.putExtra("threadtype",threadType);
            pdfEditorIntent.putExtra("serverchannelid",channelServerId);
            pdfEditorIntent.putExtra("pthreadid",pThreadId);
            pdfEditorIntent.putExtra("serverkastid",serverKastId);
            pdfEditorIntent.putExtra("onetoonedestdid",oneToOneDestDid);
            pdfEditorIntent.putExtra("channelID",channelId);
            pdfEditorIntent.putExtra("requestFrom","Chat");
            pdfEditorIntent.putExtra("messagereplyfrom",selectedMediaPath);
            pdfEditorIntent.putExtra("messagereplytext",replyText);
            pdfEditorIntent.putExtra("messagereplyid",replyId);
            pdfEditorIntent.putExtra("messagereplytype",replyType);
            startActivityForResult(pdfEditorIntent,5);

        }
    }
    /**
     * The menu reference is stored before updateMenuItems runs, since that method returns early
     * while menu is null. Channel info is then forced visible for every thread type.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_kast_chat, menu);
        this.menu = menu;
        updateMenuItems();

        menu.findItem(R.id.menu_item_channel_info).setVisible(true);
        return true;
    }

    /**
     * Clears the shared active thread id so this thread no longer counts as open, and writes
     * last-seen through updateThreadState. It stops any playing audio note and records a closing
     * action, "019" for kasts or "017" otherwise, with the same ids as the opening action.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        setCurrentThreadId("");
        updateThreadState();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageStatusReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatDeleteReceiver);
        if(AudioPlayer2.activePlayer!=null){
            AudioPlayer2.playerController.stop();
        }
        // A voice note still recording is stopped and its recorder released.
        if (mediaRecorder != null) resetAudioRecorder(false);
        if (threadType != 5) /*for actions*/{
            Bundle actionBundle = new Bundle();
            if(threadType == 1 || threadType == 2) {
                actionBundle.putString("actioncode", "019");
                actionBundle.putLong("actiontid", serverKastId);
                actionBundle.putInt("actionttype", 2);
            } else {
                actionBundle.putString("actioncode", "017");
                actionBundle.putLong("actiontid", channelServerId);
                actionBundle.putInt("actionttype", 1);
            }
            new ChannelDatabase(this).addAction(actionBundle);
        }

    }
    /**
     * Sets item visibility from the thread state; before the menu exists it does nothing. Items not
     * touched keep what the menu XML declares, such as delete thread while pThreadId is 0.
     */
    public void updateMenuItems()
    {
        if (menu == null) return;
        // The delete-thread item is only changed once a thread row exists, and it is hidden for
        // type 4 groups.
        if(pThreadId!= 0) {
            if(threadType != 4) {
                menu.findItem(R.id.action_delete_thread).setVisible(true);
            } else {
                menu.findItem(R.id.action_delete_thread).setVisible(false);
            }
        }

        if(threadType == 3 || threadType == 4) { /*Group Chat*/
            menu.findItem(R.id.action_exit_group).setVisible(false);
            menu.findItem(R.id.action_show_kast).setVisible(false);
        } else if(threadType == 1 || threadType == 2) {/*Kast*/
            menu.findItem(R.id.action_show_kast).setVisible(true);
            // For kasts, exit group shows only when the kast is not deleted, chat is still open
            // (kastChatStatus not 0), the type is 2 and the user has joined (chatUserStatus 1).
            if(isDeleted == 1) {
                menu.findItem(R.id.action_exit_group).setVisible(false);
            } else if(kastChatStatus == 0) {
                menu.findItem(R.id.action_exit_group).setVisible(false);
            } else {
                if (threadType == 2) {/*# Participated Kast*/
                    if (chatUserStatus == 1) {
                        menu.findItem(R.id.action_exit_group).setVisible(true);
                    } else {
                        menu.findItem(R.id.action_exit_group).setVisible(false);
                    }
                } else {
                    menu.findItem(R.id.action_exit_group).setVisible(false);
                }
            }
        } else if(threadType == 5 ) {/*One To One*/
            // Status 2 shows block and status 3 shows unblock, whose dialog sends a new private
            // chat request. Any other status, including the initial -1, hides both.
            if(pvChatStatus == 2 ) {
                menu.findItem(R.id.action_block_onetoone).setVisible(true);
                menu.findItem(R.id.action_unblock_onetoone).setVisible(false);
            } else if(pvChatStatus == 3) {
                menu.findItem(R.id.action_unblock_onetoone).setVisible(true);
                menu.findItem(R.id.action_block_onetoone).setVisible(false);
            } else {
                menu.findItem(R.id.action_unblock_onetoone).setVisible(false);
                menu.findItem(R.id.action_block_onetoone).setVisible(false);
            }
        }
        // Both items are hidden first and then reopened by showSubscriberType. Type 1 shows the
        // list to everyone and invite only to authors, type 2 shows both only to authors, and
        // one-to-one chats never show them. For example, showSubscriberType 1 with authorType 0
        // shows the list without invite.
        menu.findItem(R.id.menu_item_subscriber_list).setVisible(false);
        menu.findItem(R.id.menu_item_invite).setVisible(false);

        if(threadType != 5) {
            if (showSubscriberType == 1) {
                menu.findItem(R.id.menu_item_subscriber_list).setVisible(true);
                if (authorType == 1) {
                    menu.findItem(R.id.menu_item_invite).setVisible(true);
                }
            } else if (showSubscriberType == 2) {
                if (authorType == 1) {
                    menu.findItem(R.id.menu_item_subscriber_list).setVisible(true);
                    menu.findItem(R.id.menu_item_invite).setVisible(true);
                }
            }
        }
        menu.findItem(R.id.menu_item_share).setVisible(false);
    }

    /**
     * Most items hand off to a helper method or a confirmation dialog. Exit group sends the leave
     * command and then leaves the screen in one step.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                exitChat();
                break;
            case R.id.action_thread_gellary:
                openGallery();
                break;
            case R.id.action_delete_thread:
                showDeleteThreadDialog();
                break;
            case R.id.action_show_kast:
                openKastActivity();
                break;
            case R.id.action_exit_group:
                exitGroup();
                exitChat();
                break;

            case R.id.action_block_onetoone:
                AlertDialog.Builder blockBuilder = new AlertDialog.Builder(activity,R.style.MyAlertDialogStyle);
                blockBuilder.setTitle("Block User?");
                blockBuilder.setMessage("Are you sure you want to block user");
                blockBuilder.setNegativeButton("Cancel", null);
                blockBuilder.setPositiveButton("Ok", new KastChatClearDialogListener(this));
                blockBuilder.show();
                break;
            case R.id.action_unblock_onetoone:
                AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.MyAlertDialogStyle);
                builder.setTitle("Request Private Chat");
                builder.setMessage("Are you sure you want to send request ");
                builder.setNegativeButton("Cancel", null);
                builder.setPositiveButton("Ok", new PvRequestDialogListener(this));
                builder.show();
                break;
            // Channel info looks up the subscription and approval status from the local database
            // so ChannelViewActivity opens with the right state.
            case R.id.menu_item_channel_info: {
                ChannelDatabase cdb = new ChannelDatabase(AppCore.AppState);

                long channelRecord = cdb.getChannelRecordId( channelId );
                boolean isChannelSubscribed = cdb.isChannelSubscribed( channelRecord );
                int appStatus = cdb.getApprovalStatus(channelId);

                Intent channelIntent = new Intent(getApplicationContext(),ChannelViewActivity.class);
                channelIntent.putExtra("channelID",channelId);
                channelIntent.putExtra("isSubscribed",isChannelSubscribed);
                channelIntent.putExtra("approvalstatus",appStatus);
                startActivity(channelIntent);
                break;
            }
            case R.id.menu_item_subscriber_list: {
                // Passes both channelServerId and the server id looked up again from the local
                // channelId.
                long tappedChannelServerId = new ChannelDatabase(activity).getChannelServerId(channelId);
                AppCore.AppState.showSubscriberList(this, channelServerId,serverKastId,tappedChannelServerId);
                break;
            }
            case R.id.menu_item_invite:
                showInviteDialog();
                break;
            case R.id.menu_item_share:
                shareChannel();
                break;
            case R.id.menu_item_delete_media:
                showDeleteMediaDialog();
                break;
            case R.id.action_clear_chat:
                showClearChatDialog();
                break;
        }
        // The settings item is consumed here; every other item still goes to the superclass.
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Codes 103 and 105 match checkPermission and each ask for one permission, so a grant is
     * exactly one PERMISSION_GRANTED result. Code 1 comes from startRecording, which asks for
     * storage and microphone together.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions,  int[] grantResults)
    {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );

        boolean isPermitted = (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED);

        switch (requestCode) {
            case 103:
                if (isPermitted) {
                    togglePreview();
                }
                else {
                    AppCore.AppState.networkChecker.showToast("Media access permission denied.", 0);
                }
                break;

            case 105:
                if (isPermitted) {
                    openCamera();
                }
                else {
                    AppCore.AppState.networkChecker.showToast("Camera access permission denied.", 0);
                }
                break;
            // Only a toast is shown; recording does not start by itself after a grant, so the user
            // has to hold the record button again.
            case 1:
                if (grantResults.length > 0) {

                    boolean writeAccepted = grantResults[0]== PackageManager.PERMISSION_GRANTED;
                    boolean audioAccepted = grantResults[1]==PackageManager.PERMISSION_GRANTED;


                    if(writeAccepted && audioAccepted)
                        Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();
                    else{
                        Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG).show();

                    }
                }
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Deletes stored media for this channel's records with subscription status 1, 2, 3, 4, 7, 8 or
     * 9, passed as one comma-separated string. With refreshChannels (the dialog's checkbox) the
     * media of the channel's chats go too. A null list deletes no kast media.
     */
    void refreshChannelRecords()
    {
        String subscStatusList = "1,2,3,4,7,8,9";
        ArrayList<ChannelRecord> channelRecords = new ChannelDatabase(this).getChannelRecords( channelId, subscStatusList,refreshChannels );

        if(channelRecords != null){
            ChannelRecord[] records = channelRecords.toArray(new ChannelRecord[channelRecords.size()]);

            new ChannelDatabase(this).deleteChannelMedia(records);
        }
        if (refreshChannels) new ChannelDatabase(this).deleteChatMedia(channelId);
    }
    /**
     * Acts on the first selected message only, and only when its mediaDownloadStatus is 2 and a
     * media file name is stored. contentType picks the MIME type: 1 or 5 image/png, 2 video, 3
     * audio and 4 PDF.
     */
    public void shareMedia()
    {
        if(selectedMessages[0].mediaDownloadStatus==2){

            if(selectedMessages[0].mediaPath.isEmpty()){
                AppCore.AppState.networkChecker.showToast(getString(R.string.toast_kastsharemednodown),1);
                return;

            }

            Intent shareIntent;
            // shareMode "2" keeps the share inside the app through ShareActivity; otherwise the
            // system ACTION_SEND path is used.
            if(!shareMode.equals("2")){
                shareIntent = new Intent(Intent.ACTION_SEND);
            }else {
                shareIntent =  new Intent(this, ShareActivity.class);
                shareIntent.setAction(Intent.ACTION_SEND);

            }
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The file copyMediaToChatFolder writes under files/LK/Chat/<pThreadId>/, through the
            // app's FileProvider. For example, thread 12 with media "57.mp3" gives
            // .../files/LK/Chat/12/57.mp3.
            Uri fileUri = FileProvider.getUriForFile(this, "com.telbeto.edusports.fileprovider",
                    new File(getFilesDir(), "LK/Chat/" + selectedMessages[0].pThreadId + "/" + selectedMessages[0].mediaPath));

            if(selectedMessages[0].contentType == 1 || selectedMessages[0].contentType == 5){
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                shareIntent.setType("image/png");

            } else if(selectedMessages[0].contentType == 3) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                shareIntent.setType("audio/*");

            } else if(selectedMessages[0].contentType == 2) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                shareIntent.setType("video/*");

            } else if(selectedMessages[0].contentType == 4) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                shareIntent.setType("application/pdf");
            }
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Grants read access on the FileProvider URI to every app that can take the share,
            // because the chooser wraps the intent and the target app is not known in advance.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);


            }

            shareIntent = Intent.createChooser(shareIntent,"Share using");
            startActivity(shareIntent);
        }else {
            AppCore.AppState.networkChecker.showToast(getString(R.string.toast_kastsharenomed), 1);
        }

    }
    /**
     * The single checkbox starts checked, matching refreshChannels being set to true first.
     * KastChatChoiceListener tracks changes to it, and KastChatOkListener handles the
     * confirmation.
     */
    void showDeleteMediaDialog()
    {
        refreshChannels = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialogLight);
        builder.setTitle(R.string.delete_media_confirm);
        builder.setMultiChoiceItems(new String[]{getString(R.string.delete_chat_media_confirm)}, new boolean[]{true}, new KastChatChoiceListener(this));
        builder.setPositiveButton( getString(R.string.delete), new KastChatOkListener(this) );
        builder.setNegativeButton( getString(R.string.cancel), new KastChatDismissListener(this));

        builder.create().show();
    }

    /**
     * Does nothing while offline; InviteDialog receives the channel's server id.
     */
    void showInviteDialog()
    {
        if( !AppCore.AppState.networkChecker.isConnected() ) return;
        InviteDialog gallery = new InviteDialog(this, channelServerId);
        gallery.show();
    }

    /**
     * Only one-to-one threads send delivery receipts. For each unacknowledged message it sends a
     * type 35 command with status 2 and the message UID, then sets the local delivery status to 4.
     * The command id is the UID plus "_2", so "123_dev" is sent as "123_dev_2".
     */
    public void markMessagesDelivered(){
        if(threadType != 5){
            return;
        }
        Cursor cr=new ChannelDatabase(activity).getUnacknowledgedMessages(pThreadId);

        if (cr.moveToFirst()){
            do{
                String message_fromdid=cr.getString(cr.getColumnIndex("MsgFromDID"));

                String uid=cr.getString(cr.getColumnIndex("MessageUID"));
                long _id=cr.getLong(cr.getColumnIndex("_id"));



                String body = "<lkkast><mtype>" + 35 + "</mtype>"
                        + "<cmdid>" + message_fromdid + "</cmdid>"
                        + "<status>" + "2" + "</status>"
                        + "<cmuid>" + uid + "</cmuid>"
                        + "</lkkast>";

                AppCore.AppState.networkChecker.sendIq(body, 35, uid + "_2", true, "");

                new ChannelDatabase(activity).setMessageDeliveryStatus(_id, 4);
                cr.moveToNext();
            }while (!cr.isAfterLast());



        }
        cr.close();
    }
    /**
     * Refills the shared messages list from the thread's rows in cursor order. firstUnreadPosition
     * is only written while it is still 0, so its value survives later reloads.
     */
    public void loadMessages(){

        messages.clear();
        Cursor cr=new ChannelDatabase(this).getThreadMessages(pThreadId);
        if (cr.getCount() >= 1){

            cr.moveToFirst();
            do{
                ChatMessage msg=new ChatMessage(cr.getInt(cr.getColumnIndex("_id")),
                        cr.getLong(cr.getColumnIndex("PThreadID")),
                        cr.getInt(cr.getColumnIndex("MessageContentType")),
                        cr.getString(cr.getColumnIndex("MessageContent")),
                        cr.getString(cr.getColumnIndex("MessageReplyFrom")),
                        cr.getString(cr.getColumnIndex("MessageReplyText")),
                        cr.getString(cr.getColumnIndex("MessageReplyId")),
                        cr.getInt(cr.getColumnIndex("MessageTextType")),
                        cr.getInt(cr.getColumnIndex("ReplyMediaDownloadStatus")),
                        cr.getString(cr.getColumnIndex("MsgFromName")),
                        cr.getString(cr.getColumnIndex("MsgFromNo")),
                        cr.getString(cr.getColumnIndex("MsgFromPhoto")),
                        cr.getString(cr.getColumnIndex("CreatedDate")),
                        cr.getString(cr.getColumnIndex("ReceivedDate")),
                        cr.getString(cr.getColumnIndex("MediaPath")),
                        cr.getInt(cr.getColumnIndex("FromUserType")),
                        cr.getInt(cr.getColumnIndex("IsRead")),
                        cr.getString(cr.getColumnIndex("MessageUID")),
                        cr.getInt(cr.getColumnIndex("MessageDelveryStatus")),
                        cr.getInt(cr.getColumnIndex("IsMyMsg")),
                        cr.getInt(cr.getColumnIndex("SysMsgType")),
                        cr.getInt(cr.getColumnIndex("MediaDLStatus")),
                        cr.getInt(cr.getColumnIndex("IsPreviewMedia")),
                        cr.getInt(cr.getColumnIndex("MediaSize")),
                        cr.getInt(cr.getColumnIndex("MediaStreamingType")),
                        cr.getInt(cr.getColumnIndex("ThreadType")),
                        cr.getInt(cr.getColumnIndex("MediaUploadStatus")),
                        cr.getString(cr.getColumnIndex("MediaURL")),
                        cr.getLong(cr.getColumnIndex("MediaDuration")),
                        cr.getString(cr.getColumnIndex("MsgFromDID")),
                        cr.getInt(cr.getColumnIndex("ChatDeleteType")),
                        cr.getString(cr.getColumnIndex("ChatDeleteBy")),
                        cr.getString(cr.getColumnIndex("ShareLocationLatitude")),
                        cr.getString(cr.getColumnIndex("ShareLocationLongitude")));

                messages.add(msg);
                // The first row that came from someone else and is still unread sets
                // firstUnreadPosition to its cursor index.
                if(msg.isMyMessage==0&&msg.isRead==0&&firstUnreadPosition==0){
                    firstUnreadPosition = cr.getPosition();
                }

                cr.moveToNext();
            }while (!cr.isAfterLast());


        }
        cr.close();


    }
    /**
     * Binds the icon typeface and the click listeners, then wires the hold-to-record button and
     * runs the setup method for threadType. icoMoonTypeface must be loaded before this runs.
     */
    public void setupViews (){

        ((Button) findViewById(R.id.chat_media)).setTypeface(icoMoonTypeface);
        ((Button) findViewById(R.id.a_kast_Chat_del_icon)).setTypeface(icoMoonTypeface);
        ((Button) findViewById(R.id.a_kast_Chat_share_icon)).setTypeface(icoMoonTypeface);
        ((Button) findViewById(R.id.a_kast_Chat_copy_icon)).setTypeface(icoMoonTypeface);
        ((Button) findViewById(R.id.newc_showdocbtn)).setTypeface(icoMoonTypeface);
        ((Button) findViewById(R.id.newc_showimagebtn)).setTypeface(icoMoonTypeface);
        ((Button) findViewById(R.id.newc_showaudiobtn)).setTypeface(icoMoonTypeface);
        ((Button) findViewById(R.id.newc_showvideobtn)).setTypeface(icoMoonTypeface);
        ((Button) findViewById(R.id.newc_showcamerabtn)).setTypeface(icoMoonTypeface);
        ((Button) findViewById(R.id.newc_showlocbtn)).setTypeface(icoMoonTypeface);
        ((Button) findViewById(R.id.record_audio)).setTypeface(icoMoonTypeface);

        EditText message_edittext = (EditText) findViewById(R.id.chat_msg);

        message_edittext.setOnClickListener(new MessageInputClickListener(this));

        message_edittext.addTextChangedListener(editTextWatcher);

        findViewById(R.id.newc_showdocbtn).setOnClickListener(new DocButtonListener(this));
        findViewById(R.id.newc_showimagebtn).setOnClickListener(new ImageButtonListener(this));
        findViewById(R.id.newc_showvideobtn).setOnClickListener(new VideoButtonListener(this));
        findViewById(R.id.newc_showaudiobtn).setOnClickListener(new AudioButtonListener(this));
        findViewById(R.id.newc_showcamerabtn).setOnClickListener(new CameraClickListener(this));
        findViewById(R.id.newc_showlocbtn).setOnClickListener(new LocationButtonListener(this));
        recordChronometer = (Chronometer) findViewById(R.id.chronometer_chat);

        recordChronometer.setOnChronometerTickListener(new ChronometerTickListener(this));

        // Starts the recorder panel in its hidden state. During onCreate the panel is not measured
        // yet, so its height is 0 and the slide covers no distance.
        hideAudioRecorder();

        // A press schedules RecordHoldTask to run after 500 ms on the Timer thread. Releasing
        // earlier cancels it and shows the hint popup, and releasing after recordLocked was set
        // stops the recording. Returning false leaves the event to the view's other handlers.
        findViewById(R.id.record_audio).setOnTouchListener((v, event) -> {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    recordTimer = new Timer();
                    recordTimer.schedule(new RecordHoldTask(this), 500 );
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (recordTimer != null) {
                        recordTimer.cancel();
                    }
                    if (recordLocked) {
                        stopRecording();
                    } else {
                        showPopup(v);
                    }
                    recordLocked = false;
                    break;
            }
            return false;
        });

        // Cancel discards the recording without sending.
        findViewById(R.id.audio_editor_cancel).setOnClickListener(view -> {
            resetAudioRecorder(false);
        });

        // Send goes ahead only if checkFileSize accepts the file, which shows a toast itself when
        // it refuses.
        findViewById(R.id.audio_editor_send).setOnClickListener(view -> {
            if (checkFileSize()) {

                sendMedia();
            }

        });

        // Values 1 and 2 take the kast setup, 3 and 4 the group setup, and every other value, 5
        // included, the one-to-one setup.
        switch (threadType) {
            case 1:
            case 2:
                setupKastChat();
                break;

            case 3:
            case 4:
                setupGroupChat();
                break;

            default:
                setupOneToOneChat();
                break;
        }

        if(AppCore.AppState.networkChecker.chatTypeMessageEnabled==1){
            findViewById(R.id.chat_type_msg).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.chat_type_msg).setVisibility(View.GONE);

        }
    }
    /**
     * Without a thread row the channel row (found by local channelId) supplies the same columns,
     * and threadId is "". Groups have no kast, so the kast fields are fixed to joined, open and
     * not deleted.
     */
    public void setupGroupChat(){
        Cursor isKastDeleted;
        if(pThreadId == 0) {
            isKastDeleted = new ChannelDatabase(this).getChannelByLocalId(channelId);
            isKastDeleted.moveToFirst();

            threadId = "";
        } else {
            isKastDeleted = new ChannelDatabase(this).getChannelThread(pThreadId);
            isKastDeleted.moveToFirst();

            threadId = isKastDeleted.getString(isKastDeleted.getColumnIndex("ThreadID"));
        }

        setCurrentThreadId(threadId);

        chatUserStatus = 1;
        serverKastId = 0;
        kastChatStatus = 1;
        isDeleted = 0;
        channelServerId = isKastDeleted.getLong(isKastDeleted.getColumnIndex("ChannelServerID"));

        int approvalStatus = isKastDeleted.getInt(isKastDeleted.getColumnIndexOrThrow("SubscApprovalStatus"));
        // An unapproved subscription hides the footer. For type 4 the block at the end sets the
        // footer again and decides last.
        if(approvalStatus != 1) { // Not yet approved
            findViewById(R.id.chatbody_footer).setVisibility(View.GONE);
        }

        showSubscriberType = isKastDeleted.getInt(isKastDeleted.getColumnIndex("ShowSubscriberType"));
        authorType = isKastDeleted.getInt(isKastDeleted.getColumnIndex("AuthorType"));
        adminCanOnlyChat= isKastDeleted.getInt(isKastDeleted.getColumnIndex("AdminCanOnlyChat"));

        isKastDeleted.close();

        if(threadType == 4) {
            ((IconTextView) findViewById(R.id.chat_type_msg)).setText(
                    "{fa-users}   "+getString(R.string.chatmsgpu)
            );
            findViewById(R.id.a_kast_chat_join_btn).setVisibility(View.GONE);
        } else {
            ((IconTextView) findViewById(R.id.chat_type_msg)).setText(
                    "{fa-lock}   "+getString(R.string.chatmsgpr)
            );
            findViewById(R.id.a_kast_chat_join_btn).setVisibility(View.GONE);
        }

        // Type 4 footer rules: the footer is hidden and the admin-only label shown only when
        // authorType is 0 and adminCanOnlyChat is 1. The other three 0 and 1 combinations show the
        // footer and hide the label.
        if(threadType == 4){
            if(authorType==1&&adminCanOnlyChat==0){

                findViewById(R.id.chatbody_footer).setVisibility(View.VISIBLE);
                findViewById(R.id.only_admin_label).setVisibility(View.GONE);
            }else if(authorType==0 && adminCanOnlyChat==1){
                findViewById(R.id.chatbody_footer).setVisibility(View.GONE);
                findViewById(R.id.only_admin_label).setVisibility(View.VISIBLE);
            }else if(authorType==1&&adminCanOnlyChat==1){

                findViewById(R.id.chatbody_footer).setVisibility(View.VISIBLE);
                findViewById(R.id.only_admin_label).setVisibility(View.GONE);
            }else if(authorType==0&&adminCanOnlyChat==0){

                findViewById(R.id.chatbody_footer).setVisibility(View.VISIBLE);
                findViewById(R.id.only_admin_label).setVisibility(View.GONE);
            }
        }
    }
    /**
     * Reads the kast row, or the kast thread row once a thread exists, then checks in order: a
     * deleted kast, an expired chat (kastChatStatus 0), a type 2 public kast, and otherwise a
     * private one. The first two show a red notice and hide the footer.
     */
    public void setupKastChat(){
        Cursor isKastDeleted;
        if(pThreadId == 0) {
            isKastDeleted = new ChannelDatabase(this).getKast(kastId);
            isKastDeleted.moveToFirst();

            threadId = "";
        } else {
            isKastDeleted = new ChannelDatabase(this).getKastThread(pThreadId);
            isKastDeleted.moveToFirst();

            threadId = isKastDeleted.getString(isKastDeleted.getColumnIndex("ThreadID"));
        }
        setCurrentThreadId(threadId);

        chatUserStatus = isKastDeleted.getInt(isKastDeleted.getColumnIndex("KastChatUserStatus"));
        serverKastId = isKastDeleted.getInt(isKastDeleted.getColumnIndex("KastServerID"));
        kastChatStatus = isKastDeleted.getInt(isKastDeleted.getColumnIndex("KastChatStatus"));
        isDeleted = isKastDeleted.getInt(isKastDeleted.getColumnIndex("IsDeleted"));
        channelServerId = isKastDeleted.getLong(isKastDeleted.getColumnIndex("KastsChannelServerID"));

        authorType = isKastDeleted.getInt(isKastDeleted.getColumnIndex("AuthorType"));
        showSubscriberType = isKastDeleted.getInt(isKastDeleted.getColumnIndex("ShowSubscriberType"));
        isKastDeleted.close();

        if(isDeleted == 1) {
            findViewById(R.id.a_kast_chat_join_btn).setVisibility(View.GONE);
            ((IconTextView) findViewById(R.id.chat_type_msg)).setText(
                    getString(R.string.chatexpondel));
            ((IconTextView) findViewById(R.id.chat_type_msg)).setTextColor(Color.RED);
            findViewById(R.id.chatbody_footer).setVisibility(View.GONE);

        } else if(kastChatStatus == 0) {
            findViewById(R.id.a_kast_chat_join_btn).setVisibility(View.GONE);
            ((IconTextView) findViewById(R.id.chat_type_msg)).setText(
                    getString(R.string.chatexp)
            );
            ((IconTextView) findViewById(R.id.chat_type_msg)).setTextColor(Color.RED);
            findViewById(R.id.chatbody_footer).setVisibility(View.GONE);
        } else if(threadType == 2) {
            ((IconTextView) findViewById(R.id.chat_type_msg)).setText(
                    "{fa-users}   "+getString(R.string.chatmsgpu)
            );
            // In a public kast, someone who has not joined sees the join button instead of the
            // footer.
            if(chatUserStatus == 1) {
                findViewById(R.id.a_kast_chat_join_btn).setVisibility(View.GONE);
            } else {
                findViewById(R.id.a_kast_chat_join_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.chatbody_footer).setVisibility(View.GONE);
            }
        } else {
            ((IconTextView) findViewById(R.id.chat_type_msg)).setText(
                    "{fa-lock}   "+getString(R.string.chatmsgpr)
            );
            findViewById(R.id.a_kast_chat_join_btn).setVisibility(View.GONE);
        }
    }
    /**
     * With no thread row nothing is read: threadId is "" and pvChatStatus stays -1. The
     * auto-approve string resource, when it is "1", forces status 2 instead of reading the stored
     * status.
     */
    public void setupOneToOneChat(){
        if(pThreadId == 0) {
            threadId = "";
        } else {
            Cursor isKastDeleted = new ChannelDatabase(this).getOneToOneThread(pThreadId);
            isKastDeleted.moveToFirst();

            threadId = isKastDeleted.getString(isKastDeleted.getColumnIndex("ThreadID"));

            if (getResources().getString(R.string.auto_approve_pvchat_request).equals("1")) {
                pvChatStatus = 2;
            } else {
                pvChatStatus = isKastDeleted.getInt(isKastDeleted.getColumnIndex("ChatThreadOneToOneStatus"));
            }

            String phoneNumber = isKastDeleted.getString(isKastDeleted.getColumnIndex("ThreadCreatorNo"));

            // Numbers are masked except for the first 4 and last 2 characters, so "+911234567890"
            // becomes "+911XXXXXXX90". The class also replaces lower-case letters. A number shorter
            // than 6 characters is shown as stored. "+0" skips masking and every status branch.
            if (!phoneNumber.equals("+0")) {
                String convertedPhone = phoneNumber;
                if (phoneNumber.length() >= 6) {
                    convertedPhone = phoneNumber.substring(4, phoneNumber.length() - 2).replaceAll("[[a-z][0-9]]", "X");
                    convertedPhone = phoneNumber.substring(0, 4) + convertedPhone + phoneNumber.substring(phoneNumber.length() - 2, phoneNumber.length());
                }
                // Status 1 shows the full number, hides the footer and shows the accept dialog
                // with the creator's details. Status 2 shows the full number and the footer.
                // Statuses 0 and 3 show the masked number, and 3 also hides the footer.
                switch (pvChatStatus) {
                    case 0:
                        setToolbarSubtitle(convertedPhone);
                        break;
                    case 1:
                        setToolbarSubtitle(phoneNumber);
                        findViewById(R.id.chatbody_footer).setVisibility(View.GONE);
                        findViewById(R.id.accept_pv_chatdlg).setVisibility(View.VISIBLE);
                        showCreatorInfo();
                        break;
                    case 2:
                        setToolbarSubtitle(phoneNumber);
                        findViewById(R.id.chatbody_footer).setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        setToolbarSubtitle(convertedPhone);
                        findViewById(R.id.chatbody_footer).setVisibility(View.GONE);

                        break;
                }
            }

            isKastDeleted.close();
        }



        setCurrentThreadId(threadId);
        ((IconTextView) findViewById(R.id.chat_type_msg)).setText(
                "{fa-lock}   "+getString(R.string.chatmsgonetoone)
        );

        findViewById(R.id.a_kast_chat_join_btn).setVisibility(View.GONE);
        // One-to-one chats have no kast or channel, so these ids are zeroed for the commands and
        // action records that read them.
        serverKastId = 0;
        isDeleted = 0;
        channelServerId = 0;
    }
    /**
     * The header is reset first so the selection icons go away. The send itself is posted to the
     * main thread's queue and runs after this click returns. The class posted here is the one in
     * this package, not the imported utils ChatMessageSender that sendMedia uses.
     */
    public void sendChatMessage(String msgStr,String replyId,String replyFrom,String replyText,int replyType){
        resetChatHeader();
        Handler mHandler = new Handler();
        mHandler.post(new com.telbeto.edusports.activities.ChatMessageSender(this,msgStr,replyId,replyFrom,replyText,replyType));
        hidePreview();
    }
    /**
     * Sends the recorded voice note: it creates the thread if needed, inserts a message row,
     * copies the file in under the row id, stores the name and size, rebuilds the row as a
     * ChatMessage and hands it to ChatMessageSender. resetAudioRecorder(true) then re-reads
     * threadId and reloads the list.
     */
    public void sendMedia(){
        findViewById(R.id.bg_progress).setVisibility(View.VISIBLE);
        if(pThreadId == 0) {
            pThreadId = new ChannelDatabase(activity).createThread(kastId, channelId, oneToOneDestDid,threadType);
        }

        long createdAt = System.currentTimeMillis();
        // The message GUID is the creation time in milliseconds joined to the device id, for
        // example "5000_dev1".
        String messageGUID = createdAt + "_" + AppCore.AppState.networkChecker.deviceId;
        newMessageId = new ChannelDatabase(activity).insertMessage( pThreadId, "", 3, 2, 0, messageGUID,0, "","" , replyFrom, replyText, replyId,replyType,"","");

        File file = new File(audioFilePath);
        // File.length returns 0 when the file is missing, so the stored size is 0 in that case.
        mediaFileSize = file.length();
        // The extension is whatever follows the last dot: "audio-5000.mp3" gives "mp3", so message
        // id 57 is stored as "57.mp3", the same name shareMedia later builds its path from.
        String[] fname=file.getName().split("\\.");
        fileExtension= fname[fname.length-1];
        copyMediaToChatFolder(Long.toString(newMessageId)+"."+fileExtension,pThreadId);

        new ChannelDatabase(activity).updateMessageMedia(newMessageId+"."+fileExtension,mediaFileSize,newMessageId);

        Cursor msgcursor=new ChannelDatabase(activity).getMessage(newMessageId);
        msgcursor.moveToFirst();

        final ChatMessage message=new ChatMessage(msgcursor.getInt(msgcursor.getColumnIndex("_id")),
                msgcursor.getLong(msgcursor.getColumnIndex("PThreadID")),
                msgcursor.getInt(msgcursor.getColumnIndex("MessageContentType")),
                msgcursor.getString(msgcursor.getColumnIndex("MessageContent")),
                msgcursor.getString(msgcursor.getColumnIndex("MessageReplyFrom")),
                msgcursor.getString(msgcursor.getColumnIndex("MessageReplyText")),
                msgcursor.getString(msgcursor.getColumnIndex("MessageReplyId")),
                msgcursor.getInt(msgcursor.getColumnIndex("MessageTextType")),
                msgcursor.getInt(msgcursor.getColumnIndex("ReplyMediaDownloadStatus")),
                msgcursor.getString(msgcursor.getColumnIndex("MsgFromName")),
                msgcursor.getString(msgcursor.getColumnIndex("MsgFromNo")),
                msgcursor.getString(msgcursor.getColumnIndex("MsgFromPhoto")),
                msgcursor.getString(msgcursor.getColumnIndex("CreatedDate")),
                msgcursor.getString(msgcursor.getColumnIndex("ReceivedDate")),
                msgcursor.getString(msgcursor.getColumnIndex("MediaPath")),
                msgcursor.getInt(msgcursor.getColumnIndex("FromUserType")),
                msgcursor.getInt(msgcursor.getColumnIndex("IsRead")),
                msgcursor.getString(msgcursor.getColumnIndex("MessageUID")),
                msgcursor.getInt(msgcursor.getColumnIndex("MessageDelveryStatus")),
                msgcursor.getInt(msgcursor.getColumnIndex("IsMyMsg")),
                msgcursor.getInt(msgcursor.getColumnIndex("SysMsgType")),
                msgcursor.getInt(msgcursor.getColumnIndex("MediaDLStatus")),
                msgcursor.getInt(msgcursor.getColumnIndex("IsPreviewMedia")),
                msgcursor.getInt(msgcursor.getColumnIndex("MediaSize")),
                msgcursor.getInt(msgcursor.getColumnIndex("MediaStreamingType")),
                msgcursor.getInt(msgcursor.getColumnIndex("ThreadType")),
                msgcursor.getInt(msgcursor.getColumnIndex("MediaUploadStatus")),
                msgcursor.getString(msgcursor.getColumnIndex("MediaURL")),
                msgcursor.getLong(msgcursor.getColumnIndex("MediaDuration")),
                msgcursor.getString(msgcursor.getColumnIndex("MsgFromDID")),
                msgcursor.getInt(msgcursor.getColumnIndex("ChatDeleteType")),
                msgcursor.getString(msgcursor.getColumnIndex("ChatDeleteBy")),
                msgcursor.getString(msgcursor.getColumnIndex("ShareLocationLatitude")),
                msgcursor.getString(msgcursor.getColumnIndex("ShareLocationLongitude")));

        msgcursor.close();

        new ChatMessageSender(activity).sendMedia(message,(AudioPlayer2) null);

        // Stops and releases the preview player so its file is not being played while the recorder
        // state is cleared.
        if(AudioPlayer2.activePlayer!=null){
            AudioPlayer2.playerController.stop();

            AudioPlayer2.resetViews();
            AudioPlayer2.releasePlayer();


        }

        resetAudioRecorder(true);
    }
    /**
     * Selection is always cleared. With reload true the ListView, adapter and list listeners are
     * created anew; with false only the messages list is refilled and the existing adapter and
     * listeners are kept.
     */
    public void setupMessageList(boolean reload){



        selectedMessages = null;
        if(messageAdapter != null) {
            messageAdapter.clearSelection();
        }

        loadMessages();
        if(reload) {
            msglist = (ListView) findViewById(R.id.chat_msglist);
            msglist.setEmptyView(findViewById(android.R.id.empty));
            messageAdapter = new MessageListAdapter(this, messages);
            messageAdapter.chatActivity = this;
            msglist.setAdapter(messageAdapter);
            msglist.setOnItemClickListener(new ChatItemClickListener(this));
            msglist.setLongClickable(true);
            msglist.setOnItemLongClickListener(new ChatItemLongClickListener(this));
            msglist.setOnScrollListener(new KastChatScrollListener(this));
        }
    }
    public void setupDeleteButton(){
        ViewUtils.setTouchFeedback( findViewById(R.id.a_kast_Chat_del_icon) );
        findViewById(R.id.a_kast_Chat_del_icon).setOnClickListener(new MessageOptionsClickListener(this));
    }

    public void setupShareButton(){
        ViewUtils.setTouchFeedback( findViewById(R.id.a_kast_Chat_share_icon) );
        findViewById(R.id.a_kast_Chat_share_icon).setOnClickListener(new ShareClickListener(this));
    }
    public void setupCopyButton(){
        ViewUtils.setTouchFeedback( findViewById(R.id.a_kast_Chat_copy_icon) );
        findViewById(R.id.a_kast_Chat_copy_icon).setOnClickListener(new KastChatCopyClickListener(this));
    }
    public void setupChatMediaButton(){

        findViewById(R.id.chat_media).setOnClickListener(new KastChatAttachClickListener(this));
    }
    /**
     * Does nothing while offline. Without a thread one is created first (channel id 0) so the
     * leave command has a threadId. The user's kast status is set to 0 locally before the type 25
     * command is sent, and cmbc is 1 when the thread is for all tiers.
     */
    public void exitGroup()
    {
        if( !AppCore.AppState.networkChecker.isConnected() ) return;

        if(pThreadId == 0) {
            pThreadId = new ChannelDatabase(activity).createThread(kastId, 0, oneToOneDestDid,threadType);

            Cursor threadCursor = new ChannelDatabase(activity).getThread(pThreadId);
            threadCursor.moveToFirst();
            threadId = threadCursor.getString(threadCursor.getColumnIndex("ThreadID"));
            threadCursor.close();
            setCurrentThreadId(threadId);
        }

        String cmdt= AppCore.AppState.networkChecker.getCurrentDateTime();
        String uid = System.currentTimeMillis() + "_" + AppCore.AppState.networkChecker.deviceId;
        int isForAllTiers = 0;
        if (new ChannelDatabase(activity).isThreadForAllTiers( pThreadId )) {
            isForAllTiers = 1;
        }

        new ChannelDatabase(activity).setKastChatUserStatus(kastId, 0);
        String body = "<lkkast><mtype>" + 25 + "</mtype>"
                + "<deviceid>" + AppCore.AppState.networkChecker.deviceId + "</deviceid>"
                + "<kastid>" + serverKastId + "</kastid>"
                + "<ctid>" + threadId + "</ctid>"
                + "<ct>" + threadType + "</ct>"
                + "<cmdt>" + cmdt + "</cmdt>"
                + "<status>" + 0 + "</status>"
                + "<cmuid>" + uid + "</cmuid>"
                + "<cmbc>" + isForAllTiers + "</cmbc>"
                + "</lkkast>";
        AppCore.AppState.networkChecker.sendIq( body, 25, uid, true, threadId );

        findViewById(R.id.chatbody_footer).setVisibility(View.GONE);
        findViewById(R.id.a_kast_chat_join_btn).setVisibility(View.VISIBLE);
        // The menu is assumed to exist, which holds when this runs from the options item.
        menu.findItem(R.id.action_exit_group).setVisible(false);
    }

    public void setupReplyButton(){
        ((Button) findViewById(R.id.a_kast_Chat_reply_icon)).setTypeface(icoMoonTypeface);
        ViewUtils.setTouchFeedback( findViewById(R.id.a_kast_Chat_reply_icon) );
        findViewById(R.id.a_kast_Chat_reply_icon).setOnClickListener(new ReplyViewClickListener(this));
    }
    /**
     * KastChatDeleteDialogListener runs the clearing when the user confirms.
     */
    public void showClearChatDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        builder.setTitle("Clear chat history ?");
        builder.setMessage("Are you sure you want to Clear chat history ");
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Ok", new KastChatDeleteDialogListener(this));
        builder.show();
    }


    /** A blocked chat keeps its messages but takes no new text. */
    void setReadOnly(boolean readOnly) {
        findViewById(R.id.chat_msg).setEnabled(!readOnly);
    }

    public void setupJoinButton()
    {
        findViewById(R.id.a_kast_chat_join_btn).setOnClickListener(new KastChatJoinListener(this));

    }
    public void setupSendButton(){
        ((Button) findViewById(R.id.chat_msg_send)).setTypeface(icoMoonTypeface);
        findViewById(R.id.chat_msg_send).setOnClickListener(new SendClickListener(this));
    }
    /**
     * While messages are selected, leaving only clears the selection. Otherwise it returns result
     * code 26. When opened from a notification, it first starts the home screen
     * (GalleryHomeActivity when homeType is 8) on the SubscribedChannel fragment, so the user does
     * not drop out of the app.
     */
    public void exitChat(){
        if(selectedMessages != null && selectedMessages.length != 0){
            resetChatHeader();
            if(messageAdapter != null)
                messageAdapter.notifyDataSetChanged();
        }else{
            Intent intent = new Intent();
            setResult(26,intent);
            boolean isComingFromNotification = getIntent().hasExtra("requestFrom") && getIntent().getStringExtra("requestFrom").equalsIgnoreCase("Notification");
            if(isComingFromNotification) {
                Intent newintent;
                if(AppSettings.homeType != 8)
                    newintent = new Intent(this,HomeActivity.class);
                else
                    newintent = new Intent(this, GalleryHomeActivity.class);
                newintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                newintent.putExtra("FragmentToPlace","SubscribedChannel");

                startActivity(newintent);
            }

            // Last-seen is written here and again in onDestroy.
            updateThreadState();
            finish();
            overridePendingTransition(0, 0);
        }
    }
    /**
     * Undoes the selection state: puts back the title and subtitle and hides the share, copy,
     * delete and reply icons.
     */
    public void resetChatHeader(){
        setToolbarSubtitle(titleSub);
        ((TextView) findViewById(R.id.a_kast_Chat_toolbar_title)).setText(title);
        findViewById(R.id.a_kast_Chat_share_icon).setVisibility(View.GONE);
        findViewById(R.id.a_kast_Chat_copy_icon).setVisibility(View.GONE);
        findViewById(R.id.a_kast_Chat_del_icon).setVisibility(View.GONE);
        findViewById(R.id.a_kast_Chat_reply_icon).setVisibility(View.GONE);
        selectedMessages = null;
        if(messageAdapter != null) {
            messageAdapter.clearSelection();
        }
    }
    /**
     * Writes the thread's last-seen time and asks the application to refresh its chat list, so
     * unread counts elsewhere reflect this visit.
     */
    public void updateThreadState(){

        new ChannelDatabase(this).updateThreadLastSeen(Long.valueOf(pThreadId),kastId,channelId);
        ((LKApp)this.getApplicationContext()).refreshChatList();
    }

    public void hidePreview() {
        if (previewPopup != null && previewPopup.isShowing) {
            previewPopup.hide();
        }
    }

    /**
     * The popup is created on first use, anchored on the kast_chat_pview view, and reused after
     * that. onRequestPermissionsResult calls this once media access is granted.
     */
    final void togglePreview() {
        if (previewPopup == null) {
            previewPopup = new ChatPreviewPopup(activity, findViewById(R.id.kast_chat_pview));
        }
        if (previewPopup.isShowing) {
            previewPopup.hide();
        } else {
            previewPopup.show();
        }
    }

    private void updateNetworkError()
    {
        if( !AppCore.AppState.networkChecker.isNetworkAvailable() ) {
            findViewById(R.id.networkError).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.networkError).setVisibility(View.GONE);
        }
    }

    /**
     * Asks the server to delete the first selected message. The thread is re-read for its creator
     * DID and id. The delete type (cdt) is 3 for authors and in one-to-one chats and 2 otherwise,
     * and the sender's DID and message UID identify the target. The UID doubles as the command id.
     */
    void sendDeleteMessage()
    {
        Cursor threadCursor = new ChannelDatabase(activity).getThread(pThreadId);
        threadCursor.moveToFirst();
        String threadCreaterDid = threadCursor.getString(threadCursor.getColumnIndex("ThreadCreatorDID"));
        threadId = threadCursor.getString(threadCursor.getColumnIndex("ThreadID"));
        threadCursor.close();

        int cmdType = 2;
        if(authorType == 1 || threadType == 5) {
            cmdType = 3;
        }

        String remoteUserNo = selectedMessages[0].fromDid;

        String body = "<lkkast><mtype>" + 82 + "</mtype>"
                + "<deviceid>" + AppCore.AppState.networkChecker.deviceId + "</deviceid>"
                + "<kastid>" + serverKastId + "</kastid>"
                + "<channelid>" + channelServerId + "</channelid>"
                + "<cmtdid>" + threadCreaterDid + "</cmtdid>"
                + "<cmdid>" + remoteUserNo + "</cmdid>"
                + "<cdt>" + cmdType + "</cdt>"
                + "<ctt>" + threadType + "</ctt>"
                + "<cmuid>" + selectedMessages[0].messageUid + "</cmuid>"
                + "</lkkast>";
        AppCore.AppState.networkChecker.sendIq( body, 82, selectedMessages[0].messageUid, true, threadId );


        resetChatHeader();
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * With nothing selected it returns at once. Otherwise a progress dialog the user cannot cancel
     * is shown, and DeleteMessagesTask runs on a new background thread and receives that dialog.
     */
    void deleteSelectedMessages()
    {
        if (selectedMessages == null) {
            return;
        }
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Deleting...");
        dialog.show();
        new Thread(new DeleteMessagesTask(this, dialog)).start();
    }

    public  void showDeleteThreadDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        builder.setTitle("Delete Thread?");
        builder.setMessage("Are you sure you want to delete ");
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Ok", new KastChatDeleteConfirmListener(this));
        builder.show();
    }

    /**
     * The parameter is the tapped message, whose sender's DID is used to find an existing
     * one-to-one thread. With none, pthreadid stays 0 and the new screen starts without a thread.
     * The number is masked unless the stored status is 2; for example, "+441234567" becomes
     * "+441XXXX67".
     */
    public void openOneToOneChat(ChatMessage date) {
        long phoneNo_id = 0;
        int isPvChatApproved = 0;
        Cursor threadCursor=new ChannelDatabase(this).getOneToOneThreadByDid(date.fromDid);

        if (threadCursor.getCount() != 0) {
            threadCursor.moveToFirst();
            isPvChatApproved = threadCursor.getInt(threadCursor.getColumnIndex("ChatThreadOneToOneStatus"));
            phoneNo_id = threadCursor.getLong(threadCursor.getColumnIndex("_id"));

        }
        threadCursor.close();

        new ChannelDatabase(this).saveContact(date.fromDid,date.fromName,date.fromNumber,date.fromPhoto);

        Intent intent = new Intent( this.getApplicationContext(), KastChatActivity.class );
        intent.putExtra("pthreadid", phoneNo_id);
        intent.putExtra("kastid", 0);
        intent.putExtra("title", date.fromName);
        intent.putExtra("channelid", 0);
        intent.putExtra("onetoonedestdid", date.fromDid);
        if (isPvChatApproved != 2 && date.fromNumber.length() >= 6) {
            String convertedPhone = date.fromNumber.substring(4, date.fromNumber.length() - 2).replaceAll("[[a-z][0-9]]", "X");
            convertedPhone = date.fromNumber.substring(0, 4) + convertedPhone + date.fromNumber.substring(date.fromNumber.length() - 2, date.fromNumber.length());
            intent.putExtra("titlesub", convertedPhone);
        } else {
            intent.putExtra("titlesub", date.fromNumber);
        }
        intent.putExtra("threadtype", 5);
        startActivity( intent );
    }

    /**
     * Fills the accept-request panel from the one-to-one thread row. A photo URL loads through
     * Glide with disk caching off and the PhotoRequestListener transformation; without one the
     * icon placeholder shows. The block and accept buttons get their listeners here.
     */
    public void showCreatorInfo() {
        Cursor threadCursor = new ChannelDatabase(this).getOneToOneThread(pThreadId);
        threadCursor.moveToFirst();
        String phoneNumber = threadCursor.getString(threadCursor.getColumnIndex("ThreadCreatorNo"));
        String photoURL = threadCursor.getString(threadCursor.getColumnIndex("ThreadPhotoURL"));
        if (!photoURL.isEmpty()) {
            findViewById(R.id.cp_creatorPhotoleft).setVisibility(View.VISIBLE);

            com.bumptech.glide.DrawableRequestBuilder<String> thumbnailRequest = ImageLoader
                    .with( this ).manager()
                    .load( threadCursor.getString(threadCursor.getColumnIndex("ThreadPhotoURL")) );

            thumbnailRequest.diskCacheStrategy( com.bumptech.glide.load.engine.DiskCacheStrategy.NONE );
            thumbnailRequest.skipMemoryCache( false );
            thumbnailRequest.transform( new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{ new PhotoRequestListener(this) } );
            thumbnailRequest.into( (ImageView) findViewById(R.id.cp_creatorPhotoleft) );
        } else {
            findViewById(R.id.cp_creatorPhoto_faleft).setVisibility(View.VISIBLE);
        }
        String textName = threadCursor.getString(threadCursor.getColumnIndex("ThreadCreatorName"));
        ((TextView) findViewById(R.id.cp_creatorName)).setText(textName);
        ((TextView) findViewById(R.id.cp_creatorPhoneNo)).setText(phoneNumber);
        findViewById(R.id.pvchat_block).setOnClickListener(new PvBlockListener(this));
        findViewById(R.id.pvchat_accept).setOnClickListener(new AcceptChatClickListener(this));
        threadCursor.close();

    }
    /**
     * Stores the new status locally, inserts a system message (SysMsgType 3) in the thread, sends
     * a type 34 command and then re-reads the thread so threadId and pvChatStatus follow the
     * database. cmrtp is 2 or 3 for those statuses and 1 otherwise; a status other than 0, 2 or 3
     * puts no MessageContent in the row.
     */
    public void sendPvRequestMessage(int status) {
        pvChatStatus = status;
        String cdt= AppCore.AppState.networkChecker.getCurrentDateTime();
        new ChannelDatabase(this).setOneToOneStatus(pThreadId, status);

        String uid = System.currentTimeMillis() + "_" + AppCore.AppState.networkChecker.deviceId;
        ContentValues contentValues = new ContentValues();
        contentValues.put("PThreadID",pThreadId);
        contentValues.put("MessageContentType",0);
        int a = 1;
        if(status == 0) {
            contentValues.put("MessageContent",getString(R.string.pvtchatreq));
        } else if(status == 2) {
            contentValues.put("MessageContent",getString(R.string.pvtchatreqaccept));
            a = 2;
        } else if(status == 3) {
            contentValues.put("MessageContent",getString(R.string.pvtchatreqnotacepting));
            a = 3;
        }
        contentValues.put("MsgFromName",AppCore.AppState.networkChecker.getUserName());
        contentValues.put("MsgFromPhoto",AppCore.AppState.networkChecker.photoUrl);
        contentValues.put("MsgFromNo",AppCore.AppState.networkChecker.phoneNumber);
        contentValues.put("CreatedDate", cdt);
        contentValues.put("IsRead",0);
        contentValues.put("FromUserType",0);
        contentValues.put("MediaStreamingType",0);
        contentValues.put("MediaSize",1);
        contentValues.put("MessageUID",uid);
        contentValues.put("MessageDelveryStatus",2);
        contentValues.put("SysMsgType",3);
        contentValues.put("IsMyMsg",1);
        contentValues.put("MsgFromDID",AppCore.AppState.networkChecker.deviceId);
        new ChannelDatabase(this).getDatabase().insert("LK_ChatMessage", null, contentValues);

        String id = AppCore.AppState.networkChecker.deviceId;
        String body = "<lkkast><mtype>" + 34 + "</mtype>"
                + "<ctid>" + id + "</ctid>"
                + "<cmrto>" + threadId + "</cmrto>"
                + "<cmrtp>" + a + "</cmrtp>"
                + "<cmfn>" + AppCore.AppState.networkChecker.getUserName() + "</cmfn>"
                + "<cmfp>" + "+" + AppCore.AppState.networkChecker.phoneNumber + "</cmfp>"
                + "<cmfu>" + AppCore.AppState.networkChecker.photoUrl + "</cmfu>"
                + "<cmdid>" + AppCore.AppState.networkChecker.deviceId + "</cmdid>"
                + "<cmuid>" + uid + "</cmuid>"
                + "<cmdt>" + cdt + "</cmdt>"
                + "</lkkast>";
        // The command goes out before threadId is re-read, so it carries the threadId held before
        // this call.
        AppCore.AppState.networkChecker.sendIq( body, 34, threadId, false, "" );
        Cursor threadCursor = new ChannelDatabase(this).getOneToOneThread(pThreadId);
        threadCursor.moveToFirst();
        threadId = threadCursor.getString(threadCursor.getColumnIndex("ThreadID"));
        pvChatStatus = threadCursor.getInt(threadCursor.getColumnIndex("ChatThreadOneToOneStatus"));
        String threadCreatorNo = threadCursor.getString(threadCursor.getColumnIndex("ThreadCreatorNo"));
        String threadCreatorDID = threadCursor.getString(threadCursor.getColumnIndex("ThreadCreatorDID"));
        String threadCreatorName = threadCursor.getString(threadCursor.getColumnIndex("ThreadCreatorName"));
        String threadPhotoURL = threadCursor.getString(threadCursor.getColumnIndex("ThreadPhotoURL"));
        if(status == 2) {
            new ChannelDatabase(this).updateContact(threadCreatorDID, threadCreatorName, threadCreatorNo,threadPhotoURL, 0);
        } else {
            new ChannelDatabase(this).updateContact(threadCreatorDID, threadCreatorName, threadCreatorNo,threadPhotoURL, 0);
        }
        threadCursor.close();
        updateMenuItems();
    }
    /**
     * Null, empty or whitespace-only text hides the subtitle view, so the toolbar is not left with
     * a blank second line.
     */
    void setToolbarSubtitle(String str){
        if(!(str==null || str.trim().isEmpty())) {
            findViewById(R.id.a_kast_Chat_toolbar_titlesub).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.a_kast_Chat_toolbar_titlesub)).setText(str);
        }else{
            findViewById(R.id.a_kast_Chat_toolbar_titlesub).setVisibility(View.GONE);

        }
    }
    /**
     * Creates LK and then LK/imageprocesser one level at a time, because mkdir does not make
     * missing parents. The crop output is named by the current milliseconds with no extension. The
     * input URI is passed through ChatMessageSender.getImageUri, and any exception from starting
     * the crop is dropped.
     */
    private void cropImage(Uri image){
        Uri outputUri;

        File file = new File(activity.getFilesDir() + "/LK");

        if (!file.exists()) {
            file.mkdir();
        }

        File processorDir = new File(activity.getFilesDir() + "/LK/imageprocesser");

        if (!processorDir.exists()) {
            processorDir.mkdir();
        }



        File cropOutputFile=new File(getFilesDir()+"/LK"+"/imageprocesser", Long.toString(System.currentTimeMillis()));

        outputUri=Uri.fromFile(cropOutputFile);

        Uri final_filepath=new ChatMessageSender(activity).getImageUri(image,false);

        try {
            Crop.of(final_filepath, outputUri).start(this);
        } catch (Exception e) {
            e.getMessage();
        }

    }

    /**
     * Keeps only the part of the output URI after "/LK/imageprocesser/" and rebuilds an absolute
     * path from getFilesDir. An output ending in "/LK/imageprocesser/5000" becomes getFilesDir() +
     * "/LK/imageprocesser/5000".
     */
    private void onImageCropped(int resultCode,Intent result) {

        if (resultCode == RESULT_OK) {
            String mediaPath="";
            String finalpath = Crop.getOutput(result).toString();
            String[] split = finalpath.split("/LK/imageprocesser/");
            finalpath = split[split.length - 1];
            mediaPath = getFilesDir() + "/LK/imageprocesser/" + finalpath;
            String selectedMediaPath = replyFrom;
            Intent intent = new Intent(activity, ChatImageEditorActivity.class);
            intent.putExtra("selectedmedia",mediaPath);
            intent.putExtra("kastid",kastId);
            intent.putExtra("threadid",threadId);
            intent.putExtra("threadtype",threadType);
            intent.putExtra("serverchannelid",channelServerId);
            intent.putExtra("pthreadid",pThreadId);
            intent.putExtra("serverkastid",serverKastId);
            intent.putExtra("channelID",channelId);
            intent.putExtra("onetoonedestdid",oneToOneDestDid);
            intent.putExtra("requestFrom","Chat");
            intent.putExtra("messagereplyfrom",selectedMediaPath);
            intent.putExtra("messagereplytext",replyText);
            intent.putExtra("messagereplyid",replyId);
            intent.putExtra("messagereplytype",replyType);
            startActivityForResult(intent,5);



        }


    }

    /**
     * The camera returns no data for an EXTRA_OUTPUT capture, so the photo is read from mediaPath,
     * which createImageFile set before the camera started.
     */
    private void startImageEditor(Intent data) {
        String selectedMediaPath = replyFrom;
        Intent intent = new Intent(activity, ChatImageEditorActivity.class);
        intent.putExtra("selectedmedia",mediaPath);
        intent.putExtra("kastid",kastId);
        intent.putExtra("threadid",threadId);
        intent.putExtra("threadtype",threadType);
        intent.putExtra("serverchannelid",channelServerId);
        intent.putExtra("pthreadid",pThreadId);
        intent.putExtra("serverkastid",serverKastId);
        intent.putExtra("channelID",channelId);
        intent.putExtra("onetoonedestdid",oneToOneDestDid);
        intent.putExtra("requestFrom","Chat");
        intent.putExtra("messagereplyfrom",selectedMediaPath);
        intent.putExtra("messagereplytext",replyText);
        intent.putExtra("messagereplyid",replyId);
        intent.putExtra("messagereplytype",replyType);
        startActivityForResult(intent,5);
        Log.v("CAMERA",mediaPath);
    }

    /**
     * Reads the DATA column from a query over all columns; a null cursor falls back to the URI
     * path. Any exception yields "", which copyUriToFile treats as a failure.
     */
    private String getPathFromUri(Uri uri){

        String path = "";

        try{

            Cursor cursor = getContentResolver().query(uri, null, null, null, null);

            if (cursor == null) {

                path = uri.getPath();

            }

            else {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                path = cursor.getString(idx);
                cursor.close();
            }
        }

        catch(Exception e){
        }
        return path;
    }

    /**
     * The camera is only started when some app can handle the capture and the output file could be
     * made. The photo goes to a FileProvider URI so the camera app can write into this app's
     * storage, and the result comes back as 1015.
     */
    final void openCamera() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this, "com.telbeto.edusports.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, 1015);
            }
        }
    }

    /**
     * Makes a uniquely named file in the app's external Pictures folder, such as "JPEG_5000_"
     * followed by random digits and ".jpeg". It also sets mediaPath as a side effect, which
     * startImageEditor relies on.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "JPEG_" + System.currentTimeMillis() + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpeg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path for use with ACTION_VIEW intents
        mediaPath = image.getAbsolutePath();
        return image;
    }
    /**
     * Codes 103, 104 and 105 each check one permission through PermissionChecker. Below Jelly
     * Bean, 103 falls through to true, as does any other code.
     */
    boolean checkPermission(int requestCode)
    {
        switch( requestCode )
        {
            case 103: //File access
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    return new PermissionChecker(
                            activity,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            103
                    ).check();
                }
                break;

            case 104: //GPS Location services
                return new PermissionChecker(
                        activity,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        104).check();

            case 105: //Camera
                return new PermissionChecker(
                        activity,
                        Manifest.permission.CAMERA,
                        105).check();
            default:
                break;
        }

        return true;
    }

    /**
     * Request 24 lets onActivityResult close this chat when the kast screen reports the kast
     * deleted.
     */
    public void openKastActivity(){

        Intent intent = new Intent(activity,KastActivity.class);
        intent.putExtra("kastID",kastId);
        intent.putExtra("channelID",channelId);
        intent.putExtra("requestFrom","Chat");
        startActivityForResult(intent,24);
    }
    void openGallery(){
        Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
        intent.putExtra("Chat_Thread_ID", pThreadId);
        intent.putExtra("Channel_ID", channelId);
        startActivityForResult(intent, 1016);
    }
    /**
     * Each picker uses its own request code, which onActivityResult uses to route the result: 1012
     * images, 1011 documents, 1014 videos and 1013 audio.
     */
    final void imagePicker(){
        Intent i = new Intent( Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, 1012);
    }
    final void documentPicker(){
        Intent intent = new Intent(this, DocBrowserActivity.class);
        startActivityForResult(intent,1011);

    }
    final void videoPicker(){
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,"Select Video"),1014);




    }
    public  void audioPicker(){
        Intent audiointent = new Intent( Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(audiointent, 1013);

    }

    /**
     * AppCore.activeChatThreadId is shared across the app and tells other code which thread is on
     * screen; "" means none, as set in onDestroy.
     */
    public void setCurrentThreadId(String id) {
        AppCore.activeChatThreadId = id;
    }
    /**
     * Rebuilds the deleted message from its row and, for every adapter row with the same UID,
     * updates the adapter item and edits the row view. Delete types 1 and 3 read "Deleted by
     * admin", and type 2 names ChatDeleteBy. For a row off screen getMessageView returns a new
     * unattached view, so there only the adapter update takes effect.
     */
    void updateDeletedMessage(String string) {
        Cursor cr = new ChannelDatabase(this).getDeletedMessage(string);
        if (cr.moveToFirst()) {
            int deleteType = cr.getInt(cr.getColumnIndex("ChatDeleteType"));
            String CMDT = cr.getString(cr.getColumnIndex("ChatDeleteBy"));

            ChatMessage message = new ChatMessage(cr.getInt(cr.getColumnIndex("_id")),
                    cr.getLong(cr.getColumnIndex("PThreadID")),
                    cr.getInt(cr.getColumnIndex("MessageContentType")),
                    cr.getString(cr.getColumnIndex("MessageContent")),
                    cr.getString(cr.getColumnIndex("MessageReplyFrom")),
                    cr.getString(cr.getColumnIndex("MessageReplyText")),
                    cr.getString(cr.getColumnIndex("MessageReplyId")),
                    cr.getInt(cr.getColumnIndex("MessageTextType")),
                    cr.getInt(cr.getColumnIndex("ReplyMediaDownloadStatus")),
                    cr.getString(cr.getColumnIndex("MsgFromName")),
                    cr.getString(cr.getColumnIndex("MsgFromNo")),
                    cr.getString(cr.getColumnIndex("MsgFromPhoto")),
                    cr.getString(cr.getColumnIndex("CreatedDate")),
                    cr.getString(cr.getColumnIndex("ReceivedDate")),
                    cr.getString(cr.getColumnIndex("MediaPath")),
                    cr.getInt(cr.getColumnIndex("FromUserType")),
                    cr.getInt(cr.getColumnIndex("IsRead")),
                    cr.getString(cr.getColumnIndex("MessageUID")),
                    cr.getInt(cr.getColumnIndex("MessageDelveryStatus")),
                    cr.getInt(cr.getColumnIndex("IsMyMsg")),
                    cr.getInt(cr.getColumnIndex("SysMsgType")),
                    cr.getInt(cr.getColumnIndex("MediaDLStatus")),
                    cr.getInt(cr.getColumnIndex("IsPreviewMedia")),
                    cr.getInt(cr.getColumnIndex("MediaSize")),
                    cr.getInt(cr.getColumnIndex("MediaStreamingType")),
                    cr.getInt(cr.getColumnIndex("ThreadType")),
                    cr.getInt(cr.getColumnIndex("MediaUploadStatus")),
                    cr.getString(cr.getColumnIndex("MediaURL")),
                    cr.getLong(cr.getColumnIndex("MediaDuration")),
                    cr.getString(cr.getColumnIndex("MsgFromDID")),
                    cr.getInt(cr.getColumnIndex("ChatDeleteType")),
                    cr.getString(cr.getColumnIndex("ChatDeleteBy")),
                    cr.getString(cr.getColumnIndex("ShareLocationLatitude")),
                    cr.getString(cr.getColumnIndex("ShareLocationLongitude")));

            cr.close();
            if (messageAdapter != null) {
                for (int i = 0; i < messageAdapter.getCount(); i++) {
                    ChatMessage t = (ChatMessage) messageAdapter.getItem(i);
                    if (t.messageUid.equals(message.messageUid)) {
                        messageAdapter.updateMessage(message);

                        View tempIndex = getMessageView(i, msglist);

                        final TextView input = (IconTextView) tempIndex.findViewById(R.id.deletemsg);
                        if (deleteType == 1 || deleteType == 3) {
                            input.setVisibility(View.VISIBLE);
                            if (message.contentType == 0) {
                                TextView msgTV = (TextView) tempIndex.findViewById(R.id.cp_msgtext);
                                msgTV.setVisibility(View.GONE);
                            } else {
                                tempIndex.findViewById(R.id.audio_player).setVisibility(View.GONE);
                                tempIndex.findViewById(R.id.cp_msg_mediaplayer).setVisibility(View.GONE);
                                tempIndex.findViewById(R.id.image_player).setVisibility(View.GONE);
                                tempIndex.findViewById(R.id.pdf_player).setVisibility(View.GONE);

                            }

                            input.setText("{fa-ban} Deleted by admin");
                        }else if (deleteType == 2) {
                            input.setVisibility(View.VISIBLE);
                            if (message.contentType == 0) {
                                TextView msgTV = (TextView) tempIndex.findViewById(R.id.cp_msgtext);
                                msgTV.setVisibility(View.GONE);
                            } else {
                                tempIndex.findViewById(R.id.audio_player).setVisibility(View.GONE);
                                tempIndex.findViewById(R.id.cp_msg_mediaplayer).setVisibility(View.GONE);
                                tempIndex.findViewById(R.id.image_player).setVisibility(View.GONE);
                                tempIndex.findViewById(R.id.pdf_player).setVisibility(View.GONE);
                            }
                            input.setText("{fa-ban} Deleted by " + CMDT);
                        }
                    }
                }
            }
        } else {
            cr.close();
        }
    }

    // Reloads a message by its UID and either appends it or refreshes its delivery status in the visible list
    void refreshMessage(String messageUid, boolean isNew) {
        // Looks the message up through the application context and returns without changes when no
        // row has this UID.
        Cursor cursor = new ChannelDatabase(AppCore.AppState).getMessageByUid(messageUid);
        if (cursor.moveToFirst()) {
            ChatMessage message = new ChatMessage(cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getLong(cursor.getColumnIndex("PThreadID")),
                    cursor.getInt(cursor.getColumnIndex("MessageContentType")),
                    cursor.getString(cursor.getColumnIndex("MessageContent")),
                    cursor.getString(cursor.getColumnIndex("MessageReplyFrom")),
                    cursor.getString(cursor.getColumnIndex("MessageReplyText")),
                    cursor.getString(cursor.getColumnIndex("MessageReplyId")),
                    cursor.getInt(cursor.getColumnIndex("MessageTextType")),
                    cursor.getInt(cursor.getColumnIndex("ReplyMediaDownloadStatus")),
                    cursor.getString(cursor.getColumnIndex("MsgFromName")),
                    cursor.getString(cursor.getColumnIndex("MsgFromNo")),
                    cursor.getString(cursor.getColumnIndex("MsgFromPhoto")),
                    cursor.getString(cursor.getColumnIndex("CreatedDate")),
                    cursor.getString(cursor.getColumnIndex("ReceivedDate")),
                    cursor.getString(cursor.getColumnIndex("MediaPath")),
                    cursor.getInt(cursor.getColumnIndex("FromUserType")),
                    cursor.getInt(cursor.getColumnIndex("IsRead")),
                    cursor.getString(cursor.getColumnIndex("MessageUID")),
                    cursor.getInt(cursor.getColumnIndex("MessageDelveryStatus")),
                    cursor.getInt(cursor.getColumnIndex("IsMyMsg")),
                    cursor.getInt(cursor.getColumnIndex("SysMsgType")),
                    cursor.getInt(cursor.getColumnIndex("MediaDLStatus")),
                    cursor.getInt(cursor.getColumnIndex("IsPreviewMedia")),
                    cursor.getInt(cursor.getColumnIndex("MediaSize")),
                    cursor.getInt(cursor.getColumnIndex("MediaStreamingType")),
                    cursor.getInt(cursor.getColumnIndex("ThreadType")),
                    cursor.getInt(cursor.getColumnIndex("MediaUploadStatus")),
                    cursor.getString(cursor.getColumnIndex("MediaURL")),
                    cursor.getLong(cursor.getColumnIndex("MediaDuration")),
                    cursor.getString(cursor.getColumnIndex("MsgFromDID")),
                    cursor.getInt(cursor.getColumnIndex("ChatDeleteType")),
                    cursor.getString(cursor.getColumnIndex("ChatDeleteBy")),
                    cursor.getString(cursor.getColumnIndex("ShareLocationLatitude")),
                    cursor.getString(cursor.getColumnIndex("ShareLocationLongitude")));
            cursor.close();
            if (messageAdapter != null) {
                // New messages are appended unless already listed. Of existing messages only the user's
                // own are refreshed, and only while their row is on screen. A row's position is
                // firstVisiblePosition plus its child index.
                if (isNew) {
                    messageAdapter.addMessage(message);
                    messageAdapter.notifyDataSetChanged();
                } else if (message.isMyMessage == 1) {
                    messageAdapter.updateMessage(message);
                    int firstVisiblePosition = msglist.getFirstVisiblePosition();
                    for (int i = 0; i < msglist.getChildCount(); i++) {
                        ChatMessage item = (ChatMessage) messageAdapter.getItem(firstVisiblePosition + i);
                        if (message.messageUid.equals(item.messageUid)) {
                            View childAt = msglist.getChildAt(i);
                            messageAdapter.notifyDataSetChanged();
                            TextView statusView = (IconTextView) childAt.findViewById(R.id.cp_delvstatus);
                            statusView.setVisibility(View.VISIBLE);
                            // Delivery status 0 to 4 selects the not-sent, sent, delivered,
                            // not-delivered and read icons. Any other value keeps the row's icon
                            // text but still makes it visible.
                            switch (message.deliveryStatus) {
                                case 0:
                                    statusView.setText(getString(R.string.not_send_icon));
                                    statusView.setTextColor(Color.parseColor("#66000000"));
                                    break;
                                case 1:
                                    statusView.setText(getString(R.string.send_icon));
                                    statusView.setTextColor(Color.parseColor("#66000000"));
                                    break;
                                case 2:
                                    statusView.setText(getString(R.string.delivered_icon));
                                    statusView.setTextColor(Color.parseColor("#00EE00"));
                                    break;
                                case 3:
                                    statusView.setText(getString(R.string.not_delivered_icon));
                                    statusView.setTextColor(Color.RED);
                                    break;
                                case 4:
                                    statusView.setText(getString(R.string.read_by_user_icon));
                                    statusView.setTextColor(Color.parseColor("#00EE00"));
                                    break;
                            }
                            ((TextView) childAt.findViewById(R.id.cp_hrsago))
                                    .setText(AppCore.AppState.networkChecker.getTimeAgo(message.createdDate));
                        }
                    }
                }
            } else {
                // Without an adapter yet, the whole list is built, which also picks up this
                // message.
                setupMessageList(true);
            }
        } else {
            cursor.close();
        }
    }

    /**
     * Accepts the voice note only if its file exists and is at most 10485760 bytes (10 × 1024 ×
     * 1024). A 12,000,000-byte file gets the size toast; a missing path or file gets the generic
     * sending-error toast.
     */
    public boolean checkFileSize() {
        boolean statuss=false;
        String toastMsg = "";
        if( audioFilePath != null && !audioFilePath.isEmpty() ) {

            File file = new File(audioFilePath);

            if( file.exists() ) {

                if(file.length()> 10485760L)
                {
                    toastMsg = getString(R.string.toast_maxsize) + " 10Mb";

                }else {
                    statuss = true;
                }
            }


        }
        if(statuss == false){
            if(toastMsg.isEmpty())
                AppCore.AppState.networkChecker.showToast(getString(R.string.error_media_sending), 1);
            else
                AppCore.AppState.networkChecker.showToast(toastMsg, 1);

        }
        return statuss;
    }

    /**
     * Recording needs both storage write and microphone access; if either is missing,
     * startRecording asks for both under request 1.
     */
    public boolean hasRecordPermissions() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int audioResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED &&
            audioResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The recorder panel and chronometer are shown before the permission check. Without permission
     * nothing records, mediaRecorder stays null and the request goes out with code 1. The file is
     * placed in the app-private "RecordAudio" folder and named "audio-<millis>.mp3".
     */
    public void startRecording()
    {
        recordChronometer.setVisibility(View.VISIBLE);
        showAudioRecorder();
        findViewById(R.id.preview_layout).setVisibility(View.GONE);

        recordChronometer.setBase(SystemClock.elapsedRealtime());
        recordChronometer.start();

        mediaRecorder = null;

        if (hasRecordPermissions()) {
            ContextWrapper contextWrapper = new ContextWrapper(this);
            File recordFolder = contextWrapper.getDir("RecordAudio", Context.MODE_PRIVATE);

            String fileName = "audio-" + System.currentTimeMillis() + ".mp3";
            audioFilePath = recordFolder.getAbsolutePath() + "/" + fileName;
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(audioFilePath);

            // A failed prepare or start is only printed, and mediaRecorder stays set, so
            // stopRecording and resetAudioRecorder still release it.
            try {
                mediaRecorder.prepare();
                mediaRecorder.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            ActivityCompat.requestPermissions(KastChatActivity.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}
                ,1);
        }

    }

    /**
     * MediaRecorder.stop throws when nothing was captured, so it is caught. The finally block
     * releases the recorder either way. The preview then replaces the chronometer, and any other
     * playing note is stopped before the new file plays.
     */
    public void stopRecording()
    {
        recordChronometer.stop();
        try {
            mediaRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }

        recordChronometer.setVisibility(View.GONE);
        findViewById(R.id.preview_layout).setVisibility(View.VISIBLE);

        if(AudioPlayer2.activePlayer!=null){
            AudioPlayer2.playerController.stop();

            AudioPlayer2.resetViews();
            AudioPlayer2.releasePlayer();


        }
        showAudioPlayer();
    }

    /**
     * With sent true, threadId is re-read from the thread row because sendMedia may have just
     * created the thread, and the list is reloaded to show the new note. In every case playback
     * stops, an open recording is stopped and released, the path is cleared and the panel and
     * progress overlay are hidden.
     */
    public void resetAudioRecorder(boolean sent)
    {
        if(sent) {
            Cursor threadCursor = new ChannelDatabase(activity).getThread(pThreadId);
            threadCursor.moveToFirst();
            threadId = threadCursor.getString(threadCursor.getColumnIndex("ThreadID"));
            threadCursor.close();
            setCurrentThreadId(threadId);
            setupMessageList(true);
            messageAdapter.notifyDataSetChanged();
        }
        if(AudioPlayer2.activePlayer!=null){
            AudioPlayer2.playerController.stop();

            AudioPlayer2.resetViews();
            AudioPlayer2.releasePlayer();


        }

        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
        }
        mediaRecorder = null;
        audioFilePath = null;
        hideAudioRecorder();
        findViewById(R.id.bg_progress).setVisibility(View.GONE);

    }

    /**
     * Plays the current voice note inside the recorder panel's own player view so the user can
     * hear it before sending.
     */
    public void showAudioPlayer(){
        findViewById(R.id.audio_layout).findViewById(R.id.audio_player).setVisibility(View.VISIBLE);

        AudioPlayer2 ap=new AudioPlayer2( this, findViewById(R.id.audio_layout).findViewById(R.id.audio_player),audioFilePath,0);
        ap.play();

    }

    /**
     * Creates LK, LK/Chat and LK/Chat/<pthreadid> in turn, deletes any existing file of the same
     * name and copies audioFilePath into it. For thread 12 and "57.mp3" the target is
     * getFilesDir() + "/LK/Chat/12/57.mp3". Any exception returns false.
     */
    public boolean copyMediaToChatFolder(String filename,Long pthreadid) {
        try {
            File file = new File(activity.getFilesDir() + "/LK");

            if (!file.exists()) {
                file.mkdir();
            }
            File chatDir = new File(activity.getFilesDir() + "/LK/Chat");

            if (!chatDir.exists()) {
                chatDir.mkdir();
            }

            File threadDir = new File(activity.getFilesDir() + "/LK/Chat/" + pthreadid);

            if (!threadDir.exists()) {
                threadDir.mkdir();
            }


            String finalPath = activity.getFilesDir()+"/LK/Chat/"+pthreadid+"/"+filename;
            File finalFile=new File(finalPath);
            if(finalFile.exists()) finalFile.delete();

            return writeStreamToFile(new FileInputStream(audioFilePath), finalFile);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The copy is named by the current milliseconds plus the URI's last path segment, so
     * ".../photo.jpg" gives "5000photo.jpg". When that segment has no dot, the name comes from a
     * resolved file path instead, and an unresolvable path shows a toast. Failure returns "",
     * which every caller checks with isEmpty.
     */
    private String copyUriToFile(Uri uri) {
        String[] segments = uri.getPath().split("/");
        String fileName = System.currentTimeMillis() + segments[segments.length - 1];
        if (!fileName.contains(".")) {
            String sourcePath;
            if (uri.getScheme().equals("content")) {
                sourcePath = new ContentUriResolver(this).getPath(uri);
            } else {
                sourcePath = getPathFromUri(uri);
            }
            if (sourcePath.isEmpty()) {
                networkChecker.showToast(getString(R.string.toast_mediaformatnot), 0);
                return "";
            }
            String[] sourceSegments = sourcePath.split("/");
            fileName = System.currentTimeMillis() + sourceSegments[sourceSegments.length - 1];
        }
        String filePath = getApplicationContext().getFilesDir() + "/LK/imageprocesser/" + fileName;
        try {
            // mkdirs also creates LK when no crop or recording has made it yet.
            File folder = new File(getApplicationContext().getFilesDir() + "/LK/imageprocesser");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            if (writeStreamToFile(getContentResolver().openInputStream(uri), new File(filePath))) {
                return filePath;
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Copies in 1024-byte chunks until read returns 0 or less. The output stream is closed first
     * and the input stream after, and the outer finally closes the input even when the output file
     * cannot be opened. Any exception returns false.
     */
    private boolean writeStreamToFile(InputStream in, File file) {
        try {
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[1024];
                    while (true) {
                        int len = in.read(buf);
                        if (len <= 0) {
                            break;
                        }
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String resolveVideoPath(Uri uri) {
        return VideoPathResolver.getPath(this, uri);
    }

    /**
     * Shows the record hint just above the record button, raised by the height of the footer row,
     * and dismisses it after 2000 ms. It is not focusable, so the keyboard and input box stay as
     * they are. A background drawable is set so that touches outside can close it.
     */
    private void showPopup(View view) {
        PopupWindow popup = new PopupWindow( this);
        View layout = getLayoutInflater().inflate(R.layout.popup_content, null);
        popup.setContentView(layout);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);


        popup.setAnimationStyle(R.style.chat_popup_window_animation);

        popup.setOutsideTouchable(true);

        popup.setFocusable(false);

        popup.setBackgroundDrawable( new BitmapDrawable());
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // Showing the popup just above the button
        popup.showAtLocation(view, Gravity.NO_GRAVITY, location[0]  , location[1] - findViewById(R.id.chatbody_footersub).getHeight() );

        Handler handler = new Handler();
        handler.postDelayed(popup::dismiss, 2000);


    }
    /**
     * Slides the panel up from its own height to its place over 500 ms, and fillAfter keeps the
     * final position once the animation ends.
     */
    private void showAudioRecorder(){
        findViewById(R.id.audio_recorder).setVisibility(View.VISIBLE);

        TranslateAnimation anim = new TranslateAnimation(0, 0, findViewById(R.id.audio_recorder).getHeight(), 0);
        anim.setDuration(500);
        anim.setFillAfter(true);
        findViewById(R.id.audio_recorder).startAnimation(anim);



    }
    /**
     * Slides the panel down by its own height over 500 ms; RecorderSlideListener receives the
     * animation's events.
     */
    private void hideAudioRecorder() {
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, findViewById(R.id.audio_recorder).getHeight());
        anim.setAnimationListener(new RecorderSlideListener(this));
        anim.setDuration(500);
        anim.setFillAfter(true);
        findViewById(R.id.audio_recorder).startAnimation(anim);

    }
    /**
     * Returns the on-screen view for a list position, or null for -1. With first visible position
     * 10 and 5 children, positions 10 to 14 map to children 0 to 4, so 12 gives child 2. Outside
     * that range the adapter builds a new view that is not attached to the list.
     */
    public View getMessageView(int position, ListView lv) {
        final int firstListItemPosition = lv.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + lv.getChildCount() - 1;

        if (position == -1)
            return null;
        else if (position < firstListItemPosition || position > lastListItemPosition )
            return lv.getAdapter().getView(position, null, lv);
        else {
            final int childIndex = position - firstListItemPosition;
            return lv.getChildAt(childIndex);
        }
    }
}
