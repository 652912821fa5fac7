/*
 * Part of a small working wheel picker written for this project in place of the
 * com.amo.demo.wheelview widget: the numbers min..max (both included) as wheel items.
 */
package com.amo.demo.wheelview;

public class NumericWheelAdapter implements WheelAdapter {
    private final int min;
    private final int max;

    public NumericWheelAdapter(int min, int max) {
        this.min = min;
        this.max = Math.max(min, max);
    }

    @Override
    public int getItemsCount() {
        return max - min + 1;
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return String.valueOf(min + index);
    }

    @Override
    public int getMaximumLength() {
        return Math.max(String.valueOf(min).length(), String.valueOf(max).length());
    }
}
