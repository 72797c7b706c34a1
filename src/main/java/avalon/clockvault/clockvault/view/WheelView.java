/*
 * Pads the caller's list with offset blank rows at each end and sizes the view to offset * 2 + 1
 * rows, so every real item can reach the middle row. After a finger lifts, ScrollHandler samples
 * scrollY every 50 ms until it stops changing. It then records the middle row or posts a runnable
 * to finish the snap. setOffset must come before setItems, which needs layout params and at least
 * one padded row.
 */
package avalon.clockvault.clockvault.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the items scroll past a window of offset * 2 + 1 rows, and the middle row is
 * the selection. After a scroll settles it snaps to the nearest row.
 */
public class WheelView extends ScrollView {
    /**
     * Holds offset empty strings, then the caller's items, then offset empty strings; rows holds
     * one TextView per entry in the same order.
     */
    List<String> items = new ArrayList<String>();
    LinearLayout rows;
    int offset;
    int itemHeight;
    /**
     * Indexes the padded list: with offset 1, the caller's item 0 is index 1.
     */
    int selectedIndex;
    /**
     * Last sampled scrollY; two equal samples 50 ms apart mean the scroll has settled.
     */
    int initialY;
    ScrollHandler scrollHandler = new ScrollHandler(this);

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /** Keeps the items with offset blank rows before and after them, and builds one row each. */
    public void setItems(List<String> list) {
        items.clear();
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        rows.removeAllViews();
        for (String item : items) {
            TextView row = new TextView(getContext());
            row.setText(item);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            row.setGravity(Gravity.CENTER);
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            row.setSingleLine(true);
            rows.addView(row);
        }
        View first = rows.getChildAt(0);
        // MeasureSpec 0 is UNSPECIFIED, so the row reports its natural height before any layout.
        // All rows share text size and padding, so one height serves all.
        first.measure(0, 0);
        itemHeight = first.getMeasuredHeight();
        // For example offset 2 and 40 px rows give a 200 px window.
        getLayoutParams().height = itemHeight * (offset * 2 + 1);
        setLayoutParams(getLayoutParams());
        notifySelectionChanged();
    }

    public void setSeletion(int position) {
        selectedIndex = position + offset;
        post(new WheelScrollRunnable(this, position));
        notifySelectionChanged();
    }

    public String getSeletedItem() {
        return items.get(selectedIndex);
    }

    /** Shows the selected row in full colour and the others dimmed. */
    void notifySelectionChanged() {
        for (int i = 0; i < rows.getChildCount(); i++) {
            ((TextView) rows.getChildAt(i)).setTextColor(i == selectedIndex ? Color.WHITE : Color.GRAY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            initialY = getScrollY();
            postDelayed(scrollHandler, 50);
        }
        return super.onTouchEvent(ev);
    }

    /** Waits for the scroll to settle, then snaps to the row nearest the window's middle. */
    static class ScrollHandler implements Runnable {
        final WheelView wheel;

        ScrollHandler(WheelView wheel) {
            this.wheel = wheel;
        }

        @Override
        public void run() {
            if (wheel.initialY != wheel.getScrollY()) {
                wheel.initialY = wheel.getScrollY();
                wheel.postDelayed(this, 50);
                return;
            }
            // For example scrollY 90 with 40 px rows gives divided 2 and remainder 10. 10 is not
            // over 20, so the up runnable is posted.
            int remainder = wheel.initialY % wheel.itemHeight;
            int divided = wheel.initialY / wheel.itemHeight;
            if (remainder == 0) {
                // divided is the top visible row, so the middle one is divided + offset.
                wheel.selectedIndex = divided + wheel.offset;
                wheel.notifySelectionChanged();
            } else if (remainder > wheel.itemHeight / 2) {
                wheel.post(new WheelScrollDownRunnable(this, remainder, divided));
            } else {
                wheel.post(new WheelScrollUpRunnable(this, remainder, divided));
            }
        }
    }
}
