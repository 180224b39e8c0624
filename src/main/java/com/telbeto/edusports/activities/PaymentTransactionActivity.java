/*
 * List screen of the LK_Payment rows. onCreate queries the table by highest id first, formats each
 * row into a string of two or three lines, and shows the strings in a simple ArrayAdapter list.
 * statusText maps the stored status code to a label, and an empty-state view is shown when the
 * table has no rows.
 */
package com.telbeto.edusports.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.ChannelDatabase;

import java.util.ArrayList;

/**
 * The user's payment transactions as stored in the database, newest first: amount, status,
 * the app's and the gateway's transaction ids and the gateway's message.
 */
public class PaymentTransactionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_payment_transaction);
        setTitle(R.string.title_payments);
        ArrayList<String> rows = new ArrayList<>();
        Cursor c = new ChannelDatabase(this).getDatabase().rawQuery("SELECT * FROM LK_Payment ORDER BY _id DESC", null);
        while (c.moveToNext()) {
            String gateway = c.getString(c.getColumnIndexOrThrow("GWTransID"));
            String message = c.getString(c.getColumnIndexOrThrow("TxMessage"));
            // Example: amount 10, currency USD, status 1, app id A and gateway id G give "10 USD
            // Paid" then "A / G" on the next line. A third line is added when TxMessage is
            // non-empty, and an empty gateway id drops the " / " part.
            rows.add(c.getString(c.getColumnIndexOrThrow("Amount")) + " " + c.getString(c.getColumnIndexOrThrow("AmountCurrency"))
                    + "  " + statusText(c.getInt(c.getColumnIndexOrThrow("PaymentStatus")))
                    + "\n" + c.getString(c.getColumnIndexOrThrow("LKTransID"))
                    + (gateway.isEmpty() ? "" : " / " + gateway) + (message.isEmpty() ? "" : "\n" + message));
        }
        c.close();
        ((ListView) findViewById(R.id.payment_list)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        findViewById(R.id.payment_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The codes PaymentGatewayActivity returns: 1 paid, 0 not finished, others unpaid. */
    private static String statusText(int status) {
        return status == 1 ? "Paid" : status == 0 ? "Pending" : "Unpaid";
    }
}
