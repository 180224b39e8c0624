package com.telbeto.edusports.activities;

class ForwardRunnable implements Runnable
{

    final String first;

    final String second;

    final String third;

    final ComposeMessageHolder owner;

    final String fourth;


    ForwardRunnable(ComposeMessageHolder composemessagelistener, String s, String s1, String s2, String s3)
    {
        owner = composemessagelistener;
        first = s;
        second = s1;
        third = s2;
        fourth = s3;
    }

    /**
     * Hands the four captured strings to loadAndSubmitForm, in constructor order, when run.
     */
    public void run()
    {
        owner.activity.loadAndSubmitForm(first, second, third, fourth);
    }
}
