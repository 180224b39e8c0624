package com.telbeto.edusports.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.ViewUtils;

/**
 * Shown while the device is blocked or its registration waits for approval (status 4). The user
 * can leave, check the status with the server, or start over with a fresh registration. The
 * server's status updates (PendingStatusReceiver) refresh the screen or reopen the registration.
 */
public class PendingActivity extends BaseActivity {

    ProgressDialog progressDialog;
    /** The registration this screen waits for (extra "pendingId"; 0 when not given). */
    long pendingId;
    private final NetworkChecker session = AppCore.AppState.session;
    private final PendingStatusReceiver statusReceiver = new PendingStatusReceiver(this);
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending);
        pendingId = getIntent().getLongExtra("pendingId", 0);
        AppCore.AppState.registerLocalReceiver(statusReceiver, new IntentFilter("LK.DEVICE.APPROVAL.UPDATE"), true);
        refreshStatus();
    }

    @Override
    protected void onDestroy() {
        AppCore.AppState.unregisterLocalReceiver(statusReceiver, true);
        if (dialog != null) dialog.dismiss();
        super.onDestroy();
    }

    /** Shows the current state: blocked (start over or leave) or pending (check, start over or leave). */
    void refreshStatus() {
        if (dialog != null) dialog.dismiss();
        boolean blocked = AppCore.prefs.getBoolean("device_blocked", false);
        String message = blocked ? AppCore.prefs.getString("block_info", getString(R.string.device_blocked))
                : getString(R.string.ob_pending_msg);
        ((TextView) findViewById(R.id.pending_message)).setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false).setMessage(message)
                .setNegativeButton(R.string.ob_exit, new PendingFinishListener(this));
        if (blocked) {
            builder.setTitle(R.string.device_blocked).setPositiveButton(R.string.ob_register_again, new PendingUnblockListener(this));
        } else {
            builder.setTitle(R.string.ob_pending_title).setPositiveButton(R.string.ob_check_status, (d, which) -> checkStatus())
                    .setNeutralButton(R.string.ob_register_again, new PendingRestartListener(this));
        }
        dialog = builder.show();
    }

    /** Asks the server for the registration's status (the registration data carries it). */
    void checkStatus() {
        progressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait), true, false);
        session.addListener(new ViewUtils.AppStateListener() {
            @Override
            public void onSuccess() {
                if (progressDialog.isShowing()) progressDialog.dismiss();
                if (session.registrationStatus == 4) {
                    refreshStatus();
                } else {
                    openRegistration(pendingId, true);
                    finish();
                }
            }

            @Override
            public void onError(String message) {
                if (progressDialog.isShowing()) progressDialog.dismiss();
                session.showToast(message, Toast.LENGTH_LONG);
                refreshStatus();
            }
        });
    }

    /** The wait is over: the launch router goes on from the registration. */
    void openRegistration(long id, boolean fromPending) {
        session.fromPending = fromPending;
        session.openNextScreen();
    }
}
