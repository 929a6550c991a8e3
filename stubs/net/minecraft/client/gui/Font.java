// Stand-in for Minecraft 26.1's Font: the console draws text as plain strings, so it holds nothing.
package net.minecraft.client.gui;

public class Font {
}
