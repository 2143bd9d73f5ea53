/*
 * Stand-in for the Paper API (the host, which is not rebuilt): particle types, with the options the dust particles need.
 */
package org.bukkit;

public enum Particle {
    DRAGON_BREATH, DUST, DUST_COLOR_TRANSITION, END_ROD, HAPPY_VILLAGER, HEART, TOTEM_OF_UNDYING, WITCH;

    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }

        public Color getColor() { return color; }

        public float getSize() { return size; }
    }

    public static class DustTransition extends DustOptions {
        private final Color toColor;

        public DustTransition(Color fromColor, Color toColor, float size) {
            super(fromColor, size);
            this.toColor = toColor;
        }

        public Color getToColor() { return toColor; }
    }
}
