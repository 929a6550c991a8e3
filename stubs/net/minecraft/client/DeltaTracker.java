// Stand-in for Minecraft 26.1's DeltaTracker: the frame timing handed to HUD passes (the console's frames have none).
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = new DeltaTracker() {
    };
}
