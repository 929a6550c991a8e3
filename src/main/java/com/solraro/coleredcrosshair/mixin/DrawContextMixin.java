/*
 * Takes over the game's GUI sprite draws for crosshair-related textures so they can be recoloured,
 * rescaled, shifted or suppressed. Each injected overload runs the same gates in the same order.
 * The mod must be enabled. A crosshair pass must be flagged by ColeredCrosshairRenderState, or the
 * texture must be an indicator sprite. The texture must be a crosshair texture, and the vanilla
 * crosshair must not be requested. It then cancels the original call and redraws through the
 * shadowed overload that takes a trailing colour argument; neither injection targets that
 * overload, so the redraw does not re-enter them. Colour, scale, offset and pipeline are chosen
 * from the shared config plus the client's current hit result and attack cooldown.
 */
package com.solraro.coleredcrosshair.mixin;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.solraro.coleredcrosshair.ColeredCrosshairClient;
import com.solraro.coleredcrosshair.ColeredCrosshairConfig;
import com.solraro.coleredcrosshair.ColeredCrosshairIndicatorHelper;
import com.solraro.coleredcrosshair.ColeredCrosshairRenderState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GuiGraphicsExtractor.class)
public abstract class DrawContextMixin {
    /**
     * Handle to the colour-taking overload, used by the six-argument injection to redraw the
     * sprite.
     */
    @Shadow
    public abstract void blitSprite(RenderPipeline pipeline, Identifier texture, int x, int y, int width, int height, int color);

    /**
     * Handle to the colour-taking sub-region overload, used by the eight-integer injection to
     * redraw the sprite.
     */
    @Shadow
    public abstract void blitSprite(RenderPipeline pipeline, Identifier texture, int textureWidth, int textureHeight,
            int u, int v, int x, int y, int width, int height, int color);

    /**
     * With require = 0, a missing target method does not make mixin application fail.
     */
    @Inject(method = "blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V", at = @At("HEAD"), cancellable = true, require = 0)
    private void coleredcrosshair$interceptDraw4(
        RenderPipeline pipeline,
        Identifier texture,
        int x,
        int y,
        int width,
        int height,
        CallbackInfo ci
    ) {
        if (!ColeredCrosshairClient.isEnabled()) {
            return;
        }
        boolean isIndicator = coleredcrosshair$isCrosshairIndicatorTexture(texture);
        // Indicator sprites pass even when no crosshair pass is flagged; every other texture needs
        // the flag.
        if (!ColeredCrosshairRenderState.isRenderingCrosshair() && !isIndicator) {
            return;
        }
        if (!coleredcrosshair$isCrosshairTexture(texture)) {
            return;
        }

        ColeredCrosshairConfig config = ColeredCrosshairClient.getConfig();
        // Returning before the cancel lets the untouched vanilla draw run; this only ever applies
        // to plain hud/crosshair.
        if (coleredcrosshair$shouldUseVanillaCrosshair(texture, config)) {
            return;
        }

        // The cancel comes before the hide check, so a hidden attack indicator is dropped instead
        // of drawn by vanilla.
        ci.cancel();
        if (coleredcrosshair$shouldHideAttackIndicator(texture, config)) {
            return;
        }

        int color = coleredcrosshair$getColorForTexture(texture, config);
        int scale = coleredcrosshair$getScale(texture, config);
        int renderY = y + coleredcrosshair$getYOffset(texture, config);
        if (isIndicator) {
            // Recorded only after all gates have passed, including when the indicator is scaled.
            ColeredCrosshairRenderState.markCrosshairIndicatorDrawn();
        }
        // Example: width 15 at scale 150 gives factor 1.5, so scaledWidth = round(22.5) = 23 and
        // centerX = x + 7.5. That makes scaledX = round(x − 4) = x − 4, keeping the sprite
        // centred. Math.max keeps each side at least one pixel.
        if (scale != 100) {
            // Scale around the sprite's center
            double centerX = x + (width / 2.0);
            double centerY = renderY + (height / 2.0);
            double scaleFactor = scale / 100.0;
            int scaledWidth = Math.max(1, (int) Math.round(width * scaleFactor));
            int scaledHeight = Math.max(1, (int) Math.round(height * scaleFactor));
            int scaledX = (int) Math.round(centerX - (scaledWidth / 2.0));
            int scaledY = (int) Math.round(centerY - (scaledHeight / 2.0));
            blitSprite(coleredcrosshair$getPipeline(pipeline, texture, config), texture, scaledX, scaledY, scaledWidth, scaledHeight, color);
        } else {
            blitSprite(coleredcrosshair$getPipeline(pipeline, texture, config), texture, x, renderY, width, height, color);
        }
    }

