package siemens.DirXjdiscover.api.swing;

import java.awt.Color;

/**
 * A color in the HSL model (hue, saturation, luminance), built from an RGB {@link Color}. The hue
 * runs from 0 to 360 degrees, saturation and luminance from 0 to 100 percent. The adjust methods
 * leave this object unchanged and return a new RGB color with the same hue, saturation and alpha.
 */
public class HSLColor {
    private final Color rgb;
    private final float hue;
    private final float saturation;
    private final float luminance;

    /**
     * Create an HSL color from an RGB color.
     *
     * @param rgb the RGB color
     */
    public HSLColor(Color rgb) {
        this.rgb = rgb;
        float r = rgb.getRed() / 255f;
        float g = rgb.getGreen() / 255f;
        float b = rgb.getBlue() / 255f;

        float min = Math.min(r, Math.min(g, b));
        float max = Math.max(r, Math.max(g, b));
        float l = (max + min) / 2;

        float h = 0;
        float s = 0;
        if (max != min) {
            float delta = max - min;
            // A grey has no hue and no saturation; otherwise the saturation depends on which half
            // of the luminance range the color lies in.
            s = l <= 0.5f ? delta / (max + min) : delta / (2 - max - min);
            if (max == r) {
                h = 60 * (g - b) / delta;
            } else if (max == g) {
                h = 60 * (b - r) / delta + 120;
            } else {
                h = 60 * (r - g) / delta + 240;
            }
            if (h < 0) {
                h += 360;
            }
        }
        this.hue = h;
        this.saturation = s * 100;
        this.luminance = l * 100;
    }

    /**
     * @return the RGB color this object was created from
     */
    public Color getRGB() {
        return rgb;
    }

    /**
     * @return the hue in degrees, from 0 to 360
     */
    public float getHue() {
        return hue;
    }

    /**
     * @return the luminance in percent, from 0 (black) to 100 (white)
     */
    public float getLuminance() {
        return luminance;
    }

    /**
     * Create a lighter color: the luminance moves the given percentage of the way towards white. A
     * negative percentage gives a darker color.
     *
     * @param percent the percentage of the distance to white, e.g. 10 for 10%
     * @return the adjusted RGB color
     */
    public Color adjustTone(float percent) {
        return toRGB(hue, saturation, luminance + (100 - luminance) * percent / 100);
    }

    /**
     * Create a darker color: the luminance is reduced by the given percentage.
     *
     * @param percent the percentage by which the luminance shrinks, e.g. 20 for 20%
     * @return the adjusted RGB color
     */
    public Color adjustShade(float percent) {
        return toRGB(hue, saturation, luminance * (100 - percent) / 100);
    }

    /**
     * Create a color with the same hue and saturation and the given luminance.
     *
     * @param luminance the new luminance, from 0 to 100
     * @return the adjusted RGB color
     */
    public Color adjustLuminance(float luminance) {
        return toRGB(hue, saturation, luminance);
    }

    private Color toRGB(float h, float s, float l) {
        s = clamp(s) / 100;
        l = clamp(l) / 100;
        h = h / 360;

        float q = l < 0.5f ? l * (1 + s) : l + s - l * s;
        float p = 2 * l - q;

        float r = hueToRGB(p, q, h + 1f / 3);
        float g = hueToRGB(p, q, h);
        float b = hueToRGB(p, q, h - 1f / 3);

        return new Color(Math.round(r * 255), Math.round(g * 255), Math.round(b * 255), rgb.getAlpha());
    }

    private static float hueToRGB(float p, float q, float h) {
        if (h < 0) {
            h += 1;
        }
        if (h > 1) {
            h -= 1;
        }
        if (6 * h < 1) {
            return p + (q - p) * 6 * h;
        }
        if (2 * h < 1) {
            return q;
        }
        if (3 * h < 2) {
            return p + (q - p) * 6 * (2f / 3 - h);
        }
        return p;
    }

    private static float clamp(float value) {
        return Math.max(0, Math.min(100, value));
    }
}
