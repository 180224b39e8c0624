/*
 * Forwards each tap on its view to BlogComposeActivity.submitBlog(), keeping the owning activity
 * only for that call.
 */
package com.telbeto.edusports.activities;

import android.view.View;

/**
 * Submits the blog post when tapped.
 */
class BlogComposeClickListener2 implements View.OnClickListener {
    final BlogComposeActivity owner;

    BlogComposeClickListener2(BlogComposeActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.submitBlog();
    }
}
