/*
 * Supplies a wheel's item texts by index, how many there are, and the longest item length.
 */
package cn.sh.ideal.timelib;

public interface WheelAdapter {

    String getItem(int index);

    int getItemsCount();

    int getMaximumLength();
}
