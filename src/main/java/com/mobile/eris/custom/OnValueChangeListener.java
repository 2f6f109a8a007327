/*
 * Callback receiving a label string and a checked state, and returning a boolean.
 */
package com.mobile.eris.custom;

public interface OnValueChangeListener {
    boolean onValueChanged(String toString, boolean result);
}
