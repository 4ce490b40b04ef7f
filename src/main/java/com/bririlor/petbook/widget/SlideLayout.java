/*
 * The view's horizontal scroll offset is the reveal amount: 0 is closed, and the second child's
 * measured width is fully open. Touches pass through onInterceptTouchEvent or onTouchEvent into
 * down() and checkDrag(), which set dragging. While dragging, each move scrolls the view. On
 * release, setOpen snaps to the nearer end, animated by the Scroller through computeScroll. The
 * listener hears each state change and is asked to close other rows when a drag starts, so a list
 * can keep one row open.
 */
package com.bririlor.petbook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Swipe-to-reveal row: the first child fills the width, the second sits past the right edge and
 * is revealed by a horizontal swipe to the left. Only horizontal drags beyond the touch slop are
 * intercepted, so taps still reach the children.
 */
public class SlideLayout extends ViewGroup {

    /**
     * Length of an animated snap, in milliseconds.
     */
    private static final int DURATION = 250;

    private final Scroller scroller;
    private final int touchSlop;

    private boolean enable = true;
    /**
     * Logical state. During a drag or animation it can differ from the current scroll offset.
     */
    private boolean open;
    private boolean dragging;
    /**
     * Gesture start, used by checkDrag to measure how far the finger moved from it.
     */
    private float downX;
    private float downY;
    /**
     * Position of the previous move; each move scrolls by the difference from it.
     */
    private float lastX;

    private OnStateChangeListener listener;

    public SlideLayout(Context context) {
        this(context, null);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * False turns swiping off; the children still get their taps.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public void close() {
        setOpen(false, true);
    }

    /**
     * Scrolls to the open or closed position; the listener hears of every change of state.
     */
    public void setOpen(boolean open, boolean animate) {
        int target = open ? getMaxScroll() : 0;
        if (animate) {
            // Starts from the current offset, so a snap animates only the remaining distance. For
            // example, scrollX 60 to target 120 animates 60 px.
            scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, DURATION);
            postInvalidate();
        } else {
            // Stops a running animation, so it cannot override this jump on the next frame.
            scroller.abortAnimation();
            scrollTo(target, 0);
        }
        // The listener fires only on a real change. Calling again with the same state moves the
        // view but reports nothing.
        if (this.open != open) {
            this.open = open;
            if (listener != null) {
                listener.onChange(this, open);
            }
        }
    }

    private int getMaxScroll() {
        View menu = getChildCount() > 1 ? getChildAt(1) : null;
        // Without a second child the maximum is 0, so drags clamp to 0 and nothing is revealed.
        return menu == null ? 0 : menu.getMeasuredWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        // The content's size decides this view's size, within the limits of the parent's specs.
        int width = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
        int height = resolveSize(content.getMeasuredHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        // The content is measured again at exactly the final size, so it fills the row.
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            // A fixed width is used exactly, and WRAP_CONTENT lets the menu take its natural
            // width. The height below matches the row.
            int menuWidth = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
                    menu.getLayoutParams().width);
            menu.measure(menuWidth, exactHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (getChildCount() > 0) {
            getChildAt(0).layout(0, 0, width, height);
        }
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            // The menu sits just past the right edge, off screen until the view scrolls.
            menu.layout(width, 0, width + menu.getMeasuredWidth(), height);
        }
        // Keeps an open row open after a new layout (e.g. the menu's width changed).
        if (scroller.isFinished() && !dragging) {
            // Skipped during an animation or drag, so a new layout does not make the row jump.
            scrollTo(open ? getMaxScroll() : 0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                // The press is never intercepted, so children still receive it and taps keep
                // working.
                return false;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                lastX = ev.getX();
                // Returning true takes the gesture from the child, which receives CANCEL, and
                // sends later events to onTouchEvent.
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                if (dragging) {
                    // A finger moving left raises the offset: lastX 300 and x 290 add 10 px. The
                    // result is clamped between 0 and the menu width.
                    int x = getScrollX() + (int) (lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(getMaxScroll(), x)), 0);
                }
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Past half the menu width the row opens. With a 200 px menu, scrollX 120
                    // opens it and 80 closes it.
                    setOpen(getScrollX() > getMaxScroll() / 2, true);
                }
                break;
            default:
                break;
        }
        // Returning true keeps the gesture coming here, even when no child took the press.
        return true;
    }

    private void down(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        lastX = downX;
        // Each gesture starts undecided; only checkDrag sets dragging again.
        dragging = false;
    }

    private void checkDrag(MotionEvent ev) {
        if (dragging) {
            return;
        }
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // Needs a mostly horizontal move past the slop. With slop 16, dx 20 and dy 5 start a drag;
        // dx 20 and dy 30 do not, so a vertical scroll can happen instead.
        if (dx > touchSlop && dx > dy) {
            dragging = true;
            scroller.abortAnimation();
            if (getParent() != null) {
                // Keeps a scrolling parent, such as a list, from taking the rest of the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (listener != null) {
                // The result of closeAll is not used here.
                listener.closeAll(this);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the Scroller's next position and schedules another frame until the
        // animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    public interface OnStateChangeListener {
        void onChange(SlideLayout slideLayout, boolean isOpen);

        /**
         * Closes every other open row; true when one was closed.
         */
        boolean closeAll(SlideLayout slideLayout);
    }
}
