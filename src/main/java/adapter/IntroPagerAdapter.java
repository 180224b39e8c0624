/*
 * Builds the onboarding pages for a fragment view pager and hands each page's data to an
 * IntroPageFragment through its arguments. The constructor fills introPages either from the remote
 * URL and help-text arrays in AppSettings or from five bundled drawable and string resources.
 * getCount and getItem then read that list.
 */
package adapter;

import android.content.Context;
import android.os.Bundle;

import app.channel.ui.IntroPageFragment;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppSettings;

import java.util.ArrayList;

public class IntroPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

	public ArrayList<IntroPage> introPages = new ArrayList<>();

	public IntroPagerAdapter(androidx.fragment.app.FragmentManager fm, Context context) {
		super(fm);

		if(AppSettings.useRemoteImages){

			// introHelpTexts is read at the same index as introImageUrls, so it must be at least
			// as long; page numbers here start at 0, while local pages are numbered 1 to 5.
			for (int index=0;index<AppSettings.introImageUrls.length;index++){
				IntroPage introPage = new IntroPage(index, AppSettings.introImageUrls[index],
						AppSettings.introHelpTexts[index]);

				introPages.add(introPage);
			}
		}else {
			IntroPage page = new IntroPage(1, R.drawable.introimg1, context
					.getResources().getString(R.string.introhelptext1));
			introPages.add(page);
			page = new IntroPage(2, R.drawable.introimg2, context.getResources()
					.getString(R.string.introhelptext2));
			introPages.add(page);
			page = new IntroPage(3, R.drawable.introimg3, context.getResources()
					.getString(R.string.introhelptext3));
			introPages.add(page);
			page = new IntroPage(4, R.drawable.introimg4, context.getResources()
					.getString(R.string.introhelptext4));
			introPages.add(page);

			page = new IntroPage(5, R.drawable.introimg5, context.getResources()
					.getString(R.string.introhelptext5));
			introPages.add(page);

		}
	}

	@Override
	public int getCount() {

		return introPages.size();
	}

	@Override
	public androidx.fragment.app.Fragment getItem(int position) {
		Bundle args = new Bundle();
		args.putInt("pageno", introPages.get(position).pageNo);
		// imageRes stays 0 for URL pages because that constructor never sets it; imageUrl is added
		// only when non-null, so local pages carry no imageUrl key.
		args.putInt("imageresource", introPages.get(position).imageRes);
		if(introPages.get(position).imageUrl!=null) {
			args.putString("imageUrl", introPages.get(position).imageUrl);
		}
		args.putString("helptext", introPages.get(position).helpText);

		androidx.fragment.app.Fragment fragment = new IntroPageFragment();

		fragment.setArguments(args);
		return fragment;

	}
	/**
	 * Holds either a drawable id or an image URL, depending on which constructor built it, plus
	 * the page number and help text.
	 */
	class IntroPage {
		public int pageNo;
		public int imageRes;
		public String imageUrl = null;
		public String helpText;

		public IntroPage(int pageNo, int imageRes, String helpText) {
			this.pageNo = pageNo;
			this.imageRes = imageRes;
			this.helpText = helpText;

		}
		public IntroPage(int pageNo,String imageUrl, String helpText) {
			this.pageNo = pageNo;
			this.imageUrl = imageUrl;
			this.helpText = helpText;

		}
	}
}
