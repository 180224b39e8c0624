/*
 * Scroll listener for the chat list. It shows a scroll-down button while a fling is under way and
 * hides it once the list reaches its end. It hides the message preview on every scroll-state
 * change and records that the user has scrolled by touch.
 */
package com.telbeto.edusports.activities;

import android.view.View;
import android.widget.AbsListView;

import com.telbeto.edusports.R;

class KastChatScrollListener implements AbsListView.OnScrollListener {
    private final KastChatActivity kastChatActivity;

    KastChatScrollListener(KastChatActivity kastChatActivity) {
        this.kastChatActivity = kastChatActivity;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalitemcount) {
        // The end is reached when the visible count equals the items from the first visible one to
        // the end; for example, 5 visible from 15 of 20.
        if (visibleItemCount == (totalitemcount - firstVisibleItem)) {
            if (kastChatActivity.findViewById(R.id.chat_scroll_down).getVisibility() == View.VISIBLE) {
                kastChatActivity.findViewById(R.id.chat_scroll_down).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        kastChatActivity.hidePreview();
        if (scrollState == SCROLL_STATE_FLING) {
            kastChatActivity.findViewById(R.id.chat_scroll_down).setVisibility(View.VISIBLE);
        }
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            kastChatActivity.userScrolled = true;
        }
    }
}
