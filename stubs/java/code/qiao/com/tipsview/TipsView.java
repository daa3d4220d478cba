/*
 * Stand-in for TipsView (a drag-to-dismiss badge view, not served by any registry): attach(view,
 * listener) lets the badge follow the finger. Let go far enough away (twice the badge's size, at least
 * 48dp) and the badge hides and the listener hears onComplete; let go nearer and it springs back with
 * onCancel. onStart comes when the drag begins.
 */
package code.qiao.com.tipsview;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class TipsView extends View {

    public interface DragListener {

        void onStart();

        void onComplete();

        void onCancel();
    }

    public TipsView(Context context) {
        super(context);
    }

    public static TipsView create(Activity activity) {
        return new TipsView(activity);
    }

    public void attach(View badge, final DragListener listener) {
        final float minDistance = 48 * getResources().getDisplayMetrics().density;
        badge.setOnTouchListener(new OnTouchListener() {

            private float downX;

            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    if (v.getParent() != null) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    listener.onStart();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    v.setTranslationX(dx);
                    v.setTranslationY(dy);
                    return true;
                case MotionEvent.ACTION_UP:
                    v.setTranslationX(0);
                    v.setTranslationY(0);
                    float limit = Math.max(minDistance, 2 * Math.max(v.getWidth(), v.getHeight()));
                    if (dx * dx + dy * dy >= limit * limit) {
                        v.setVisibility(View.INVISIBLE);
                        listener.onComplete();
                    } else {
                        listener.onCancel();
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    v.setTranslationX(0);
                    v.setTranslationY(0);
                    listener.onCancel();
                    return true;
                default:
                    return false;
                }
            }
        });
    }
}
