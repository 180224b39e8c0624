/*
 * Drives one MediaRecorder through a toggle button. Each start deletes the previous take and
 * writes a new timestamped file; each stop leaves either a usable file or an empty outputPath.
 * outputPath is the shared state: empty means there is no take to keep, and save, discard and
 * onDestroy all use it to decide whether to return the file or delete it. Recording needs the
 * microphone permission; when the check fails, startRecording returns and is called again from the
 * permission result.
 */
package com.telbeto.edusports.activities;

import android.Manifest;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.utils.PermissionChecker;

import java.io.File;

/**
 * Records audio into files/LK/audio/<millis>.m4a with a running chronometer. Save returns the
 * file's path as the "result" extra (RESULT_OK); cancel deletes it.
 */
public class AudioRecordActivity extends BaseActivity {
    Chronometer chronometer;
    MediaRecorder recorder;
    /**
     * Empty until a take exists; the save button is enabled after a stop only when this is not
     * empty.
     */
    String outputPath = "";
    boolean recording;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_record);
        chronometer = findViewById(R.id.audio_record_chronometer);
        chronometer.setOnChronometerTickListener(new AudioRecordChronometerListener(this));
        findViewById(R.id.audio_record_toggle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) stopRecording();
                else startRecording();
            }
        });
        findViewById(R.id.audio_record_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.audio_record_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discard();
            }
        });
    }

    void startRecording() {
        // Request code 106 ties this check to onRequestPermissionsResult.
        if (!new PermissionChecker(this, Manifest.permission.RECORD_AUDIO, 106).check()) return;
        File dir = new File(getFilesDir(), "LK/audio");
        dir.mkdirs();
        // Only one take is kept: a second recording removes the file of the first.
        if (!outputPath.isEmpty()) new File(outputPath).delete();
        outputPath = new File(dir, System.currentTimeMillis() + ".m4a").getPath();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(outputPath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // On failure the recorder is freed and the path is cleared, so save has nothing to
            // return and recording stays false.
            recorder.release();
            recorder = null;
            outputPath = "";
            AppCore.AppState.core.showToast(getString(R.string.compose_record_failed), 0);
            return;
        }
        recording = true;
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
        ((TextView) findViewById(R.id.audio_record_toggle)).setText(R.string.compose_stop);
        // Saving is blocked while recording; stopRecording enables it again.
        findViewById(R.id.audio_record_save).setEnabled(false);
    }

    void stopRecording() {
        chronometer.stop();
        recording = false;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before any sound was taken: nothing usable was written
            new File(outputPath).delete();
            outputPath = "";
        }
        // Released in both outcomes, so a new MediaRecorder is made on the next start.
        recorder.release();
        recorder = null;
        ((TextView) findViewById(R.id.audio_record_toggle)).setText(R.string.compose_record);
        findViewById(R.id.audio_record_save).setEnabled(!outputPath.isEmpty());
    }

    void save() {
        if (recording) stopRecording();
        // With no usable take the screen stays open and no result is set.
        if (outputPath.isEmpty()) return;
        setResult(RESULT_OK, new Intent().putExtra("result", outputPath));
        finish();
    }

    void discard() {
        if (recording) stopRecording();
        if (!outputPath.isEmpty()) new File(outputPath).delete();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        discard();
    }

    @Override
    protected void onDestroy() {
        // A take still running when the screen is destroyed is stopped and its file removed, since
        // no result was returned for it.
        if (recording) {
            stopRecording();
            if (!outputPath.isEmpty()) new File(outputPath).delete();
            outputPath = "";
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant value of 0 is PackageManager.PERMISSION_GRANTED; the recording then starts
        // without a second tap.
        if (requestCode == 106 && grantResults.length > 0 && grantResults[0] == 0) startRecording();
    }
}
