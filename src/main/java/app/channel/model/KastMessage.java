package app.channel.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** A kast (message) row of the inbox, form and store lists. */
public class KastMessage {
    public long kastId, channelId, channelRowId;
    public int messageType;
    public String title = "", description = "", url = "";

    /** One kast per object of a server page's "data" array; a null array gives an empty list. */
    public static ArrayList<KastMessage> parseList(JSONArray data) {
        ArrayList<KastMessage> list = new ArrayList<>();
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject o = data.optJSONObject(i);
            if (o == null) continue;
            KastMessage k = new KastMessage();
            k.kastId = o.optLong("kastid");
            k.channelId = o.optLong("channelid");
            k.title = o.optString("title");
            k.description = o.optString("description", "");
            k.url = o.optString("url");
            list.add(k);
        }
        return list;
    }
}
