/*
 * Draws a strip of '#' and the letters A to Z and, on touch, selects the first list row matching
 * the letter under the finger. Each row is compared by the trimmed, upper-cased String.valueOf of
 * its adapter item. '#' matches the first row that does not start with a letter, and a blank row
 * counts as '#'. Touches are handled only after setListView has given a list that has an adapter.
 */
package com.telbeto.edusports.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The A to Z strip beside a list: touching a letter scrolls the list to its first row whose text
 * starts with that letter.
 */
public class AlphaSideSelector extends View {
    static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    ListView listView;

    public AlphaSideSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The height is split into 27 equal slots, and each letter sits on the bottom of its slot
        // as baseline.
        float step = getHeight() / (float) LETTERS.length();
        for (int i = 0; i < LETTERS.length(); i++)
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, step * (i + 1), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listView == null || listView.getAdapter() == null) return false;
        // With a height of 540 and y 100, 100/540*27 truncates to 5, which is 'E'; clamping makes
        // drags above or below the strip pick '#' or 'Z'.
        int index = (int) (event.getY() / getHeight() * LETTERS.length());
        char letter = LETTERS.charAt(Math.max(0, Math.min(LETTERS.length() - 1, index)));
        ListAdapter adapter = listView.getAdapter();
        // Scans every row on each touch event, including moves; the first match wins, and nothing
        // is selected when no row matches.
        for (int i = 0; i < adapter.getCount(); i++) {
            String text = String.valueOf(adapter.getItem(i)).trim().toUpperCase();
            char first = text.isEmpty() ? '#' : text.charAt(0);
            if (letter == '#' ? !Character.isLetter(first) : first == letter) {
                listView.setSelection(i);
                break;
            }
        }
        return true;
    }
}
