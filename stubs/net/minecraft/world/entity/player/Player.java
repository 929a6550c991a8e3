// Stand-in for Minecraft 26.1's Player: attack strength, and chat shown to this player on the console.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public class Player extends LivingEntity {
    public float attackStrength = 1.0F;

    public float getAttackStrengthScale(float partialTick) {
        return attackStrength;
    }

    public void displayClientMessage(Component message, boolean overlay) {
        System.out.println("[chat] " + message.getString());
    }
}
