// Stand-in for Minecraft 26.1's Gui: only the crosshair pass of the HUD, with the attack indicator under it.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.EntityHitResult;

public class Gui {
    private static final Identifier CROSSHAIR_SPRITE = Identifier.fromNamespaceAndPath("minecraft", "hud/crosshair");
    private static final Identifier ATTACK_FULL_SPRITE = Identifier.fromNamespaceAndPath("minecraft", "hud/crosshair_attack_indicator_full");
    private static final Identifier ATTACK_BACKGROUND_SPRITE = Identifier.fromNamespaceAndPath("minecraft", "hud/crosshair_attack_indicator_background");
    private static final Identifier ATTACK_PROGRESS_SPRITE = Identifier.fromNamespaceAndPath("minecraft", "hud/crosshair_attack_indicator_progress");

    private final Minecraft minecraft;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (minecraft.player != null) {
            extractCrosshair(graphics, deltaTracker);
        }
    }

    private void extractCrosshair(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (!minecraft.options.getCameraType().isFirstPerson()) {
            return;
        }

        int crosshairX = (graphics.guiWidth() - 15) / 2;
        int crosshairY = (graphics.guiHeight() - 15) / 2;
        graphics.blitSprite(RenderPipelines.CROSSHAIR, CROSSHAIR_SPRITE, crosshairX, crosshairY, 15, 15);

        float strength = minecraft.player.getAttackStrengthScale(0.0F);
        boolean lookingAtLiving = minecraft.hitResult instanceof EntityHitResult hit && hit.getEntity() instanceof LivingEntity;
        int x = crosshairX - 1;
        int y = crosshairY + 17;
        // Minecraft draws the indicator only with the attack indicator option on crosshair, and
        // the full sprite also needs an attack delay above 5 and a live target; here only charge
        // and target type count.
        if (strength >= 1.0F && lookingAtLiving) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, ATTACK_FULL_SPRITE, x, y, 16, 16);
        } else if (strength < 1.0F) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, ATTACK_BACKGROUND_SPRITE, x, y, 16, 4);
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, ATTACK_PROGRESS_SPRITE, 16, 4, 0, 0, x, y, Math.round(strength * 16.0F), 4);
        }
    }
}
