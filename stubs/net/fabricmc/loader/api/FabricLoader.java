// Stand-in for Fabric Loader's FabricLoader: the game directory, its config folder, and the entrypoints of fabric.mod.json.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Map<String, List<Object>> entrypoints = new HashMap<>();
    private Path gameDir = Path.of("run");

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Object entrypoint : entrypoints.getOrDefault(key, List.of())) {
            result.add(type.cast(entrypoint));
        }
        return result;
    }

    /** Creates every entrypoint that the mods' fabric.mod.json files name. */
    public void createEntrypoints() throws IOException, ReflectiveOperationException {
        ClassLoader loader = FabricLoader.class.getClassLoader();
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            JsonObject mod;
            try (InputStream in = url.openStream()) {
                mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            for (Map.Entry<String, JsonElement> entry : mod.getAsJsonObject("entrypoints").entrySet()) {
                for (JsonElement className : entry.getValue().getAsJsonArray()) {
                    // Each entry must be a plain class name built by its no-argument constructor;
                    // Fabric Loader also accepts objects with an adapter and value, and
                    // Class::member references.
                    Object entrypoint = Class.forName(className.getAsString(), true, loader).getConstructor().newInstance();
                    entrypoints.computeIfAbsent(entry.getKey(), key -> new ArrayList<>()).add(entrypoint);
                }
            }
        }
    }
}
