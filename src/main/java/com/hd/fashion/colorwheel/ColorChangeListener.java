package com.hd.fashion.colorwheel;

/**
 * Told each time a colour is picked, before the choice is confirmed.
 */
public interface ColorChangeListener {
    void onColorChanged(int color);
}
