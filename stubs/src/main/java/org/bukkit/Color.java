/*
 * Stand-in for the Paper API (the host, which is not rebuilt): an RGB colour.
 */
package org.bukkit;

public record Color(int asRGB) {

    public Color {
        if (asRGB < 0 || asRGB > 0xFFFFFF) {
            throw new IllegalArgumentException("Extraneous data in: " + asRGB);
        }
    }

    public static Color fromRGB(int rgb) { return new Color(rgb); }

    public static Color fromRGB(int red, int green, int blue) { return new Color((red << 16) | (green << 8) | blue); }

    @Override
    public String toString() {
        return String.format("#%06X", asRGB);
    }
}
