package com.wellaren.helper;

import android.graphics.Color;

public final class ColorUtils {
  private ColorUtils() {
  }

  /** Color.WHITE for a dark colour, Color.BLACK for a light one, by perceived brightness. */
  public static int getContrastColor(int color) {
    // The weights sum to 1000, so brightness stays in 0..255 and alpha is ignored. For #FFEB3B:
    // (255*299 + 235*587 + 59*114) / 1000 = 220, which gives BLACK.
    int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
    return brightness < 128 ? Color.WHITE : Color.BLACK;
  }
}
