// Stand-in for PullToRefreshBase from Chris Banes' Android-PullToRefresh
// (com.handmark.pulltorefresh.library), because no registry here serves that library. A small
// working replacement: a vertical LinearLayout that holds the refreshable view and turns a drag
// past the view's top (PULL_FROM_START) or bottom (PULL_FROM_END) into pull states, reporting each
// state change to the OnPullEventListener. A release past the threshold refreshes until
// onRefreshComplete(). Only the members the app calls, and what they need.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** The edge a pull starts from. */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    /** The content follows the finger at this fraction of the drag. */
    private static final float FRICTION = 0.5f;
    private static final int RELEASE_DISTANCE_DP = 64;

    private final T refreshableView;
    private final int touchSlop;
    private final int releaseDistance;

    private OnPullEventListener<T> onPullEventListener;
    private State state = State.RESET;
    private Mode currentMode = Mode.PULL_FROM_START;
    private boolean dragging;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        releaseDistance = Math.round(RELEASE_DISTANCE_DP * getResources().getDisplayMetrics().density);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its first item at its top, so a drag down pulls. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the refreshable view shows its last item at its bottom, so a drag up pulls. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        onPullEventListener = listener;
    }

    /** Ends a refresh; does nothing when none is running. */
    public final void onRefreshComplete() {
        if (state == State.REFRESHING) {
            setState(State.RESET);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfPulled(event.getY() - downY);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Nothing inside took the touch (e.g. no items): follow it from here.
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (!dragging) {
                    startDragIfPulled(dy);
                }
                if (dragging) {
                    pull(dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Snaps back at once, even when the release starts a refresh; the library
                    // keeps its header in view until onRefreshComplete().
                    scrollTo(0, 0);
                    setState(state == State.RELEASE_TO_REFRESH ? State.REFRESHING : State.RESET);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startDragIfPulled(float dy) {
        if (state == State.REFRESHING) {
            return;
        }
        // Both edges can always start a pull here; the library pulls only from the edges its Mode
        // allows, by default the start alone.
        if (dy > touchSlop && isReadyForPullStart()) {
            currentMode = Mode.PULL_FROM_START;
            dragging = true;
        } else if (-dy > touchSlop && isReadyForPullEnd()) {
            currentMode = Mode.PULL_FROM_END;
            dragging = true;
        }
    }

    private void pull(float dy) {
        int distance = Math.round((currentMode == Mode.PULL_FROM_START ? dy : -dy) * FRICTION);
        if (distance < 0) {
            distance = 0;
        }
        scrollTo(0, currentMode == Mode.PULL_FROM_START ? -distance : distance);
        setState(distance >= releaseDistance ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
    }

    private void setState(State newState) {
        if (newState == state) {
            return;
        }
        state = newState;
        if (onPullEventListener != null) {
            onPullEventListener.onPullEvent(this, state, currentMode);
        }
    }
}
