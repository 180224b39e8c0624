package com.telbeto.edusports.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.lexrts.AmazonLexRuntimeClient;
import com.amazonaws.services.lexrts.model.DialogState;
import com.amazonaws.services.lexrts.model.PostTextRequest;
import com.amazonaws.services.lexrts.model.PostTextResult;
import com.amazonaws.services.polly.AmazonPollyPresigningClient;
import com.amazonaws.services.polly.model.DescribeVoicesRequest;
import com.amazonaws.services.polly.model.Voice;
import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.activities.lex.LexResponse;
import com.telbeto.edusports.activities.lex.continuation.LexContinuation;
import com.telbeto.edusports.activities.lex.listener.LexInteractionListener;
import com.telbeto.edusports.core.basecore.AppCore;

import org.apmem.tools.layouts.FlowLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.image.loader.ImageLoader;

/**
 * Talks with a channel's bot (channel type 9) through Amazon Lex: typed or spoken questions, the
 * bot's answers with their option buttons, spoken aloud through Amazon Polly when the bot has voice
 * on. The bot's name, alias, Cognito pool, region and voice switch are the settings the server sends
 * (botname, botaname, botcid, botrgn, botvenabled).
 */
public class ChatBotActivity extends BaseActivity {
    public long selectedChannelId;
    ViewGroup messageContainer;
    EditText inputField;
    FlowLayout buttonLayout;
    View progressView, inputView, micView;
    boolean awaitingResponse, isProcessing;
    List<Voice> voices = new ArrayList<>();
    Voice selectedVoice;
    AmazonPollyPresigningClient pollyClient;
    MediaPlayer mediaPlayer;
    AmazonLexRuntimeClient lexClient;
    final LexInteractionListener listener = new ChatBotLexCallback(this);
    LexContinuation continuation;
    String botName, botAlias;
    boolean voiceEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_bot);
        setSupportActionBar(findViewById(R.id.chatbot_toolbar));
        selectedChannelId = getIntent().getLongExtra("channelid", 0);
        ((TextView) findViewById(R.id.chatbot_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.chatbot_title).setOnClickListener(new ChatBotChannelClickListener(this));
        messageContainer = findViewById(R.id.chatbot_messages);
        inputField = findViewById(R.id.chatbot_input);
        buttonLayout = findViewById(R.id.buttonlayout);
        progressView = findViewById(R.id.chatbot_progress);
        inputView = findViewById(R.id.chatbot_input_row);
        micView = findViewById(R.id.chatbot_mic);
        findViewById(R.id.chatbot_send).setOnClickListener(new ChatBotSendClickListener(this));
        inputField.setOnKeyListener(new ChatBotKeyListener(this));
        findViewById(R.id.chatbot_clear).setOnClickListener(new ChatBotClearListener(this));
        micView.setOnClickListener(v -> listen());

        SharedPreferences prefs = getSharedPreferences(AppCore.prefsName, MODE_PRIVATE);
        botName = prefs.getString("botname", "");
        botAlias = prefs.getString("botaname", "");
        voiceEnabled = "1".equals(prefs.getString("botvenabled", "0"));
        try {
            Regions region = Regions.fromName(prefs.getString("botrgn", "us-east-1"));
            CognitoCachingCredentialsProvider credentials =
                    new CognitoCachingCredentialsProvider(getApplicationContext(), prefs.getString("botcid", ""), region);
            lexClient = new AmazonLexRuntimeClient(credentials);
            lexClient.setRegion(Region.getRegion(region));
            pollyClient = new AmazonPollyPresigningClient(credentials);
            pollyClient.setRegion(Region.getRegion(region));
        } catch (RuntimeException e) {
            lexClient = null;
        }
        if (voiceEnabled && pollyClient != null) loadVoices();

        for (ChatBotMessage message : ChatBotCache.messages) show(message);
        if (ChatBotCache.messages.isEmpty()) sendMessage("", "STARTSESSION");
    }

    void loadVoices() {
        new Thread(() -> {
            try {
                voices = pollyClient.describeVoices(new DescribeVoicesRequest()).getVoices();
                if (!voices.isEmpty()) selectedVoice = voices.get(0);
            } catch (Exception e) {
                voices = new ArrayList<>();
            }
        }).start();
    }

    /** Shows the user's text (value is what the bot gets: an option's value, or STARTSESSION to begin). */
    public void sendMessage(String text, String value) {
        if (TextUtils.isEmpty(value) || value.trim().isEmpty() || isProcessing) return;
        if (!value.equals("STARTSESSION")) addMessage(new ChatBotMessage(text, "tx", getCurrentTime(), new ArrayList<>(), ""));
        inputField.setText("");
        if (lexClient == null) {
            showError("The bot is not set up");
            return;
        }
        awaitingResponse = isProcessing = true;
        progressView.setVisibility(View.VISIBLE);
        final PostTextRequest request = new PostTextRequest().withBotName(botName).withBotAlias(botAlias)
                .withUserId(AppCore.AppState.networkChecker.deviceId).withInputText(value)
                .withSessionAttributes(continuation == null ? null : continuation.getSessionAttributes());
        continuation = null;
        new Thread(() -> {
            try {
                final PostTextResult result = lexClient.postText(request);
                runOnUiThread(() -> answer(result));
            } catch (final Exception e) {
                runOnUiThread(() -> listener.onError(null, e));
            }
        }).start();
    }

    /** Lex's dialog state decides: a question waits for an answer, a failure is an error, else it is the answer. */
    void answer(PostTextResult result) {
        LexResponse response = new LexResponse(result);
        String state = result.getDialogState();
        if (DialogState.Failed.toString().equals(state)) {
            listener.onError(response, new Exception("The bot could not fulfil the request"));
        } else if (DialogState.ElicitIntent.toString().equals(state) || DialogState.ElicitSlot.toString().equals(state)
                || DialogState.ConfirmIntent.toString().equals(state)) {
            listener.onPrompt(response, new LexContinuation(result.getSessionAttributes()));
        } else {
            listener.onResponse(response);
        }
    }

    public void sendOption(String label, String value) {
        sendMessage(label, value);
    }

    public Map<String, String> getSpeechMap(String text) {
        Map<String, String> map = new HashMap<>();
        if (text != null) {
            map.put("SSML", "<speak>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</speak>");
        }
        return map;
    }

    public void speak(String ssml) {
        if (!voiceEnabled || ssml == null || pollyClient == null || selectedVoice == null) return;
        stopSpeaking();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new ChatBotPreparedListener(this));
        mediaPlayer.setOnCompletionListener(new ChatBotSpeechCompletionListener(this));
        mediaPlayer.setOnErrorListener(new ChatBotErrorListener(this));
        new ChatBotSpeechThread(this, ssml).start();
    }

    public void stopSpeaking() {
        if (mediaPlayer == null) return;
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException ignored) {
            // never prepared
        }
        mediaPlayer.release();
        mediaPlayer = null;
    }

    public void onSpeakingFinished() {
        mediaPlayer = null;
    }

    public String getCurrentTime() {
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date());
    }

    public void addMessage(ChatBotMessage message) {
        ChatBotCache.messages.add(message);
        show(message);
    }

    /** A bubble: the user's on the right, the bot's on the left with its option titles and image. */
    void show(ChatBotMessage message) {
        boolean mine = "tx".equals(message.getSender());
        LinearLayout bubble = new LinearLayout(this);
        bubble.setOrientation(LinearLayout.VERTICAL);
        bubble.setPadding(20, 12, 20, 12);
        bubble.setBackgroundColor(mine ? 0xFFDCF8C6 : 0xFFFFFFFF);
        TextView text = new TextView(this);
        StringBuilder body = new StringBuilder(message.getOptions() == null ? "" : message.getOptions());
        for (String option : message.getText()) if (option != null) body.append("\n").append(option);
        text.setText(body);
        bubble.addView(text);
        if (message.getImageUrl() != null && !message.getImageUrl().isEmpty()) {
            ImageView image = new ImageView(this);
            bubble.addView(image, new LinearLayout.LayoutParams(400, 300));
            ImageLoader.with(this).manager().load(message.getImageUrl()).into(image);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = mine ? Gravity.END : Gravity.START;
        lp.setMargins(0, 8, 0, 8);
        messageContainer.addView(bubble, lp);
    }

    public void onResponseHandled() {
        final ScrollView scroll = findViewById(R.id.chatbot_scroll);
        scroll.post(() -> scroll.fullScroll(View.FOCUS_DOWN));
    }

    public void handleContinuation(LexContinuation continuation) {
        this.continuation = continuation;
    }

    public void showError(String message) {
        AppCore.AppState.networkChecker.showToast(message, 0);
    }

    /** Asks the phone's speech recognizer; what it heard is sent as typed text. */
    void listen() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        try {
            startActivityForResult(intent, 1);
        } catch (RuntimeException e) {
            showError("Speech input is not available");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> heard = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (heard != null && !heard.isEmpty()) sendMessage(heard.get(0), heard.get(0));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopSpeaking();
    }
}
