/*
 * Hooks the HUD's crosshair drawing so the mod's render state brackets each crosshair pass, and
 * draws a built-in indicator sprite at screen centre when the mod is enabled and the render state
 * shows no indicator drawn yet.
 */
package com.solraro.coleredcrosshair.mixin;

import com.solraro.coleredcrosshair.ColeredCrosshairClient;
import com.solraro.coleredcrosshair.ColeredCrosshairConfig;
import com.solraro.coleredcrosshair.ColeredCrosshairIndicatorHelper;
import com.solraro.coleredcrosshair.ColeredCrosshairRenderState;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Gui.class)
public abstract class InGameHudMixin {
    /**
     * Runs at the start of the crosshair method, so state set here is in place before any vanilla
     * crosshair drawing.
     */
    @Inject(method = "extractCrosshair", at = @At("HEAD"))
    private void coleredcrosshair$beginCrosshair(GuiGraphicsExtractor context, DeltaTracker tickCounter, CallbackInfo ci) {
        if (ColeredCrosshairClient.isEnabled()) {
            ColeredCrosshairRenderState.beginCrosshair();
        }
    }

    /**
     * RETURN fires before every return of the crosshair method, so the end call still runs if the
     * method leaves early.
     */
    @Inject(method = "extractCrosshair", at = @At("RETURN"))
    private void coleredcrosshair$endCrosshair(GuiGraphicsExtractor context, DeltaTracker tickCounter, CallbackInfo ci) {
        if (ColeredCrosshairClient.isEnabled()) {
            ColeredCrosshairRenderState.endCrosshair();
        }
    }

    @Inject(method = "extractCrosshair", at = @At("TAIL"))
    private void coleredcrosshair$renderBuiltInIndicator(GuiGraphicsExtractor context, DeltaTracker tickCounter, CallbackInfo ci) {
        // Skipping when an indicator is already marked drawn keeps the sprite from being drawn
        // twice.
        if (!ColeredCrosshairClient.isEnabled() || ColeredCrosshairRenderState.wasCrosshairIndicatorDrawn()) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        ColeredCrosshairConfig config = ColeredCrosshairClient.getConfig();
        if (!ColeredCrosshairIndicatorHelper.shouldRenderBuiltInIndicator(client, config)) {
            return;
        }

        // The scale is a percent of BASE_SIZE; for example, a base of 16 at scale 150 gives 24,
        // and a scale of 0 still gives 1.
        int indicatorSize = Math.max(1, (int) Math.round(ColeredCrosshairIndicatorHelper.BASE_SIZE * (config.getCrosshairIndicatorScale() / 100.0)));
        // Integer division centres the square, so a width of 427 with size 15 gives x = 206.
        int x = (context.guiWidth() - indicatorSize) / 2;
        int y = (context.guiHeight() - indicatorSize) / 2;
        int color = ColeredCrosshairIndicatorHelper.getIndicatorArgb(client, config);
        context.blitSprite(
            RenderPipelines.GUI_TEXTURED,
            ColeredCrosshairIndicatorHelper.TEXTURE,
            x,
            y,
            indicatorSize,
            indicatorSize,
            color
        );
        // Marks the indicator drawn so the check at the top of this hook skips it next time.
        ColeredCrosshairRenderState.markCrosshairIndicatorDrawn();
    }
}
