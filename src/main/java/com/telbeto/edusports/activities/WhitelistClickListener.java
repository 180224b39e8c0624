/*
 * Any click on the attached view calls openNextScreen on the IntroWhitelist it was built with.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class WhitelistClickListener implements View.OnClickListener
{

    final IntroWhitelist whitelist;


    WhitelistClickListener(IntroWhitelist introwhitelist)
    {
        whitelist = introwhitelist;
    }

    public void onClick(View view)
    {
        whitelist.openNextScreen();
    }
}
