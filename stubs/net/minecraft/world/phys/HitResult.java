// Stand-in for Minecraft 26.1's HitResult: what the crosshair points at.
package net.minecraft.world.phys;

public abstract class HitResult {
    public abstract Type getType();

    public enum Type {
        ENTITY
    }
}
