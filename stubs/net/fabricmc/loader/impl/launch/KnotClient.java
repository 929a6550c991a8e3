// Stand-in for Fabric Loader's Knot launcher: applies the mods' mixin configs with the real Mixin, then starts the
// stand-in game through a class loader that transforms every game and mod class as it loads.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class KnotClient {
    private KnotClient() {
    }

    /** Starts the game; the first argument is the game directory, {@code run} by default. */
    public static void main(String[] args) throws Throwable {
        ClassLoader parent = KnotClient.class.getClassLoader();
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);

        List<String> mixinPackages = new ArrayList<>();
        for (URL url : Collections.list(parent.getResources("fabric.mod.json"))) {
            for (JsonElement config : readJson(url).getAsJsonArray("mixins")) {
                Mixins.addConfiguration(config.getAsString());
                mixinPackages.add(readJson(parent.getResource(config.getAsString())).get("package").getAsString() + ".");
            }
        }

        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        KnotClassLoader loader = new KnotClassLoader(parent, MixinServiceKnot.createTransformer(), mixinPackages);
        MixinServiceKnot.gameLoader = loader;
        Thread.currentThread().setContextClassLoader(loader);
        loader.loadClass("net.minecraft.client.main.Main").getMethod("main", String[].class).invoke(null, (Object) args);
    }

    private static JsonObject readJson(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
