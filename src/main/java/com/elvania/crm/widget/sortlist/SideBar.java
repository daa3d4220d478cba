/*
 * A vertical index bar that draws its entries in equal-height slots and maps a touch's Y position
 * to the slot under the finger. While the finger is down, each event reports that slot's entry to
 * the listener and puts it in the optional text view. Lifting or cancelling hides the text view.
 * setShowHeader swaps the entry array and redraws, so drawing and touch mapping always use the
 * same count.
 */
package com.elvania.crm.widget.sortlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z bar beside a sorted list: touching a letter names it to the listener and shows it in
 * the given text view until the finger lifts.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /**
     * Twenty-seven entries: A to Z, then "#" last. This matches the section SortAdapter files
     * non-letter names under.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * Shares the LETTERS array unless a header is shown. It is never written in place, so the
     * shared constant stays as declared.
     */
    private String[] letters = LETTERS;
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(24);
        paint.setColor(0xFF666666);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    /** With a header the bar starts with "↑", which jumps to the top. */
    public void setShowHeader(boolean showHeader) {
        if (showHeader) {
            // A fresh array one slot longer, so LETTERS itself is not altered: 27 entries become
            // 28, with the arrow at index 0.
            letters = new String[LETTERS.length + 1];
            letters[0] = "↑";
            System.arraycopy(LETTERS, 0, letters, 1, LETTERS.length);
        } else {
            letters = LETTERS;
        }
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each entry gets an equal slice of the height. For example, a 560 px bar with 28 entries
        // gives 20 px slots, and entry i's baseline sits at the bottom of slot i.
        float height = (float) getHeight() / letters.length;
        for (int i = 0; i < letters.length; i++) {
            canvas.drawText(letters[i], (getWidth() - paint.measureText(letters[i])) / 2, height * (i + 1), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Uses the same slicing as onDraw: y=130 on a 560 px bar with 28 entries gives
        // 130/560*28=6.5, truncated to 6. A Y far enough outside the bar gives an index outside
        // the array, which the check below ignores.
        int index = (int) (event.getY() / getHeight() * letters.length);
        // Up or cancel only hides the preview and reports no letter.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (textView != null) {
                textView.setVisibility(INVISIBLE);
            }
            return true;
        }
        if (index >= 0 && index < letters.length) {
            if (textView != null) {
                textView.setText(letters[index]);
                textView.setVisibility(VISIBLE);
            }
            if (listener != null) {
                listener.onTouchingLetterChanged(letters[index]);
            }
        }
        // Consumes every event, so the bar keeps receiving the rest of the gesture.
        return true;
    }
}
