/*
 * Decides whether the built-in crosshair indicator is shown, and what ARGB color it gets, from the
 * config and the client's player and crosshair hit result. Showing it needs first-person view and
 * either a targeted entity that passes the player or all-entities rule, or an active dynamic rule
 * set to force the indicator. The color starts white. When indicator coloring is on, it takes the
 * first matching dynamic rule, else the hit color when aiming at a living entity, else the plain
 * indicator color. Opacity supplies the alpha.
 */
package com.solraro.coleredcrosshair;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public final class ColeredCrosshairIndicatorHelper {
    public static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("coleredcrosshair", "crosshair");
    public static final int BASE_SIZE = 15;

    /**
     * Used only when indicator coloring is off; alpha always comes from the opacity setting
     * instead.
     */
    private static final int DEFAULT_COLOR = 0xFFFFFF;

    private ColeredCrosshairIndicatorHelper() {
    }

    /**
     * Built-in indicator requirements:
     *  - Must be in first-person
     *  - Must target a player, or any entity when "All Entities" is enabled
     *  - OR a dynamic color condition is active, but ONLY if that rule has "forceShowIndicator" enabled
     */
    public static boolean shouldRenderBuiltInIndicator(Minecraft client, ColeredCrosshairConfig config) {
        // A null client or config, or the master toggle switched off, hides the indicator before
        // any player state is read.
        if (client == null || config == null || !config.showCrosshairIndicator) {
            return false;
        }

        // Only when a crosshair is visible.
        if (client.player == null || !client.options.getCameraType().isFirstPerson()) {
            return false;
        }

        // Either path alone is enough, so a forcing dynamic rule shows the indicator even when
        // nothing is targeted.
        return isMatchingIndicatorTarget(client, config) || hasActiveDynamicForceCondition(config, client);
    }

    public static boolean isMatchingIndicatorTarget(Minecraft client, ColeredCrosshairConfig config) {
        Entity target = getTargetedEntity(client);
        if (target == null) {
            return false;
        }

        // Players always match; any other entity, living or not, matches only when the
        // all-entities option is on.
        if (target instanceof Player) {
            return true;
        }

        return config.showCrosshairIndicatorForEntities;
    }

    /**
     * A null client or a non-entity hit gives null, and instanceof on null is false, so this
     * returns false instead of throwing.
     */
    public static boolean isTargetingLivingEntity(Minecraft client) {
        return getTargetedEntity(client) instanceof LivingEntity;
    }

    public static int getIndicatorArgb(Minecraft client, ColeredCrosshairConfig config) {
        // Opacity is a percentage: 50 gives round(127.5) = 128 for the top byte.
        int alpha = (int) Math.round(255.0 * (config.getCrosshairIndicatorOpacity() / 100.0));

        int rgb = DEFAULT_COLOR;
        if (config.useCrosshairIndicatorColor) {
            // A matching dynamic rule takes priority over both the hit color and the base
            // indicator color.
            Integer dynamicColor = getDynamicIndicatorRgb(config, client);
            if (dynamicColor != null) {
                rgb = dynamicColor;
            } else {
                rgb = isTargetingLivingEntity(client) && config.useCrosshairIndicatorHitColor
                    ? config.getCrosshairIndicatorHitColorRgb()
                    : config.getCrosshairIndicatorColorRgb();
            }
        }

        // The mask drops any high bits left in the stored RGB; alpha 128 with 0xFF0000 yields
        // 0x80FF0000.
        return (alpha << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * Returns null when no rule applies, so the caller falls back to the static colors. Rules are
     * tried in a fixed priority order and the first enabled rule whose player condition holds
     * wins, so a player who is both gliding and airborne gets the gliding color. Each rule is
     * passed together with its own default color to the config.
     */
    public static Integer getDynamicIndicatorRgb(ColeredCrosshairConfig config, Minecraft client) {
        if (config == null || client == null || client.player == null) {
            return null;
        }

        // Dynamic colors need both the general indicator-color switch and the dynamic switch, the
        // same gate used by hasActiveDynamicForceCondition.
        if (!config.useCrosshairIndicatorColor || !config.useCrosshairIndicatorDynamicColors) {
            return null;
        }

        if (ruleActive(config.indicatorGlidingColor) && client.player.isFallFlying()) {
            return config.getDynamicRuleColorRgb(config.indicatorGlidingColor, 0x3BA3FF);
        }
        if (ruleActive(config.indicatorSwimmingColor) && client.player.isSwimming()) {
            return config.getDynamicRuleColorRgb(config.indicatorSwimmingColor, 0x00FFFF);
        }
        if (ruleActive(config.indicatorSprintingColor) && client.player.isSprinting()) {
            return config.getDynamicRuleColorRgb(config.indicatorSprintingColor, 0xFFFF00);
        }
        if (ruleActive(config.indicatorSneakingColor) && client.player.isShiftKeyDown()) {
            return config.getDynamicRuleColorRgb(config.indicatorSneakingColor, 0x8B00FF);
        }
        if (ruleActive(config.indicatorOnFireColor) && client.player.isOnFire()) {
            return config.getDynamicRuleColorRgb(config.indicatorOnFireColor, 0xFF7F00);
        }
        if (ruleActive(config.indicatorWaterColor) && client.player.isInWaterOrRain()) {
            return config.getDynamicRuleColorRgb(config.indicatorWaterColor, 0x00BFFF);
        }
        if (ruleActive(config.indicatorLowHealthColor) && isLowHealth(config, client)) {
            return config.getDynamicRuleColorRgb(config.indicatorLowHealthColor, 0xFF0000);
        }
        if (ruleActive(config.indicatorAirborneColor) && !client.player.onGround()) {
            return config.getDynamicRuleColorRgb(config.indicatorAirborneColor, 0xFFFFFF);
        }

        return null;
    }

    /**
     * Returns true ONLY if one of the active dynamic rules has "forceShowIndicator" enabled.
     */
    public static boolean hasActiveDynamicForceCondition(ColeredCrosshairConfig config, Minecraft client) {
        // Each rule is tested on its own, apart from the color priority. If gliding is enabled but
        // does not force while airborne forces, a gliding player gets true here yet takes the
        // gliding color.
        if (config == null || client == null || client.player == null) return false;
        if (!config.useCrosshairIndicatorColor || !config.useCrosshairIndicatorDynamicColors) return false;

        if (ruleForcesShow(config.indicatorGlidingColor) && client.player.isFallFlying()) return true;
        if (ruleForcesShow(config.indicatorSwimmingColor) && client.player.isSwimming()) return true;
        if (ruleForcesShow(config.indicatorSprintingColor) && client.player.isSprinting()) return true;
        if (ruleForcesShow(config.indicatorSneakingColor) && client.player.isShiftKeyDown()) return true;
        if (ruleForcesShow(config.indicatorOnFireColor) && client.player.isOnFire()) return true;
        if (ruleForcesShow(config.indicatorWaterColor) && client.player.isInWaterOrRain()) return true;
        if (ruleForcesShow(config.indicatorLowHealthColor) && isLowHealth(config, client)) return true;
        if (ruleForcesShow(config.indicatorAirborneColor) && !client.player.onGround()) return true;

        return false;
    }

    private static Entity getTargetedEntity(Minecraft client) {
        // Only a hit of type ENTITY counts; misses and block hits yield null.
        if (client == null || client.hitResult == null || client.hitResult.getType() != HitResult.Type.ENTITY) {
            return null;
        }
        // The pattern match also covers an ENTITY-typed result that is not an EntityHitResult,
        // which yields null.
        if (client.hitResult instanceof EntityHitResult entityHitResult) {
            return entityHitResult.getEntity();
        }
        return null;
    }

    private static boolean ruleActive(ColeredCrosshairConfig.DynamicColorRule rule) {
        return rule != null && rule.enabled;
    }

    private static boolean ruleForcesShow(ColeredCrosshairConfig.DynamicColorRule rule) {
        // Forcing requires the rule to be enabled as well, so a disabled rule with the force flag
        // set has no effect.
        return rule != null && rule.enabled && rule.forceShowIndicator;
    }

    private static boolean isLowHealth(ColeredCrosshairConfig config, Minecraft client) {
        if (client == null || client.player == null) return false;
        float maxHealth = client.player.getMaxHealth();
        // Avoids dividing by zero for an entity that reports no max health.
        if (maxHealth <= 0) return false;
        float healthPercent = (client.player.getHealth() / maxHealth) * 100f;
        // The threshold is inclusive: 6 of 20 health is 30%, which counts as low at a threshold of
        // 30.
        return healthPercent <= config.crosshairIndicatorLowHealthThreshold;
    }
}
