/*
 * Shows channels from a directory list in a swipeable pager, one SettingsFragment per channel.
 * Each fragment gets its arguments from argsOf. The list arrives in "SearchArrayList", and the
 * pager opens at "position". While swiping, a short toast shows the current index.
 */
package com.telbeto.edusports.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.channel.model.ChannelInfo2;
import app.kast.channel.ui.SettingsFragment;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;

import java.util.ArrayList;

/**
 * A channel found in the directory lists, with its subscribe action (SettingsFragment); swiping
 * pages through the list it was chosen from ("SearchArrayList", starting at "position").
 */
public class SubscribeActivity extends BaseActivity {
    ArrayList<ChannelInfo2> channels;
    String requestFrom;

    /** The subscription screen's arguments for a channel of a directory list. */
    static Bundle argsOf(ChannelInfo2 c, String requestFrom) {
        Bundle b = new Bundle();
        b.putString("requestFrom", requestFrom);
        b.putLong("serverChannelID", c.id);
        b.putString("channelName", c.name);
        b.putString("channelHandle", c.handle);
        b.putString("channelDescription", c.description == null ? "" : c.description);
        b.putInt("ChannelType", c.type);
        b.putString("channelIconURL", c.logoUrl == null ? "" : c.logoUrl);
        b.putString("channelcategory", c.category);
        b.putInt("hsc", c.hideSubscriberCount);
        b.putInt("subscriberCount", c.subscriberCount);
        b.putInt("isMobileVerifcationRequired", c.hasMvr);
        b.putInt("isPWD", c.hasPassword);
        b.putString("pwd", c.password);
        b.putInt("SubsApprRequired", c.hasApp);
        b.putInt("islocr", c.hasLocation);
        b.putInt("isEmailReq", c.emailRequired);
        b.putInt("hasintro", c.hasIntro);
        b.putString("introtext", c.introText);
        b.putLong("introFormID", c.introFormId);
        b.putInt("hasgroups", c.hasGroups);
        b.putString("groupalias", c.groupAlias);
        return b;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        requestFrom = getIntent().getStringExtra("requestFrom");
        // An unchecked cast of the serializable extra; an absent extra becomes an empty list, so
        // the pager shows no pages.
        channels = (ArrayList<ChannelInfo2>) getIntent().getSerializableExtra("SearchArrayList");
        if (channels == null) channels = new ArrayList<>();
        setSupportActionBar((Toolbar) findViewById(R.id.subscribe_toolbar));
        // The title is the requestFrom extra and may be null.
        getSupportActionBar().setTitle(requestFrom);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ViewPager pager = (ViewPager) findViewById(R.id.subscribe_pager);
        // The state adapter creates fragments on demand, and with this behavior only the visible
        // page is resumed.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                SettingsFragment fragment = new SettingsFragment();
                // A null requestFrom is passed as "", so the fragment never gets a null here.
                fragment.setArguments(argsOf(channels.get(position), requestFrom == null ? "" : requestFrom));
                return fragment;
            }

            @Override
            public int getCount() {
                return channels.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }
        });
        int position = getIntent().getIntExtra("position", 0);
        // Jumps straight to the chosen channel without a scroll animation.
        pager.setCurrentItem(position, false);
        // The swipe hint shows only when there is something to swipe to; the toast is passed to a
        // task posted to run after 1500 ms.
        if (channels.size() > 1) {
            Toast toast = Toast.makeText(this, R.string.swipe_channels, Toast.LENGTH_SHORT);
            toast.show();
            new Handler().postDelayed(new SubscribeToastCancelTask(this, toast), 1500);
        }
    }

    /** "n / total" while swiping, for a moment. */
    void showPosition(int position) {
        // A 0-based position becomes 1-based, e.g. position 2 of 5 channels shows "3 / 5".
        Toast toast = Toast.makeText(this, (position + 1) + " / " + channels.size(), Toast.LENGTH_SHORT);
        toast.show();
        // The toast is handed to a runnable that runs 700 ms later.
        new Handler().postDelayed(new SubscribeToastCancelRunnable(this, toast), 700);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
