/*
 * Picks black or white for drawing over a given colour.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * Returns white for a dark colour and black for a light one, judged by its perceived brightness.
     */
    public static int getContrastColor(int color) {
        // The weights sum to 1000, giving 0 to 255. For example, #FFEB3B gives (255*299 + 235*587
        // + 59*114) / 1000 = 220, so black.
        int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return brightness < 128 ? Color.WHITE : Color.BLACK;
    }
}
