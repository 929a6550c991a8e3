/*
 * Adds a header and scrollbar on top of the base screen's rendering: the title, the active profile
 * label and the active section title, centered at fixed heights, then an optional scrollbar at the
 * right edge.
 */
package com.solraro.coleredcrosshair;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ColeredCrosshairConfigScreen extends ColeredCrosshairConfigScreenBase {
    public ColeredCrosshairConfigScreen(Screen parent) {
        super(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        super.extractRenderState(context, mouseX, mouseY, delta);

        final int centerX = this.width / 2;
        context.centeredText(this.font, this.title, centerX, 54, 0xFFFFFFFF);
        context.centeredText(this.font, Component.literal(activeProfileLabel()), centerX, 64, 0xFF88CCFF);
        context.centeredText(this.font, Component.literal(activeSectionTitle()), centerX, 72, 0xFFAAAAAA);

        // The array is read as two vertical ranges in a 5-pixel strip 3 to 8 pixels from the right
        // edge: the first pair is a dim track and the second a brighter thumb drawn over it. Null
        // draws nothing.
        int[] scrollbar = scrollbarBounds();
        if (scrollbar != null) {
            context.fill(this.width - 8, scrollbar[0], this.width - 3, scrollbar[1], 0x55333333);
            context.fill(this.width - 8, scrollbar[2], this.width - 3, scrollbar[3], 0xCCBBBBBB);
        }
    }
}
