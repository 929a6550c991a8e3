// Stand-in for Minecraft 26.1's GuiGraphicsExtractor: instead of rendering, each draw is printed as one line.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Reports the GUI size given to the constructor rather than reading it from a window, starts every
 * printed line with the prefix, and ignores the font in centeredText, printing the centre x
 * without measuring the text.
 */
public class GuiGraphicsExtractor {
    private final int width;
    private final int height;
    private final String prefix;

    public GuiGraphicsExtractor(int width, int height, String prefix) {
        this.width = width;
        this.height = height;
        this.prefix = prefix;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        blitSprite(pipeline, sprite, x, y, width, height, 0xFFFFFFFF);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
        print("sprite %s at %d,%d size %dx%d color %08X pipeline %s", sprite, x, y, width, height, color, pipeline);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int textureWidth, int textureHeight,
            int u, int v, int x, int y, int width, int height) {
        blitSprite(pipeline, sprite, textureWidth, textureHeight, u, v, x, y, width, height, 0xFFFFFFFF);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int textureWidth, int textureHeight,
            int u, int v, int x, int y, int width, int height, int color) {
        print("sprite %s at %d,%d size %dx%d region %d,%d of %dx%d color %08X pipeline %s",
            sprite, x, y, width, height, u, v, textureWidth, textureHeight, color, pipeline);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        print("text \"%s\" centred at %d,%d color %08X", text.getString(), x, y, color);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        print("fill %d,%d to %d,%d color %08X", minX, minY, maxX, maxY, color);
    }

    private void print(String format, Object... args) {
        System.out.println(prefix + " " + String.format(format, args));
    }
}
