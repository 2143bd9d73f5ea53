/*
 * Stand-in for the Paper API (the host, which is not rebuilt): particle types, with the options the dust particles need.
 */
package org.bukkit;

public enum Particle {
    DRAGON_BREATH, DUST, DUST_COLOR_TRANSITION, HEART, TOTEM_OF_UNDYING, WITCH;

    public static class DustOptions {
        public DustOptions(Color color, float size) {
        }
    }

    public static class DustTransition extends DustOptions {
        public DustTransition(Color fromColor, Color toColor, float size) {
            super(fromColor, size);
        }
    }
}
