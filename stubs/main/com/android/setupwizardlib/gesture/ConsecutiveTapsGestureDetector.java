/*
 * Stand-in for the setup wizard library's ConsecutiveTapsGestureDetector, which no registry serves.
 * It counts taps that land one after another inside a view, each within the double-tap timeout of
 * the last, and reports the running count.
 */
package com.android.setupwizardlib.gesture;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class ConsecutiveTapsGestureDetector {

    public interface OnConsecutiveTapsListener {
        void onConsecutiveTaps(int numOfConsecutiveTaps);
    }

    private final OnConsecutiveTapsListener mListener;
    private final View mView;
    private int mConsecutiveTapsCounter = 0;
    private long mLastTapTime = 0;

    public ConsecutiveTapsGestureDetector(OnConsecutiveTapsListener listener, View view) {
        mListener = listener;
        mView = view;
    }

    public void onTouchEvent(MotionEvent ev) {
        if (ev.getAction() != MotionEvent.ACTION_UP) {
            return;
        }
        Rect viewRect = new Rect();
        int[] location = new int[2];
        mView.getLocationOnScreen(location);
        viewRect.set(location[0], location[1], location[0] + mView.getWidth(),
                location[1] + mView.getHeight());
        if (!viewRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
            resetCounter();
            return;
        }
        if (mConsecutiveTapsCounter > 0
                && ev.getEventTime() - mLastTapTime > ViewConfiguration.getDoubleTapTimeout()) {
            mConsecutiveTapsCounter = 0;
        }
        mConsecutiveTapsCounter++;
        mLastTapTime = ev.getEventTime();
        mListener.onConsecutiveTaps(mConsecutiveTapsCounter);
    }

    public void resetCounter() {
        mConsecutiveTapsCounter = 0;
    }
}
