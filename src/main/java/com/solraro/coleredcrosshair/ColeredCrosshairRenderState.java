/*
 * Holds static, shared tint state for crosshair drawing. beginCrosshair and endCrosshair must be
 * paired, and a depth counter lets them nest. Tints are computed from the config only at the
 * outermost begin and reset to opaque white at the outermost end. getTintColor first consumes any
 * one-shot forced tint. Outside a pass it still recolors known crosshair textures by computing
 * tints on demand.
 */
package com.solraro.coleredcrosshair;

import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

public final class ColeredCrosshairRenderState {
    /**
     * Count of open crosshair passes; zero means none is open.
     */
    private static int depth = 0;
    /**
     * Opaque white doubles as "no tint" everywhere in this class.
     */
    private static int baseTint = 0xFFFFFFFF;
    private static int hitTint = 0xFFFFFFFF;
    private static boolean useHitTint = false;
    /**
     * One-shot override; null means none is pending.
     */
    private static Integer forcedTint = null;

    /** True if the built-in indicator was drawn during the current HUD crosshair pass. */
    private static boolean crosshairIndicatorDrawnThisFrame = false;

    private static Object guiTextureRenderer = null;
    private static int internalGuiDrawDepth = 0;

    private ColeredCrosshairRenderState() {
    }

    public static void beginCrosshair() {
        depth++;
        // Only the outermost begin recomputes, so nested passes share one set of tints and the
        // indicator flag is not cleared mid-pass.
        if (depth == 1) {
            computeTints();
            crosshairIndicatorDrawnThisFrame = false;
            guiTextureRenderer = null;
        }
    }

    public static void endCrosshair() {
        // The guard keeps unbalanced end calls from driving depth negative, and an extra end still
        // resets the state.
        if (depth > 0) {
            depth--;
        }
        if (depth == 0) {
            baseTint = 0xFFFFFFFF;
            hitTint = 0xFFFFFFFF;
            useHitTint = false;
            crosshairIndicatorDrawnThisFrame = false;
            guiTextureRenderer = null;
        }
    }

    public static boolean isRenderingCrosshair() {
        return depth > 0;
    }

    public static int getTintColor(Identifier texture) {
        // A forced tint beats every other rule and applies to whichever texture is queried next,
        // inside a pass or not, and is then cleared.
        if (forcedTint != null) {
            int tint = forcedTint;
            forcedTint = null;
            return tint;
        }

        boolean forceCrosshair = isCrosshairTexture(texture);

        // Outside the HUD crosshair pass, only known crosshair textures are recolored,
        // with tints computed on demand.
        if (depth == 0 && !forceCrosshair) {
            return 0xFFFFFFFF;
        }

        // With no pass open there are no stored tints, so they are computed fresh and stay in the
        // fields until the next reset.
        if (depth == 0) {
            computeTints();
        }

        // A white base, whether from a disabled client, a missing config or white at full opacity,
        // also skips the hit tint.
        if (baseTint == 0xFFFFFFFF) {
            return 0xFFFFFFFF;
        }

        if (useHitTint && hitTint != 0xFFFFFFFF && isHitTexture(texture)) {
            return hitTint;
        }

        return baseTint;
    }

    public static void forceTintOnce(int tint) {
        forcedTint = tint;
    }

    public static void markCrosshairIndicatorDrawn() {
        crosshairIndicatorDrawnThisFrame = true;
    }

    public static boolean wasCrosshairIndicatorDrawn() {
        return crosshairIndicatorDrawnThisFrame;
    }

    public static void beginInternalGuiDraw() {
        internalGuiDrawDepth++;
    }

    public static void endInternalGuiDraw() {
        if (internalGuiDrawDepth > 0) {
            internalGuiDrawDepth--;
        }
    }

    public static boolean isInternalGuiDraw() {
        return internalGuiDrawDepth > 0;
    }

    public static void rememberGuiTextureRenderer(Object renderer) {
        // Null is ignored, so a renderer remembered earlier in the pass is kept.
        if (renderer != null) {
            guiTextureRenderer = renderer;
        }
    }

    public static Object getGuiTextureRenderer() {
        return guiTextureRenderer;
    }

    /**
     * Scales only the alpha byte: 0xFF112233 with 0.5 gives round(127.5) = 128, so 0x80112233.
     * Multipliers of 1 or more return the tint unchanged.
     */
    public static int applyAlpha(int tint, float alphaMultiplier) {
        float clamped = clamp01(alphaMultiplier);
        if (clamped >= 1.0f) {
            return tint;
        }

        int alpha = (tint >>> 24) & 0xFF;
        int adjusted = Math.round(alpha * clamped);
        return (tint & 0x00FFFFFF) | (adjusted << 24);
    }

    private static void computeTints() {
        if (!ColeredCrosshairClient.isEnabled()) {
            baseTint = 0xFFFFFFFF;
            hitTint = 0xFFFFFFFF;
            useHitTint = false;
            return;
        }

        ColeredCrosshairConfig config = ColeredCrosshairClient.getConfig();
        if (config == null) {
            baseTint = 0xFFFFFFFF;
            hitTint = 0xFFFFFFFF;
            useHitTint = false;
            return;
        }

        // Opacity is a percentage: 75 gives round(191.25) = 191, and out-of-range settings are
        // clamped into 0..255.
        int alpha = (int) Math.round(255.0 * (config.opacity / 100.0));
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 255) {
            alpha = 255;
        }

        int rgb = config.getColorRgb();
        baseTint = ARGB.color(alpha, (rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);

        useHitTint = config.useHitColor;
        if (useHitTint) {
            int hitRgb = config.getHitColorRgb();
            // The hit tint reuses the base alpha, so hit coloring changes hue but not opacity.
            hitTint = ARGB.color(alpha, (hitRgb >> 16) & 0xFF, (hitRgb >> 8) & 0xFF, hitRgb & 0xFF);
        } else {
            hitTint = 0xFFFFFFFF;
        }
    }

    private static boolean isHitTexture(Identifier texture) {
        if (texture == null) {
            return false;
        }
        return "crosshairindicator".equals(texture.getNamespace())
                && "crosshair".equals(texture.getPath());
    }

    private static boolean isCrosshairTexture(Identifier texture) {
        if (texture == null) {
            return false;
        }
        if (isHitTexture(texture)) {
            return true;
        }
        if (!"minecraft".equals(texture.getNamespace())) {
            return false;
        }
        String path = texture.getPath();
        return "hud/crosshair".equals(path)
                || "hud/crosshair_attack_indicator_full".equals(path)
                || "hud/crosshair_attack_indicator_background".equals(path)
                || "hud/crosshair_attack_indicator_progress".equals(path);
    }

    private static float clamp01(float value) {
        // NaN counts as full strength, leaving alpha unchanged instead of zeroing it.
        if (Float.isNaN(value)) {
            return 1.0f;
        }
        if (value < 0.0f) {
            return 0.0f;
        }
        if (value > 1.0f) {
            return 1.0f;
        }
        return value;
    }
}
