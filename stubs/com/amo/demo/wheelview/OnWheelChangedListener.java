/*
 * Part of a small working wheel picker written for this project in place of the
 * com.amo.demo.wheelview widget: told each time a WheelView's current item changes.
 */
package com.amo.demo.wheelview;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
