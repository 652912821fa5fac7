/*
 * Part of a small working wheel picker written for this project in place of the
 * com.amo.demo.wheelview widget: what a WheelView shows, one text per item.
 */
package com.amo.demo.wheelview;

public interface WheelAdapter {
    int getItemsCount();

    /** Text of the item at index, or null outside 0..getItemsCount()-1. */
    String getItem(int index);

    /** Length in characters of the longest item text. */
    int getMaximumLength();
}
