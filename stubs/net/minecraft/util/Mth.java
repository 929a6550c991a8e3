// Stand-in for Minecraft 26.1's Mth: the clamp the settings screen scrolls with.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }
}
