package com.hd.fashion.colorwheel;

/**
 * Shapes of the colour swatches.
 */
public class ShapeStyle {
    public enum Shape {
        CIRCLE, SQUARE
    }
}
