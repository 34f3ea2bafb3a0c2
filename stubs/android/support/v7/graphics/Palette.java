/*
 * Stand-in for the support library's Palette (palette-v7), which no registry reachable here
 * serves. Only what the app calls: Palette.from(bitmap).generate() and getLightMutedColor(int).
 * The light muted colour is the average of the bitmap's light, low-saturation pixels
 * (HSL lightness at least 0.55, saturation at most 0.4), or the default when there are none.
 */
package android.support.v7.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;

public final class Palette {
    private final Integer lightMutedColor;

    private Palette(Integer lightMutedColor) {
        this.lightMutedColor = lightMutedColor;
    }

    public static Builder from(Bitmap bitmap) {
        return new Builder(bitmap);
    }

    public int getLightMutedColor(int defaultColor) {
        return lightMutedColor != null ? lightMutedColor : defaultColor;
    }

    public static final class Builder {
        private final Bitmap bitmap;

        Builder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /**
         * Averages all matching pixels, unlike the support library, which quantizes colours and
         * picks one scored swatch.
         */
        public Palette generate() {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            float[] hsl = new float[3];
            long r = 0, g = 0, b = 0, n = 0;
            for (int p : pixels) {
                ColorUtils.colorToHSL(p, hsl);
                if (Color.alpha(p) > 0 && hsl[2] >= 0.55f && hsl[1] <= 0.4f) {
                    r += Color.red(p);
                    g += Color.green(p);
                    b += Color.blue(p);
                    n++;
                }
            }
            return new Palette(n == 0 ? null : Color.rgb((int) (r / n), (int) (g / n), (int) (b / n)));
        }
    }
}
