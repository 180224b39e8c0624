package com.telbeto.edusports.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.channel.network.upload.MediaUploadTask;
import lib.common.app.model.AppRole;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user picks one of the app's roles (sent by the server, kept in the database). The choice is
 * confirmed, then sent with AppRoleUpdateUserSelectedRole; RoleChooserCallback saves it and hands
 * on. A single role is sent without asking.
 */
public class UserAppRoleChooserActivity extends BaseActivity {

    ArrayList<AppRole> roles;
    ListView roleList;
    View contentView, progressBar;
    TextView messageText;
    private AppRole chosen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_app_role_chooser);
        Toolbar toolbar = findViewById(R.id.role_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.ob_choose_role);
        ViewUtils.styleToolbar(toolbar);
        ViewUtils.tintToolbar(toolbar);
        roleList = findViewById(R.id.role_list);
        contentView = findViewById(R.id.role_content);
        progressBar = findViewById(R.id.role_progress);
        messageText = findViewById(R.id.role_message);

        roles = new ChannelDatabase(this).getAppRoles();
        if (roles.isEmpty()) {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(R.string.check_network);
            new AlertDialog.Builder(this).setMessage(R.string.check_network)
                    .setPositiveButton(R.string.ob_retry, new UserRoleRetryListener(this)).show();
            return;
        }
        if (roles.size() == 1) {
            chosen = roles.get(0);
            onRoleDialogConfirmed();
            return;
        }
        ArrayList<String> names = new ArrayList<>();
        for (AppRole role : roles) names.add(role.name);
        roleList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        roleList.setOnItemClickListener((parent, view, position, id) -> {
            chosen = roles.get(position);
            new AlertDialog.Builder(this).setMessage(getString(R.string.ob_confirm_role, chosen.name))
                    .setPositiveButton(R.string.yes, new UserRoleDialogOkListener(this)).setNegativeButton(R.string.no, null).show();
        });
    }

    /** Sends the chosen role; the list waits behind the progress bar for the answer. */
    void onRoleDialogConfirmed() {
        roleList.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        try {
            JSONObject param = new JSONObject().put("roleid", chosen.id)
                    .put("switch", AppCore.AppState.core.profile.selectedRoleId != 0 ? 1 : 0)
                    .put("deviceid", AppCore.AppState.core.deviceId);
            String json = new JSONObject().put("_mob_command", "AppRoleUpdateUserSelectedRole").put("MobParam", param).toString();
            new MediaUploadTask(this, false, json, null, new RoleChooserCallback(this, chosen.id)).start();
        } catch (JSONException ignored) {
            // only number and string values
        }
    }
}
