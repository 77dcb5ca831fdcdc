package com.dalvobex.pengajiananwarzahid;

import android.graphics.Color;

/**
 * Parses colour strings such as "#bebebe".
 */
public final class ColorParser {
    private ColorParser() {
    }

    /**
     * @throws IllegalArgumentException for a string that is not a colour
     */
    public static int parse(String color) {
        // Accepts "#RRGGBB", "#AARRGGBB" and the colour names that Color knows.
        return Color.parseColor(color);
    }
}
