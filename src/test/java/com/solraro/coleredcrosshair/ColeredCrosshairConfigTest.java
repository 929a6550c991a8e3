/*
 * Exercises the config class directly, without the game console. It covers hex normalization,
 * color resolution, the -1 fallbacks, save and load with profiles, repair of unknown color names,
 * a missing file, and keeping profiles apart.
 */
package com.solraro.coleredcrosshair;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.solraro.coleredcrosshair.ColeredCrosshairConfig.ColorChoice;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ColeredCrosshairConfigTest {
    @Test
    void hexIsNormalizedOrRefused() {
        assertEquals("#A1B2C3", ColeredCrosshairConfig.normalizeHex("a1b2c3", null));
        assertEquals("#FF00AA", ColeredCrosshairConfig.normalizeHex(" #ff00aa ", null));
        // Three digits, a non-hex digit and a doubled '#' all give the fallback, here null.
        assertNull(ColeredCrosshairConfig.normalizeHex("#FFF", null));
        assertNull(ColeredCrosshairConfig.normalizeHex("#GG0000", null));
        assertNull(ColeredCrosshairConfig.normalizeHex("##FF0000", null));
        assertEquals("#123456", ColeredCrosshairConfig.normalizeHex(null, "#123456"));
    }

    @Test
    void customColoursAndSameAsCrosshairResolve() {
        ColeredCrosshairConfig config = new ColeredCrosshairConfig();
        config.color = ColorChoice.CUSTOM;
        config.customHex = "#123456";
        config.hitColor = ColorChoice.PINK;
        config.indicatorWaterColor.color = ColorChoice.CUSTOM;
        config.indicatorWaterColor.customHex = "#ABCDEF";
        assertEquals(0x123456, config.getColorRgb());
        assertEquals(0xFF69B4, config.getHitColorRgb());
        // A CUSTOM rule reads its own hex, and a null rule gives the fallback.
        assertEquals(0xABCDEF, config.getDynamicRuleColorRgb(config.indicatorWaterColor, 0));
        assertEquals(0x0000FF, config.getDynamicRuleColorRgb(null, 0x0000FF));

        config.opacity = 40;
        config.scale = 150;
        // Both indicator fields are still -1, so the crosshair's own 40 and 150 come through.
        assertEquals(40, config.getCrosshairIndicatorOpacity());
        assertEquals(150, config.getCrosshairIndicatorScale());
        config.crosshairIndicatorOpacity = 0;
        config.crosshairIndicatorScale = 60;
        // Zero is a real setting, not the -1 marker, so it comes back unchanged.
        assertEquals(0, config.getCrosshairIndicatorOpacity());
        assertEquals(60, config.getCrosshairIndicatorScale());
    }

    @Test
    void saveAndLoadGiveBackSettingsAndProfiles(@TempDir Path gameDir) {
        // Points the loader's directories into the temporary folder, so load and save touch only
        // that folder.
        FabricLoader.getInstance().setGameDir(gameDir);
        ColeredCrosshairConfig config = new ColeredCrosshairConfig();
        config.profileMode = ColeredCrosshairConfig.ProfileMode.CONTEXTUAL;
        config.color = ColorChoice.BLUE;
        // BLUE is stored as the Global Defaults snapshot. The server context starts from it and is
        // then changed to custom with the low-health rule on.
        config.switchProfile(ColeredCrosshairProfileContext.server("Play.Example.net"));
        config.color = ColorChoice.CUSTOM;
        config.customHex = "#0A0B0C";
        config.indicatorLowHealthColor.enabled = true;
        config.save();

        ColeredCrosshairConfig loaded = ColeredCrosshairConfig.load();
        assertEquals(ColeredCrosshairConfig.ProfileMode.CONTEXTUAL, loaded.profileMode);
        // The context built from the mixed-case server name is expected to equal the lower-case
        // one after the round trip.
        assertEquals(ColeredCrosshairProfileContext.server("play.example.net"), loaded.getActiveProfileContext());
        assertEquals(0x0A0B0C, loaded.getColorRgb());
        assertEquals(true, loaded.indicatorLowHealthColor.enabled);
        // Switching back restores BLUE and the disabled rule from the saved snapshot.
        loaded.switchProfile(ColeredCrosshairProfileContext.defaultContext());
        assertEquals(ColorChoice.BLUE, loaded.color);
        assertEquals(false, loaded.indicatorLowHealthColor.enabled);
    }

    @Test
    void unknownColourNamesKeepTheirDefaults(@TempDir Path gameDir) throws Exception {
        FabricLoader.getInstance().setGameDir(gameDir);
        Files.createDirectories(gameDir.resolve("config"));
        // The top-level color, the hit color, a rule's color and a color inside a profile snapshot
        // all use names the enum lacks.
        Files.writeString(gameDir.resolve("config/coleredcrosshair.json"), "{\"color\": \"MAGENTA\", \"hitColor\": \"LIME\","
            + " \"indicatorGlidingColor\": {\"color\": \"MAGENTA\"},"
            + " \"profiles\": {\"WORLD:Alpha\": {\"color\": \"MAGENTA\", \"opacity\": 40}}}");
        ColeredCrosshairConfig config = ColeredCrosshairConfig.load();
        assertEquals(0xFFFFFF, config.getColorRgb());
        assertEquals(0xFF0000, config.getHitColorRgb());
        // The gliding rule's default color is BLUE, so that replaces the unknown name.
        assertEquals(ColorChoice.BLUE, config.indicatorGlidingColor.color);
        config.switchProfile(ColeredCrosshairProfileContext.world("Alpha"));
        assertEquals(40, config.opacity);
        // Switching restores opacity 40 from the snapshot, while its unreadable color becomes the
        // WHITE default.
        assertEquals(ColorChoice.WHITE, config.color);
    }

    @Test
    void missingFileGivesDefaults(@TempDir Path gameDir) {
        FabricLoader.getInstance().setGameDir(gameDir);
        ColeredCrosshairConfig config = ColeredCrosshairConfig.load();
        assertEquals(true, config.enabled);
        assertEquals(ColeredCrosshairProfileContext.defaultContext(), config.getActiveProfileContext());
    }

    @Test
    void profilesKeepTheirColoursApart() {
        ColeredCrosshairConfig config = new ColeredCrosshairConfig();
        config.color = ColorChoice.GREEN;
        // Alpha is new, so it starts from the Global snapshot just stored with GREEN.
        config.switchProfile(ColeredCrosshairProfileContext.world("Alpha"));
        assertEquals(ColorChoice.GREEN, config.color);
        config.color = ColorChoice.RED;
        // Edits go to the live fields. The snapshots are JSON, so they stay unaffected until the
        // next switch stores them.
        config.indicatorSprintingColor.enabled = true;

        // Beta also starts from Global Defaults, not from Alpha, so it sees GREEN and the rule
        // off.
        config.switchProfile(ColeredCrosshairProfileContext.world("Beta"));
        assertEquals(ColorChoice.GREEN, config.color);
        assertEquals(false, config.indicatorSprintingColor.enabled);
        config.color = ColorChoice.CYAN;

        config.switchProfile(ColeredCrosshairProfileContext.world("Alpha"));
        assertEquals(ColorChoice.RED, config.color);
        assertEquals(true, config.indicatorSprintingColor.enabled);
        config.switchProfile(ColeredCrosshairProfileContext.defaultContext());
        assertEquals(ColorChoice.GREEN, config.color);
        config.switchProfile(ColeredCrosshairProfileContext.world("Beta"));
        assertEquals(ColorChoice.CYAN, config.color);
    }
}
