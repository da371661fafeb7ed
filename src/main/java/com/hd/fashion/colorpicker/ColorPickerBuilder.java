/*
 * Chained setters store the dialog settings in fields, and build() turns them into an AlertDialog
 * whose content is a GridLayout with one swatch per palette entry. The field selectedColor is
 * state shared by every part. It starts as the value given to setSelectedColor, each swatch tap
 * overwrites it and redraws all swatches through markSelected, and the positive button reads it
 * when pressed. Call the setters before build(), which reads the title, column count and button
 * settings only once.
 */
package com.hd.fashion.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

import com.hd.fashion.colorwheel.ColorChangeListener;
import com.hd.fashion.colorwheel.ShapeStyle;

import java.util.ArrayList;

/**
 * Builds a dialog with a grid of colour swatches from a fixed palette. Tapping a swatch marks it
 * with a ring and reports it to the change listener; the positive button reports the marked
 * colour (or the starting colour if none was tapped).
 */
public class ColorPickerBuilder {
    /**
     * Every entry is opaque (alpha 0xFF), so the default selectedColor of 0 matches none of them,
     * and no swatch gets a ring until one is tapped or setSelectedColor names a palette colour.
     * The array itself is passed to ColorSelectedListener as allColors.
     */
    private static final Integer[] PALETTE = {
            Color.BLACK, Color.WHITE, 0xFF9E9E9E, 0xFF795548, 0xFFF44336, 0xFFE91E63,
            0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4,
            0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107,
            0xFFFF9800, 0xFFFF5722
    };

    private final Context context;
    private int titleRes;
    private int selectedColor;
    private ShapeStyle.Shape shape = ShapeStyle.Shape.CIRCLE;
    /**
     * With 20 palette entries and the default of 5 columns, the grid has 4 rows.
     */
    private int columns = 5;
    private ColorChangeListener colorChangeListener;
    private int positiveRes;
    private ColorSelectedListener colorSelectedListener;
    private int negativeRes;
    private DialogInterface.OnClickListener negativeListener;

    private ColorPickerBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerBuilder with(Context context) {
        return new ColorPickerBuilder(context);
    }

    public ColorPickerBuilder setTitle(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public ColorPickerBuilder setSelectedColor(int color) {
        this.selectedColor = color;
        return this;
    }

    public ColorPickerBuilder setShape(ShapeStyle.Shape shape) {
        this.shape = shape;
        return this;
    }

    public ColorPickerBuilder setColumns(int columns) {
        this.columns = columns;
        return this;
    }

    public ColorPickerBuilder setColorChangeListener(ColorChangeListener listener) {
        this.colorChangeListener = listener;
        return this;
    }

    public ColorPickerBuilder setPositiveButton(int textRes, ColorSelectedListener listener) {
        this.positiveRes = textRes;
        this.colorSelectedListener = listener;
        return this;
    }

    public ColorPickerBuilder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        this.negativeRes = textRes;
        this.negativeListener = listener;
        return this;
    }

    public AlertDialog build() {
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are dp turned into pixels. At density 2.0 a swatch is 80 px square with 12 px
        // margins, and the grid padding is twice the margin, 24 px.
        int size = (int) (40 * density);
        int margin = (int) (6 * density);
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(columns);
        grid.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
        final ArrayList<View> swatches = new ArrayList<>();
        for (Integer color : PALETTE) {
            View swatch = new View(context);
            // The colour is kept in the view's tag, so the click handler and markSelected can read
            // it back without an index.
            swatch.setTag(color);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, params);
            swatches.add(swatch);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes the shared field, so the positive button later reports this tap
                    // rather than the starting colour.
                    selectedColor = (Integer) v.getTag();
                    markSelected(swatches);
                    if (colorChangeListener != null) colorChangeListener.onColorChanged(selectedColor);
                }
            });
        }
        // Draws every swatch once before the dialog shows, putting a ring on the starting colour
        // if it is in the palette.
        markSelected(swatches);

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(grid);
        // A title resource of 0 means no title is set.
        if (titleRes != 0) builder.setTitle(titleRes);
        // Without a ColorSelectedListener the dialog has no positive button, whatever text
        // resource was given.
        if (colorSelectedListener != null) {
            builder.setPositiveButton(positiveRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    colorSelectedListener.onColorSelected(dialog, selectedColor, PALETTE);
                }
            });
        }
        // A negative button appears only when a listener was passed; a text resource alone is not
        // enough.
        if (negativeListener != null) builder.setNegativeButton(negativeRes, negativeListener);
        return builder.create();
    }

    /**
     * Redraws every swatch in the chosen shape with a thin grey edge; the selected colour's swatch
     * gets a thick ring instead.
     */
    private void markSelected(ArrayList<View> swatches) {
        float density = context.getResources().getDisplayMetrics().density;
        for (View swatch : swatches) {
            int color = (Integer) swatch.getTag();
            // Each call builds a new drawable for every swatch, so the previous ring is replaced
            // rather than removed.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(shape == ShapeStyle.Shape.CIRCLE ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            drawable.setColor(color);
            if (color == selectedColor) {
                // The ring contrasts with the swatch: white on dark colours, black on light ones.
                boolean dark = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 < 128000;
                drawable.setStroke((int) (4 * density), dark ? Color.WHITE : Color.BLACK);
            } else {
                drawable.setStroke((int) density, Color.LTGRAY);
            }
            swatch.setBackground(drawable);
        }
    }
}
