// Stand-in for Minecraft 26.1's Util: the platform opens a web address by printing it, as no browser is here.
package net.minecraft.util;

import java.net.URI;

public final class Util {
    private Util() {
    }

    /**
     * Always UNKNOWN here, whereas Minecraft detects the running operating system.
     */
    public static OS getPlatform() {
        return OS.UNKNOWN;
    }

    public enum OS {
        UNKNOWN;

        public void openUri(URI uri) {
            System.out.println("[browser] " + uri);
        }
    }
}
