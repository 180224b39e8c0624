package app.channel.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.image.loader.ImageLoader;

import com.telbeto.edusports.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One web-store kast page, from the argument "jasonarray" (a JSON array holding the kast): its
 * title and text, an image shown in place (urlcontent 1) or other media (2 video, 3 audio, 4 pdf)
 * opened by the app that plays it.
 */
public class ViewActionHandler extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_ws_kast, container, false);
        JSONObject kast;
        try {
            kast = new JSONArray(getArguments().getString("jasonarray", "[]")).optJSONObject(0);
        } catch (JSONException e) {
            kast = null;
        }
        if (kast == null) return root;
        ((TextView) root.findViewById(R.id.ws_kast_title)).setText(kast.optString("title"));
        ((TextView) root.findViewById(R.id.ws_kast_description)).setText(kast.optString("description"));
        final String url = kast.optString("url");
        int content = kast.optInt("urlcontent", 0);
        if (url.isEmpty() || content == 0) return root;
        if (content == 1) {
            ImageView image = (ImageView) root.findViewById(R.id.ws_kast_image);
            image.setVisibility(View.VISIBLE);
            ImageLoader.with(getActivity()).manager().load(url).into(image);
        } else {
            final String type = content == 2 ? "video/*" : content == 3 ? "audio/*" : "application/pdf";
            View open = root.findViewById(R.id.ws_kast_media);
            open.setVisibility(View.VISIBLE);
            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), type));
                }
            });
        }
        return root;
    }
}
