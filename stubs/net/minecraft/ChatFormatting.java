// Stand-in for Minecraft 26.1's ChatFormatting: the styles the mod gives its chat lines (the console prints plain text).
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY,
    GRAY,
    GREEN,
    AQUA,
    RED,
    LIGHT_PURPLE,
    YELLOW,
    WHITE,
    GOLD,
    BOLD
}