    /**
     * Same gate sequence as the six-argument form, but no scaling is applied here; only the Y
     * offset and colour change.
     */
    @Inject(method = "blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIIIIIII)V", at = @At("HEAD"), cancellable = true, require = 0)
    private void coleredcrosshair$interceptDraw8(
        RenderPipeline pipeline,
        Identifier texture,
        int textureWidth,
        int textureHeight,
        int u,
        int v,
        int x,
        int y,
        int width,
        int height,
        CallbackInfo ci
    ) {
        if (!ColeredCrosshairClient.isEnabled()) {
            return;
        }
        boolean isIndicator = coleredcrosshair$isCrosshairIndicatorTexture(texture);
        if (!ColeredCrosshairRenderState.isRenderingCrosshair() && !isIndicator) {
            return;
        }
        if (!coleredcrosshair$isCrosshairTexture(texture)) {
            return;
        }

        ColeredCrosshairConfig config = ColeredCrosshairClient.getConfig();
        if (coleredcrosshair$shouldUseVanillaCrosshair(texture, config)) {
            return;
        }

        ci.cancel();
        if (coleredcrosshair$shouldHideAttackIndicator(texture, config)) {
            return;
        }

        if (isIndicator) {
            ColeredCrosshairRenderState.markCrosshairIndicatorDrawn();
        }
        blitSprite(
            coleredcrosshair$getPipeline(pipeline, texture, config),
            texture,
            textureWidth,
            textureHeight,
            u,
            v,
            x,
            y + coleredcrosshair$getYOffset(texture, config),
            width,
            height,
            coleredcrosshair$getColorForTexture(texture, config)
        );
    }

    /**
     * Returns a percentage, where 100 means unchanged. Indicator textures are checked before
     * attack-indicator textures, and a null config means no scaling.
     */
    @Unique
    private int coleredcrosshair$getScale(Identifier texture, ColeredCrosshairConfig config) {
        if (config == null) {
            return 100;
        }
        if (coleredcrosshair$isCrosshairIndicatorTexture(texture)) {
            return config.getCrosshairIndicatorScale();
        }
        if (coleredcrosshair$isAttackIndicatorTexture(texture)) {
            return config.attackIndicatorScale;
        }
        return config.scale;
    }

    @Unique
    private int coleredcrosshair$getYOffset(Identifier texture, ColeredCrosshairConfig config) {
        // Only attack-indicator sprites are shifted vertically; everything else keeps offset 0.
        if (config != null && coleredcrosshair$isAttackIndicatorTexture(texture)) {
            return config.attackIndicatorYOffset;
        }
        return 0;
    }

    @Unique
    private boolean coleredcrosshair$shouldHideAttackIndicator(Identifier texture, ColeredCrosshairConfig config) {
        // The attack indicator is drawn only when its own colour option is on; otherwise it is
        // suppressed entirely.
        return config != null
            && coleredcrosshair$isAttackIndicatorTexture(texture)
            && !config.useAttackIndicatorColor;
    }

    @Unique
    private boolean coleredcrosshair$shouldUseVanillaCrosshair(Identifier texture, ColeredCrosshairConfig config) {
        return config != null
            && config.useVanillaCrosshair
            && texture != null
            && "minecraft".equals(texture.getNamespace())
            && "hud/crosshair".equals(texture.getPath());
    }

    @Unique
    private RenderPipeline coleredcrosshair$getPipeline(
        RenderPipeline original,
        Identifier texture,
        ColeredCrosshairConfig config
    ) {
        // With no config, dynamic colour off or no texture, the standard textured GUI pipeline
        // replaces whatever the caller passed.
        if (config == null || !config.useDynamicCrosshairColor || texture == null) {
            return RenderPipelines.GUI_TEXTURED;
        }
        // The caller's pipeline is kept only for the plain vanilla crosshair while dynamic colour
        // is on.
        if ("minecraft".equals(texture.getNamespace()) && "hud/crosshair".equals(texture.getPath())) {
            return original;
        }
        return RenderPipelines.GUI_TEXTURED;
    }

