/*
 * Holds every crosshair and indicator setting of the mod as public fields that Gson writes to one
 * JSON file in the loader's config directory and reads back from it. The getters turn each color
 * choice into a 0xRRGGBB int, reading the matching hex string for CUSTOM. They also map a -1
 * indicator opacity or size onto the crosshair's own value. Profiles are JSON snapshots of those
 * same fields, kept in a map keyed by context: switchProfile stores the live fields under the
 * outgoing context, then copies the incoming snapshot back in through reflection. Both load and
 * that copy run keepDefaultColors, so a color name Gson could not read never stays null.
 */
package com.solraro.coleredcrosshair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;

public class ColeredCrosshairConfig {
    /**
     * Pretty printing gives the indented layout that the screen test reads back from the saved
     * file, with one key per line and two-space indents.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * At most one '#' may lead, and exactly six hex digits must follow it. normalizeHex uses
     * matches(), so the whole trimmed string must fit, which refuses "#FFF" and "##FF0000".
     */
    private static final Pattern HEX = Pattern.compile("#?[0-9a-fA-F]{6}");

    /**
     * Gson stores these by constant name, so a name in the file that is not listed here reads back
     * as null and is replaced in keepDefaultColors.
     */
    public enum ColorChoice {
        WHITE(0xFFFFFF),
        RED(0xFF0000),
        ORANGE(0xFF7F00),
        YELLOW(0xFFFF00),
        GREEN(0x00FF00),
        CYAN(0x00FFFF),
        BLUE(0x0000FF),
        PURPLE(0x8B00FF),
        PINK(0xFF69B4),
        CUSTOM(0xFFFFFF);

        private final int rgb;

        ColorChoice(int rgb) {
            this.rgb = rgb;
        }
    }

    public enum ProfileMode {
        GLOBAL,
        CONTEXTUAL
    }

    /**
     * One color override for a single player state; enabled and forceShowIndicator start false in
     * both constructors.
     */
    public static class DynamicColorRule {
        public boolean enabled;
        public boolean forceShowIndicator;
        public ColorChoice color;
        public String customHex;

        /**
         * Gson builds rules read from JSON through this constructor, so a key absent from the file
         * leaves its field null or false. keepDefaultColors later refills only color, not
         * customHex.
         */
        public DynamicColorRule() {
        }

        DynamicColorRule(ColorChoice color, String customHex) {
            this.color = color;
            this.customHex = customHex;
        }
    }

    /**
     * The implicit no-argument constructor runs these initializers before Gson fills the fields,
     * so any key missing from the file keeps the value written here. A fresh instance with these
     * same values supplies the defaults in keepDefaultColors.
     */
    public boolean enabled = true;
    /**
     * This field is left out of every profile snapshot, so one mode holds across all contexts.
     */
    public ProfileMode profileMode = ProfileMode.GLOBAL;

    public ColorChoice color = ColorChoice.WHITE;
    public String customHex = "#FFFFFF";
    /**
     * Both are percent values, and the indicator getters fall back to them.
     */
    public int opacity = 100;
    public int scale = 100;
    public boolean useVanillaCrosshair = false;
    public boolean useDynamicCrosshairColor = false;
    public boolean useColorBlending = false;

    public boolean useHitColor = false;
    public ColorChoice hitColor = ColorChoice.RED;
    public String hitCustomHex = "#FF0000";

    public boolean useFullyChargedColor = false;
    public ColorChoice fullyChargedColor = ColorChoice.GREEN;
    public String fullyChargedCustomHex = "#00FF00";

    public boolean useAttackIndicatorColor = true;
    public ColorChoice attackIndicatorColor = ColorChoice.WHITE;
    public String attackIndicatorCustomHex = "#FFFFFF";
    public int attackIndicatorScale = 100;
    public int attackIndicatorYOffset = 0;

    public boolean showCrosshairIndicator = true;
    public boolean showCrosshairIndicatorForEntities = false;
    public boolean useCrosshairIndicatorColor = true;
    public ColorChoice crosshairIndicatorColor = ColorChoice.RED;
    public String crosshairIndicatorCustomHex = "#FF0000";
    public int crosshairIndicatorOpacity = -1;
    public int crosshairIndicatorScale = -1;
    public boolean useCrosshairIndicatorHitColor = false;
    public ColorChoice crosshairIndicatorHitColor = ColorChoice.YELLOW;
    public String crosshairIndicatorHitCustomHex = "#FFFF00";
    public boolean useCrosshairIndicatorDynamicColors = false;
    public int crosshairIndicatorLowHealthThreshold = 30;

