// Stand-in for Minecraft 26.1's Entity: the movement and surroundings states, set from the console.
package net.minecraft.world.entity;

public class Entity {
    public boolean swimming;
    public boolean sprinting;
    public boolean shiftKeyDown;
    public boolean onFire;
    public boolean inWaterOrRain;
    /**
     * Starts true here, whereas Minecraft sets it from collisions as the entity moves.
     */
    public boolean onGround = true;

    public boolean isSwimming() {
        return swimming;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public boolean isOnFire() {
        return onFire;
    }

    public boolean isInWaterOrRain() {
        return inWaterOrRain;
    }

    public boolean onGround() {
        return onGround;
    }
}