    @Unique
    private boolean coleredcrosshair$isCrosshairTexture(Identifier texture) {
        if (texture == null) {
            return false;
        }
        String namespace = texture.getNamespace();
        String path = texture.getPath();
        // Indicator sprites count as crosshair textures whatever their namespace.
        if (coleredcrosshair$isCrosshairIndicatorTexture(texture)) {
            return true;
        }
        return "minecraft".equals(namespace)
            && ("hud/crosshair".equals(path) || path.startsWith("hud/crosshair_attack_indicator"));
    }

    @Unique
    private boolean coleredcrosshair$isAttackIndicatorTexture(Identifier texture) {
        if (texture == null) {
            return false;
        }
        String path = texture.getPath();
        // The prefix match takes in every attack-indicator variant sharing the
        // hud/crosshair_attack_indicator path start.
        return "minecraft".equals(texture.getNamespace())
            && path != null
            && path.startsWith("hud/crosshair_attack_indicator");
    }

    @Unique
    private boolean coleredcrosshair$isCrosshairIndicatorTexture(Identifier texture) {
        if (texture == null) {
            return false;
        }
        // Any texture in the crosshairindicator namespace matches, but only the exact
        // coleredcrosshair:crosshair path matches in that namespace.
        return "crosshairindicator".equals(texture.getNamespace())
            || ("coleredcrosshair".equals(texture.getNamespace()) && "crosshair".equals(texture.getPath()));
    }

    @Unique
    private int coleredcrosshair$getColorForTexture(Identifier texture, ColeredCrosshairConfig config) {
        if (config == null) {
            return 0xFFFFFFFF;
        }
        // Opacity is a percentage. For example, 50 gives round(127.5) = 128.
        int alpha = (int) Math.round(255.0 * (config.opacity / 100.0));
        if (coleredcrosshair$isCrosshairIndicatorTexture(texture)) {
            // Indicator colour comes wholly from the helper, so the opacity-derived alpha above is
            // not applied to it.
            return ColeredCrosshairIndicatorHelper.getIndicatorArgb(Minecraft.getInstance(), config);
        }

        int rgb;
        // Priority order: attack-indicator colour, then hit colour when aiming at a living entity,
        // then fully charged colour, then the base colour. The first branch whose condition and
        // toggle both hold wins.
        if (coleredcrosshair$isAttackIndicatorTexture(texture) && config.useAttackIndicatorColor) {
            rgb = config.getAttackIndicatorColorRgb();
        } else if (coleredcrosshair$isTargetingLivingEntity() && config.useHitColor) {
            rgb = config.getHitColorRgb();
        } else if (coleredcrosshair$isWeaponFullyCharged() && config.useFullyChargedColor) {
            rgb = config.getFullyChargedColorRgb();
        } else {
            rgb = config.getColorRgb();
        }

        if (config.useColorBlending) {
            rgb = coleredcrosshair$blendWithWhite(rgb, 0.5f);
        }

        // The mask drops any high bits from the config RGB so that only the computed alpha fills
        // the top byte.
        return (alpha << 24) | (rgb & 0x00FFFFFF);
    }

    @Unique
    private int coleredcrosshair$blendWithWhite(int rgb, float blendFactor) {
        int red = (rgb >> 16) & 255;
        int green = (rgb >> 8) & 255;
        int blue = rgb & 255;

        int blendedRed = (int) (red * (1.0f - blendFactor) + 255 * blendFactor);
        int blendedGreen = (int) (green * (1.0f - blendFactor) + 255 * blendFactor);
        int blendedBlue = (int) (blue * (1.0f - blendFactor) + 255 * blendFactor);

        return (blendedRed << 16) | (blendedGreen << 8) | blendedBlue;
    }

    @Unique
    private boolean coleredcrosshair$isTargetingLivingEntity() {
        Minecraft client = Minecraft.getInstance();
        // Only entity hits qualify, and then only when the hit entity is a LivingEntity.
        if (client.hitResult == null || client.hitResult.getType() != HitResult.Type.ENTITY) {
            return false;
        }
        if (client.hitResult instanceof EntityHitResult entityHit) {
            return entityHit.getEntity() instanceof LivingEntity;
        }
        return false;
    }

    @Unique
    private boolean coleredcrosshair$isWeaponFullyCharged() {
        Minecraft client = Minecraft.getInstance();
        // True once the player's attack strength scale, sampled with partial tick 0, has reached
        // 1.0. It is false when no player exists.
        return client.player != null && client.player.getAttackStrengthScale(0.0f) >= 1.0f;
    }
}
