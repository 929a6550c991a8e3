// Stand-in for Minecraft 26.1's LivingEntity: health and elytra flight.
package net.minecraft.world.entity;

public class LivingEntity extends Entity {
    public boolean fallFlying;
    public float health = 20.0F;

    public boolean isFallFlying() {
        return fallFlying;
    }

    public float getHealth() {
        return health;
    }

    public float getMaxHealth() {
        return 20.0F;
    }
}