    /**
     * Each rule starts disabled, and its hex counts only once its color is set to CUSTOM. Gliding
     * therefore shows preset BLUE even though its hex holds another shade.
     */
    public DynamicColorRule indicatorSprintingColor = new DynamicColorRule(ColorChoice.YELLOW, "#FFFF00");
    public DynamicColorRule indicatorGlidingColor = new DynamicColorRule(ColorChoice.BLUE, "#3BA3FF");
    public DynamicColorRule indicatorSwimmingColor = new DynamicColorRule(ColorChoice.CYAN, "#00FFFF");
    public DynamicColorRule indicatorSneakingColor = new DynamicColorRule(ColorChoice.PURPLE, "#8B00FF");
    public DynamicColorRule indicatorOnFireColor = new DynamicColorRule(ColorChoice.ORANGE, "#FF7F00");
    public DynamicColorRule indicatorWaterColor = new DynamicColorRule(ColorChoice.CYAN, "#00BFFF");
    public DynamicColorRule indicatorLowHealthColor = new DynamicColorRule(ColorChoice.RED, "#FF0000");
    public DynamicColorRule indicatorAirborneColor = new DynamicColorRule(ColorChoice.WHITE, "#FFFFFF");

    /** The context whose settings the fields above hold. */
    private ColeredCrosshairProfileContext activeProfile = ColeredCrosshairProfileContext.defaultContext();
    /** The settings kept for every other context seen, by {@link #profileKey}. */
    private Map<String, JsonObject> profiles = new LinkedHashMap<>();

