/*
 * Updates the intro pager's indicators from scroll callbacks only.
 */
package com.telbeto.edusports.activities;

import androidx.viewpager.widget.ViewPager;

class FirstScreenPageListener implements ViewPager.OnPageChangeListener {
	final FirstScreenIntroHelp help;
	
	FirstScreenPageListener(FirstScreenIntroHelp viewPagerHelp){
		help = viewPagerHelp;
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int index, float arg1, int arg2) {
		// An offset of 0 means the page has fully settled, so the indicators update once per page.
		if(arg1==0) help.updateIndicators(index);
		
	}

	@Override
	public void onPageSelected(int arg0) {
		
	}

}
