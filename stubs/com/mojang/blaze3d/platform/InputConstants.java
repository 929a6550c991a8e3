// Stand-in for Minecraft 26.1's InputConstants: the key kinds and the unbound key that key mappings start from.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final Key UNKNOWN = new Key(Type.KEYSYM, -1);

    private InputConstants() {
    }

    public enum Type {
        KEYSYM
    }

    public record Key(Type type, int getValue) {
    }
}
