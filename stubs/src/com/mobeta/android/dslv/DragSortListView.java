// Stand-in for the DragSortListView library (not served): a ListView reordered by dragging.
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Stand-in for the DragSortListView library (com.mobeta.android.dslv), which is not served by
 * Maven Central. Only what the app calls: a ListView whose rows are reordered by dragging.
 * Holding a row for the long-press time picks it up; moving and releasing over another row
 * reports drop(from, to) to the DropListener, which moves the item.
 */
public class DragSortListView extends ListView {

    /**
     * A drag here only sets the dragging flag and fades the picked-up row to half opacity; no
     * floating copy of the row follows the finger and the other rows do not move aside, unlike the
     * library, which draws a floating view while dragging.
     */
    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener dropListener;
    private int dragFrom = INVALID_POSITION;
    private boolean dragging;
    private float downY;
    private long lastEventTime = -1;
    private int lastAction = -1;

    private final Runnable startDrag = new Runnable() {
        @Override
        public void run() {
            if (dragFrom != INVALID_POSITION && dropListener != null) {
                dragging = true;
                View row = getChildAt(dragFrom - getFirstVisiblePosition());
                if (row != null) {
                    row.setAlpha(0.5f);
                }
            }
        }
    };

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasDragging = dragging;
        track(ev);
        if (dragging || wasDragging) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void track(MotionEvent ev) {
        int action = ev.getActionMasked();
        // the same event can reach both onInterceptTouchEvent and onTouchEvent
        if (ev.getEventTime() == lastEventTime && action == lastAction) {
            return;
        }
        lastEventTime = ev.getEventTime();
        lastAction = action;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                dragFrom = pointToPosition((int) ev.getX(), (int) ev.getY());
                downY = ev.getY();
                removeCallbacks(startDrag);
                postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    removeCallbacks(startDrag);
                }
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(startDrag);
                if (dragging) {
                    int to = pointToPosition((int) ev.getX(), (int) ev.getY());
                    if (to == INVALID_POSITION) {
                        View first = getChildAt(0);
                        to = (first != null && ev.getY() < first.getTop()) ? getFirstVisiblePosition() : getCount() - 1;
                    }
                    endDrag();
                    if (to >= 0 && dragFrom >= 0) {
                        dropListener.drop(dragFrom, to);
                    }
                }
                dragFrom = INVALID_POSITION;
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(startDrag);
                endDrag();
                dragFrom = INVALID_POSITION;
                break;
            default:
                break;
        }
    }

    private void endDrag() {
        dragging = false;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(1f);
        }
    }
}
