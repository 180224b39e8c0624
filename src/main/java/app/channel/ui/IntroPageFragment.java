/*
 * Builds one intro page from its fragment arguments. A bundled drawable id takes priority; an
 * image URL loaded through ImageLoader is used only when no drawable is given. The help text is
 * set under the image in both cases.
 */
package app.channel.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.image.loader.ImageLoader;

import com.telbeto.edusports.R;

/**
 * One page of the intro pager: its image (the bundled drawable "imageresource", or "imageUrl"
 * when that is 0) above its help text.
 */
public class IntroPageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.intro_page, container, false);
        // A fragment created without arguments reads from an empty Bundle, where getInt gives 0
        // and getString gives null, so neither image branch runs and the text is set to null.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        ImageView image = page.findViewById(R.id.intro_image);
        // Bundle.getInt returns 0 for a missing key, so an absent drawable id falls through to the
        // URL branch.
        if (args.getInt("imageresource") != 0) {
            image.setImageResource(args.getInt("imageresource"));
        } else if (args.getString("imageUrl") != null) {
            ImageLoader.with(getActivity()).manager().load(args.getString("imageUrl")).into(image);
        }
        ((TextView) page.findViewById(R.id.intro_text)).setText(args.getString("helptext"));
        return page;
    }
}
