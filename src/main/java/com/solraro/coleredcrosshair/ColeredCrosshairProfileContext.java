/*
 * Identifies which crosshair settings profile applies: global defaults, a named world, or a server
 * key. Keys are normalized on creation, and a readable label is provided for display.
 */
package com.solraro.coleredcrosshair;

import java.util.Locale;

public record ColeredCrosshairProfileContext(Type type, String key) {
    public enum Type {
        DEFAULT,
        WORLD,
        SERVER
    }

    /**
     * A null type becomes DEFAULT, a null key becomes empty, and keys are trimmed, so even direct
     * construction never holds null.
     */
    public ColeredCrosshairProfileContext {
        type = type == null ? Type.DEFAULT : type;
        key = key == null ? "" : key.trim();
    }

    public static ColeredCrosshairProfileContext defaultContext() {
        return new ColeredCrosshairProfileContext(Type.DEFAULT, "");
    }

    /**
     * A null or blank name falls back to "World".
     */
    public static ColeredCrosshairProfileContext world(String worldName) {
        String normalized = normalizeKey(worldName, "World");
        return new ColeredCrosshairProfileContext(Type.WORLD, normalized);
    }

    public static ColeredCrosshairProfileContext server(String address) {
        // Server keys are also lower-cased with the root locale, so " MyHost " and "myhost" give
        // equal records; null or blank becomes "server".
        String normalized = normalizeKey(address, "server").toLowerCase(Locale.ROOT);
        return new ColeredCrosshairProfileContext(Type.SERVER, normalized);
    }

    public String displayName() {
        return switch (type) {
            case DEFAULT -> "Global Defaults";
            case WORLD -> "World: " + key;
            case SERVER -> "Server: " + key;
        };
    }

    private static String normalizeKey(String value, String fallback) {
        if (value == null) {
            return fallback;
        }

        String trimmed = value.trim();
        return trimmed.isEmpty() ? fallback : trimmed;
    }
}
