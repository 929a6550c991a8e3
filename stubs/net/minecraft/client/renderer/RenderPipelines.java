// Stand-in for Minecraft 26.1's RenderPipelines: the two pipelines the crosshair pass draws with.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderPipelines {
    /**
     * These hold only a name, whereas Minecraft's pipelines carry shaders and blending.
     */
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("minecraft:pipeline/gui_textured");
    public static final RenderPipeline CROSSHAIR = new RenderPipeline("minecraft:pipeline/crosshair");

    private RenderPipelines() {
    }
}
