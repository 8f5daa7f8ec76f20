/*
 * Pair of callbacks told when a wheel starts and stops scrolling.
 */
package cn.sh.ideal.timelib;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
