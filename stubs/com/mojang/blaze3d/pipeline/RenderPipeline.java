// Stand-in for Minecraft 26.1's RenderPipeline: only its name, which the stand-in HUD prints.
package com.mojang.blaze3d.pipeline;

public final class RenderPipeline {
    private final String location;

    public RenderPipeline(String location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return location;
    }
}
