package com.hd.fashion.colorpicker;

import android.content.DialogInterface;

/**
 * Told when the picker's positive button confirms a colour; allColors is the whole palette.
 */
public interface ColorSelectedListener {
    void onColorSelected(DialogInterface dialog, int color, Integer[] allColors);
}
