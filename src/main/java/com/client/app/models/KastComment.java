package com.client.app.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** A comment on a kast, as the server lists it. */
public class KastComment {
    public long kastId, parentId;
    public int type, authorType;
    public String authorId, content;

    /** One comment per object of the server's "data" array; a null array gives an empty list. */
    public static ArrayList<KastComment> parseList(JSONArray data) {
        ArrayList<KastComment> list = new ArrayList<>();
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject o = data.optJSONObject(i);
            if (o == null) continue;
            KastComment c = new KastComment();
            c.kastId = o.optLong("kastid");
            c.parentId = o.optLong("parentid");
            c.type = o.optInt("commenttype");
            c.authorType = o.optInt("commentedbytype");
            c.authorId = o.optString("commentedby");
            c.content = o.optString("commentcontent");
            list.add(c);
        }
        return list;
    }
}