    /**
     * Any failure to read ends in a fresh default instance, with the error printed to standard
     * error. This covers a missing file, an I/O error, malformed JSON, or an empty file, for which
     * Gson returns null. No profile switch happens here, so the live fields come back as they were
     * for the context active at save time.
     */
    public static ColeredCrosshairConfig load() {
        Path path = configPath();
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path)) {
                // Gson fills private fields too, so activeProfile and the profiles map come back
                // along with the live settings.
                ColeredCrosshairConfig config = GSON.fromJson(reader, ColeredCrosshairConfig.class);
                if (config != null) {
                    return config.keepDefaultColors();
                }
            } catch (IOException | JsonParseException e) {
                System.err.println("Colered Crosshair: could not read " + path + ", using defaults: " + e.getMessage());
            }
        }
        return new ColeredCrosshairConfig();
    }

    /**
     * Writes the live fields at the top level and every other context's snapshot inside profiles.
     * The active context's settings exist only at the top level until the next switch. A failed
     * write is logged and not thrown.
     */
    public void save() {
        Path path = configPath();
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException e) {
            System.err.println("Colered Crosshair: could not save " + path + ": " + e.getMessage());
        }
    }

    private static Path configPath() {
        // Resolved against the loader's config directory, which the tests read as
        // config/coleredcrosshair.json under the game directory.
        return FabricLoader.getInstance().getConfigDir().resolve(ColeredCrosshairClient.MOD_ID + ".json");
    }

    /** Six hex digits, with or without '#', as "#RRGGBB" in upper case; anything else gives the fallback. */
    public static String normalizeHex(String value, String fallback) {
        if (value == null) {
            return fallback;
        }
        String trimmed = value.trim();
        if (!HEX.matcher(trimmed).matches()) {
            return fallback;
        }
        // Keeping only the last six characters drops the optional '#'. For example, " #ff00aa "
        // trims to "#ff00aa", keeps "ff00aa" and returns "#FF00AA". Locale.ROOT keeps upper-casing
        // independent of the user's locale.
        return "#" + trimmed.substring(trimmed.length() - 6).toUpperCase(Locale.ROOT);
    }

    public int getColorRgb() {
        return toRgb(color, customHex);
    }

    public int getHitColorRgb() {
        return toRgb(hitColor, hitCustomHex);
    }

    public int getFullyChargedColorRgb() {
        return toRgb(fullyChargedColor, fullyChargedCustomHex);
    }

    public int getAttackIndicatorColorRgb() {
        return toRgb(attackIndicatorColor, attackIndicatorCustomHex);
    }

    public int getCrosshairIndicatorColorRgb() {
        return toRgb(crosshairIndicatorColor, crosshairIndicatorCustomHex);
    }

    public int getCrosshairIndicatorHitColorRgb() {
        return toRgb(crosshairIndicatorHitColor, crosshairIndicatorHitCustomHex);
    }

    public int getDynamicRuleColorRgb(DynamicColorRule rule, int fallback) {
        // A missing rule, or a rule whose color is null, gives the caller's fallback. A CUSTOM
        // rule with an unusable hex gives white through toRgb.
        return rule == null || rule.color == null ? fallback : toRgb(rule.color, rule.customHex);
    }

    /** -1 means the crosshair's own opacity. */
    public int getCrosshairIndicatorOpacity() {
        // Only exactly -1 is mapped. With opacity 40, a value of -1 gives 40, while 0 is a real
        // setting and gives 0.
        return crosshairIndicatorOpacity == -1 ? opacity : crosshairIndicatorOpacity;
    }

    /** -1 means the crosshair's own size. */
    public int getCrosshairIndicatorScale() {
        return crosshairIndicatorScale == -1 ? scale : crosshairIndicatorScale;
    }

    /**
     * For CUSTOM, the hex is normalized with white as fallback, then parsed without its '#':
     * "#123456" becomes 0x123456, and null or "zz" becomes 0xFFFFFF. A null choice passes the
     * CUSTOM test and reaches choice.rgb, so callers check for null first, as
     * getDynamicRuleColorRgb does.
     */
    private static int toRgb(ColorChoice choice, String hex) {
        if (choice != ColorChoice.CUSTOM) {
            return choice.rgb;
        }
        return Integer.parseInt(normalizeHex(hex, "#FFFFFF").substring(1), 16);
    }

    public ColeredCrosshairProfileContext getActiveProfileContext() {
        return activeProfile;
    }

    /**
     * Keeps the live settings under the active context, then makes {@code context} active and loads its settings.
     * A context seen for the first time starts from a copy of Global Defaults.
     */
    public void switchProfile(ColeredCrosshairProfileContext context) {
        // The snapshot must be stored before activeProfile changes, or it would land under the
        // incoming context's key. Switching to the context already active stores and then restores
        // the same snapshot.
        profiles.put(profileKey(activeProfile), captureSettings());
        activeProfile = context;
        JsonObject settings = profiles.get(profileKey(context));
        // A context never seen before gets the Global Defaults snapshot, which is not stored under
        // the new key until the next switch away.
        if (settings == null) {
            settings = profiles.get(profileKey(ColeredCrosshairProfileContext.defaultContext()));
        }
        // When neither snapshot is present, the live fields stay untouched and the new context
        // carries on with the outgoing settings.
        if (settings != null) {
            restoreSettings(settings);
        }
    }

    private static String profileKey(ColeredCrosshairProfileContext context) {
        // Joins type and key with ':', giving keys such as "WORLD:Alpha", as the tests write them.
        return context.type() + ":" + context.key();
    }

    private JsonObject captureSettings() {
        // The three removed keys describe the whole file, not one context. Without removing
        // profiles, every snapshot would nest the full map, and restoreSettings would overwrite
        // the mode and the active context.
        JsonObject settings = GSON.toJsonTree(this).getAsJsonObject();
        settings.remove("profileMode");
        settings.remove("activeProfile");
        settings.remove("profiles");
        return settings;
    }

    private void restoreSettings(JsonObject settings) {
        // The snapshot is first read into a throwaway instance, in which keys absent from the
        // snapshot keep their constructor defaults. Its colors are repaired before anything is
        // copied.
        ColeredCrosshairConfig stored = GSON.fromJson(settings, ColeredCrosshairConfig.class).keepDefaultColors();
        try {
            for (Field field : ColeredCrosshairConfig.class.getDeclaredFields()) {
                // Only fields named by a key in the snapshot are copied, so a snapshot lacking a
                // field leaves the live value as it is. Copying assigns the throwaway instance's
                // rule objects, so later edits to live rules never touch the stored JSON.
                if (!Modifier.isStatic(field.getModifiers()) && settings.has(field.getName())) {
                    field.set(this, field.get(stored));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Could not restore profile settings", e);
        }
    }

    /** Gson reads a color name that this version does not know as null: such a color, a rule's too, keeps its default. */
    private ColeredCrosshairConfig keepDefaultColors() {
        // A fresh instance supplies the defaults. A rule field that is itself null is left null,
        // since instanceof fails for it.
        ColeredCrosshairConfig defaults = new ColeredCrosshairConfig();
        try {
            for (Field field : ColeredCrosshairConfig.class.getDeclaredFields()) {
                if (field.getType() == ColorChoice.class && field.get(this) == null) {
                    field.set(this, field.get(defaults));
                } else if (field.get(this) instanceof DynamicColorRule rule && rule.color == null) {
                    rule.color = ((DynamicColorRule) field.get(defaults)).color;
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Could not keep default colors", e);
        }
        return this;
    }
}
