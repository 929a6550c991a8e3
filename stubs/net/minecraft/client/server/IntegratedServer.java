// Stand-in for Minecraft 26.1's IntegratedServer: the single-player world being played.
package net.minecraft.client.server;

import net.minecraft.world.level.storage.WorldData;

public class IntegratedServer {
    private final WorldData worldData;

    public IntegratedServer(WorldData worldData) {
        this.worldData = worldData;
    }

    public WorldData getWorldData() {
        return worldData;
    }
}
