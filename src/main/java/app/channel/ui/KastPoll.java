package app.channel.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.KastActivity;
import com.telbeto.edusports.core.XmppClient;
import com.telbeto.edusports.core.basecore.AppCore;

/**
 * The options of a poll kast (LK_PollOption) on its page: a choice and a Vote button while the
 * user has not voted and the poll is open, else each option with its count. A vote goes to the
 * server over XMPP and the kast is marked participated.
 */
class KastPoll implements View.OnClickListener {
    /** The message type of a poll vote sent to the server. */
    static final int MTYPE_POLL_VOTE = 3;

    final ContactFragment page;
    final LinearLayout box;
    RadioGroup choices;

    private KastPoll(ContactFragment page, LinearLayout box) {
        this.page = page;
        this.box = box;
    }

    /** Shows the kast's poll under its text, or nothing when the kast has no options. */
    static KastPoll bind(ContactFragment page, View root) {
        ViewGroup parent = (ViewGroup) root.findViewById(R.id.parent);
        if (parent == null) return null;
        View old = parent.findViewWithTag("poll");
        if (old != null) parent.removeView(old);
        if (num(page, "SELECT COUNT(*) FROM LK_PollOption WHERE KastID=?", page.kastId) == 0) return null;
        LinearLayout box = new LinearLayout(page.getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setTag("poll");
        parent.addView(box, parent.indexOfChild(root.findViewById(R.id.f_mk_Msgtext)) + 1);
        KastPoll poll = new KastPoll(page, box);
        poll.show();
        AppCore.activePollKastId = page.kastServerId;
        poll.fetchResults();
        return poll;
    }

    /** A poll with a publish node (PollNode on PollNodeHost): its latest results are fetched, then shown with the counts. */
    void fetchResults() {
        Cursor c = page.dataHelper.getDatabase().rawQuery("SELECT IFNULL(PollNode, ''), IFNULL(PollNodeHost, '') FROM LK_Kast WHERE _id=?",
                new String[]{String.valueOf(page.kastId)});
        final boolean found = c.moveToFirst();
        final String node = found ? c.getString(0) : "", host = found ? c.getString(1) : "";
        c.close();
        if (node.isEmpty()) return;
        final XmppClient client = XmppClient.getInstance(page.getContext());
        new Thread(() -> {
            client.fetchPollResult(node, host, 0);
            box.post(() -> {
                if (choices == null) show();
            });
        }).start();
    }

    /** The first column of the first row, or 0. */
    static long num(ContactFragment page, String sql, Object... args) {
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) values[i] = String.valueOf(args[i]);
        Cursor c = page.dataHelper.getDatabase().rawQuery(sql, values);
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    void show() {
        box.removeAllViews();
        boolean voted = num(page, "SELECT IsParticipated FROM LK_Kast WHERE _id=?", page.kastId) == 1;
        boolean closed = num(page, "SELECT IsPollClosed FROM LK_Kast WHERE _id=?", page.kastId) == 1;
        choices = voted || closed ? null : new RadioGroup(page.getContext());
        Cursor c = page.dataHelper.getDatabase().rawQuery("SELECT OptionNo, OptionText, OptionCount FROM LK_PollOption"
                + " WHERE KastID=? ORDER BY OptionNo", new String[]{String.valueOf(page.kastId)});
        while (c.moveToNext()) {
            if (choices != null) {
                RadioButton option = new RadioButton(page.getContext());
                option.setId(c.getInt(0));
                option.setText(c.getString(1));
                choices.addView(option);
            } else {
                TextView result = new TextView(page.getContext());
                result.setText(page.getString(R.string.poll_option_count, c.getString(1), c.getInt(2)));
                box.addView(result);
            }
        }
        c.close();
        if (choices == null) return;
        box.addView(choices);
        Button vote = new Button(page.getContext());
        vote.setText(R.string.poll_vote);
        vote.setOnClickListener(this);
        box.addView(vote);
    }

    /** The Vote button: the chosen option is sent, counted and the results shown. */
    @Override
    public void onClick(View v) {
        int optionNo = choices.getCheckedRadioButtonId();
        if (optionNo <= 0) return;
        SQLiteDatabase db = page.dataHelper.getDatabase();
        long optionServerId = num(page, "SELECT OptionServerID FROM LK_PollOption WHERE KastID=? AND OptionNo=?",
                page.kastId, optionNo);
        AppCore.AppState.session.sendMessage("<lkkast><mtype>" + MTYPE_POLL_VOTE + "</mtype><deviceid>" + AppCore.AppState.session.deviceId
                + "</deviceid><kastid>" + page.kastServerId + "</kastid><channelid>" + page.channelServerId + "</channelid><optionid>"
                + optionServerId + "</optionid><optionno>" + optionNo + "</optionno></lkkast>", MTYPE_POLL_VOTE, "POLL" + page.kastServerId, true, "");
        db.execSQL("UPDATE LK_Kast SET IsParticipated=1 WHERE _id=?", new Object[]{page.kastId});
        db.execSQL("UPDATE LK_PollOption SET OptionCount=OptionCount+1 WHERE KastID=? AND OptionNo=?", new Object[]{page.kastId, optionNo});
        if (page.getActivity() instanceof KastActivity) ((KastActivity) page.getActivity()).isPollParticipated = 1;
        show();
    }
}
