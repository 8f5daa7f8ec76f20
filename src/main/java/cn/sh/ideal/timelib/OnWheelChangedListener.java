/*
 * Callback that gets the wheel whose value moved, with its old and new values.
 */
package cn.sh.ideal.timelib;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
