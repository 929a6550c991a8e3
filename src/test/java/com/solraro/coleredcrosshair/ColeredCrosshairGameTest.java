/*
 * Runs the whole mod through console commands and checks the lines it logs. play(...) runs one
 * session and returns its log, and outputs(log, command) returns the lines produced by each
 * occurrence of that command. Most assertions compare HUD sprite draws taken after a "hud"
 * command, by position, size, ARGB color and render pipeline.
 */
package com.solraro.coleredcrosshair;

import static com.solraro.coleredcrosshair.GameConsole.outputs;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The mod's jobs, each run through the stand-in game's console as a player would. */
class ColeredCrosshairGameTest extends GameConsole {
    /**
     * Prefixes and suffix of the logged draw lines: the crosshair sprite, the mod's indicator
     * sprite, and the ordinary textured pipeline.
     */
    private static final String CROSSHAIR = "[hud] sprite minecraft:hud/crosshair at ";
    private static final String INDICATOR = "[hud] sprite coleredcrosshair:crosshair at ";
    private static final String TEXTURED = " pipeline minecraft:pipeline/gui_textured\n";

    @Test
    void startLoadsTheModWithItsKeysCommandsAndMixins() throws Exception {
        // With no commands, the log still shows the key mappings, client commands and mixin
        // targets registered at start.
        String out = play();
        assertTrue(out.contains("[game] key mappings: key.coleredcrosshair.toggle_mod, key.coleredcrosshair.toggle_crosshair_indicator\n"), out);
        assertTrue(out.contains("[game] client commands: cc|coleredcrosshair\n"), out);
        assertTrue(out.contains("[loader] mixins applied to net.minecraft.client.gui.Gui\n"), out);
        assertTrue(out.contains("[loader] mixins applied to net.minecraft.client.gui.GuiGraphicsExtractor\n"), out);
    }

    @Test
    void crosshairTakesColourOpacitySizeBlendAndStyle() throws Exception {
        // Five frames: red at 50% opacity and 200% size; hex #00ff7f at 100%; after turning on
        // Dynamic Contrast and Blend in the settings; after switching the crosshair to Vanilla;
        // and in third person.
        String out = play("join world Alpha", "/cc color red", "/cc opacity 50", "/cc size 200", "hud",
            "/cc hex #00ff7f", "/cc size 100", "/cc opacity 100", "hud",
            "/cc settings", "click 8", "scroll -1", "click 13", "esc", "hud",
            "/cc settings", "click 7", "esc", "hud",
            "camera third", "hud");
        List<String> frames = outputs(out, "hud");
        // Size 200 doubles the 15x15 sprite to 30x30 and moves its corner from 206,112 to 199,105,
        // keeping it centred. Opacity 50 gives alpha 80.
        assertEquals(CROSSHAIR + "199,105 size 30x30 color 80FF0000" + TEXTURED, frames.get(0));
        assertEquals(CROSSHAIR + "206,112 size 15x15 color FF00FF7F" + TEXTURED, frames.get(1));
        // Each channel of 7FFFBF lies halfway between #00FF7F and white: (00 + FF) / 2 = 7F, FF
        // stays FF, and (7F + FF) / 2 = BF. The crosshair pipeline replaces the textured one.
        assertEquals(CROSSHAIR + "206,112 size 15x15 color FF7FFFBF pipeline minecraft:pipeline/crosshair\n", frames.get(2));
        assertEquals(CROSSHAIR + "206,112 size 15x15 color FFFFFFFF pipeline minecraft:pipeline/crosshair\n", frames.get(3));
        // In third person nothing is drawn at all.
        assertEquals("", frames.get(4));
    }

    @Test
    void hitChargedAndAttackIndicatorColours() throws Exception {
        // The hit color is set to blue and the charged color to green. The frames then look at a
        // mob, look at an object and charge halfway, restyle the attack indicator, and finally
        // turn it off.
        String out = play("join world Alpha", "/cc hit toggle", "/cc hit color blue", "/cc charged toggle", "/cc charged color green",
            "look mob", "hud", "look object", "hud", "charge 0.5", "hud",
            "/cc attack color yellow", "/cc attack size 50", "/cc attack y 10", "hud", "/cc attack toggle", "hud");
        List<String> frames = outputs(out, "hud");
        // On a mob the hit color wins, and the full attack indicator sprite is drawn below the
        // crosshair.
        assertEquals(CROSSHAIR + "206,112 size 15x15 color FF0000FF" + TEXTURED
            + "[hud] sprite minecraft:hud/crosshair_attack_indicator_full at 205,129 size 16x16 color FFFFFFFF" + TEXTURED, frames.get(0));
        assertEquals(CROSSHAIR + "206,112 size 15x15 color FF00FF00" + TEXTURED, frames.get(1));
        // At half charge the progress bar is 8 of the background's 16 pixels wide.
        assertEquals(CROSSHAIR + "206,112 size 15x15 color FFFFFFFF" + TEXTURED
            + "[hud] sprite minecraft:hud/crosshair_attack_indicator_background at 205,129 size 16x4 color FFFFFFFF" + TEXTURED
            + "[hud] sprite minecraft:hud/crosshair_attack_indicator_progress at 205,129 size 8x4 region 0,0 of 16x4 color FFFFFFFF" + TEXTURED,
            frames.get(2));
        // Size 50 halves the background to 8x2, and y 10 moves the progress bar 10 pixels down,
        // from 129 to 139. Both parts are now tinted yellow.
        assertEquals(CROSSHAIR + "206,112 size 15x15 color FFFFFFFF" + TEXTURED
            + "[hud] sprite minecraft:hud/crosshair_attack_indicator_background at 209,140 size 8x2 color FFFFFF00" + TEXTURED
            + "[hud] sprite minecraft:hud/crosshair_attack_indicator_progress at 205,139 size 8x4 region 0,0 of 16x4 color FFFFFF00" + TEXTURED,
            frames.get(3));
        assertEquals(CROSSHAIR + "206,112 size 15x15 color FFFFFFFF" + TEXTURED, frames.get(4));
    }

    @Test
    void builtInIndicatorShowsForTargetsAndForcedDynamicStates() throws Exception {
        // Eight frames: a player target; a mob before and after enabling entity targets; a mob and
        // an object after restyling with a hit color; swimming with the dynamic rule on; no
        // target; and no target after widget 28 is clicked in the indicator tab.
        String out = play("join world Alpha", "look player", "hud", "look mob", "hud", "/cc indicator entities", "hud",
            "/cc indicator color green", "/cc indicator size 200", "/cc indicator opacity 50",
            "/cc indicator hit", "/cc indicator hit color pink", "hud", "look object", "hud",
            "/cc indicator dynamic toggle", "/cc indicator dynamic swimming toggle", "/cc indicator dynamic swimming hex #102030",
            "player swimming on", "hud", "look none", "hud",
            "/cc settings", "click 4", "scroll -20", "click 28", "esc", "hud");
        List<String> frames = outputs(out, "hud");
        // By default the indicator shows for a player in red, at the crosshair's size and opacity.
        assertTrue(frames.get(0).endsWith(INDICATOR + "206,112 size 15x15 color FFFF0000" + TEXTURED), frames.get(0));
        // Mobs are left out until entity targets are enabled.
        assertFalse(frames.get(1).contains(INDICATOR), frames.get(1));
        assertTrue(frames.get(2).endsWith(INDICATOR + "206,112 size 15x15 color FFFF0000" + TEXTURED), frames.get(2));
        // With the hit color on, the mob frame is pink, and size 200 with opacity 50 gives 30x30
        // and alpha 80.
        assertTrue(frames.get(3).endsWith(INDICATOR + "198,105 size 30x30 color 80FF69B4" + TEXTURED), frames.get(3));
        assertTrue(frames.get(4).endsWith(INDICATOR + "198,105 size 30x30 color 8000FF00" + TEXTURED), frames.get(4));
        // The swimming rule's hex overrides the green indicator color.
        assertTrue(frames.get(5).endsWith(INDICATOR + "198,105 size 30x30 color 80102030" + TEXTURED), frames.get(5));
        // With no target the indicator is hidden again, until the settings change brings it back
        // in the last frame.
        assertFalse(frames.get(6).contains(INDICATOR), frames.get(6));
        assertTrue(frames.get(7).endsWith(INDICATOR + "198,105 size 30x30 color 80102030" + TEXTURED), frames.get(7));
    }

    @Test
    void toggleCommandAndKeyMappings() throws Exception {
        // Toggling off falls back to the vanilla white crosshair with no indicator. The toggle key
        // brings the mod back, the indicator key hides only the indicator, and an unknown mapping
        // name is reported along with the registered ones.
        String out = play("join world Alpha", "/cc color red", "look player", "/cc toggle", "hud",
            "key key.coleredcrosshair.toggle_mod", "hud", "key key.coleredcrosshair.toggle_crosshair_indicator", "hud", "key jump");
        List<String> frames = outputs(out, "hud");
        assertEquals("[chat] [CC] Colored Crosshair: OFF\n", outputs(out, "/cc toggle").get(0));
        assertTrue(frames.get(0).startsWith(CROSSHAIR + "206,112 size 15x15 color FFFFFFFF pipeline minecraft:pipeline/crosshair\n"));
        assertFalse(frames.get(0).contains(INDICATOR), frames.get(0));
        assertEquals("[chat] [CC] Colored Crosshair: ON\n", outputs(out, "key key.coleredcrosshair.toggle_mod").get(0));
        assertTrue(frames.get(1).startsWith(CROSSHAIR + "206,112 size 15x15 color FFFF0000"), frames.get(1));
        assertTrue(frames.get(1).contains(INDICATOR), frames.get(1));
        assertEquals("[chat] [CC] Crosshair Indicator: OFF\n", outputs(out, "key key.coleredcrosshair.toggle_crosshair_indicator").get(0));
        assertFalse(frames.get(2).contains(INDICATOR), frames.get(2));
        assertTrue(outputs(out, "key jump").get(0).startsWith("[game] unknown key mapping 'jump'; registered: key.coleredcrosshair.toggle_mod"));
    }

    @Test
    void helpStatusAliasSuggestionsAndFeedback() throws Exception {
        // Status before joining a world prints nothing. The remaining commands cover the help
        // pages, the long command alias, suggestions filtered by prefix, and the feedback command.
        String out = play("/cc status", "join world Alpha", "/cc", "/cc hit", "/cc indicator dynamic", "/cc attack", "/cc profile",
            "/coleredcrosshair color pink", "/coleredcrosshair status",
            "suggest /cc indicator dynamic ", "suggest /cc color p", "/cc feedback");
        assertEquals("", outputs(out, "/cc status").get(0));
        assertTrue(outputs(out, "/cc").get(0).contains("[chat] === Colored Crosshair Commands ===\n[chat]   /cc toggle - Toggle mod on/off\n"));
        assertTrue(outputs(out, "/cc hit").get(0).contains("[chat] Current: OFF - red\n"));
        assertTrue(outputs(out, "/cc indicator dynamic").get(0).contains("[chat] States: sprinting, gliding, swimming"));
        assertTrue(outputs(out, "/cc attack").get(0).contains("[chat] [CC] /cc attack y <-100 to 100> - Move attack indicator up or down\n"));
        assertTrue(outputs(out, "/cc profile").get(0).contains("[chat] Current Mode: Global\n[chat] Active Profile: Global Defaults\n"));
        assertTrue(outputs(out, "/coleredcrosshair status").get(0).contains("[chat] Color: pink\n"));
        assertEquals("[suggest] toggle, threshold, sprinting, gliding, swimming, sneaking, fire, water, lowhealth, airborne\n",
            outputs(out, "suggest /cc indicator dynamic ").get(0));
        // Only presets starting with "p" are offered, in enum order.
        assertEquals("[suggest] purple, pink\n", outputs(out, "suggest /cc color p").get(0));
        assertEquals("[browser] https://feedback.example/forms/crosshair-feedback\n[chat] [CC] Opening feedback form in browser...\n",
            outputs(out, "/cc feedback").get(0));
    }

    @Test
    void contextualProfilesKeepWorldsAndServersApart() throws Exception {
        // The mode goes contextual while in world Alpha, and each later join switches profile. The
        // server is joined first in mixed case and later in lower case.
        String out = play("join world Alpha", "/cc profile contextual", "/cc color red",
            "join world Beta", "/cc color blue", "join server Play.Example.org", "/cc color green",
            "join world Alpha", "/cc status", "join world Beta", "/cc status", "join server play.example.org", "/cc status",
            "/cc profile global", "/cc status");
        assertEquals("[chat] [CC] Profile mode set to Contextual (World: Alpha)\n", outputs(out, "/cc profile contextual").get(0));
        List<String> status = outputs(out, "/cc status");
        assertTrue(status.get(0).contains("[chat] Profile: World: Alpha\n[chat] Color: red\n"), status.get(0));
        assertTrue(status.get(1).contains("[chat] Profile: World: Beta\n[chat] Color: blue\n"), status.get(1));
        // Both spellings of the server name reach the same profile, which is shown in lower case.
        assertTrue(status.get(2).contains("[chat] Profile: Server: play.example.org\n[chat] Color: green\n"), status.get(2));
        assertEquals("[chat] [CC] Profile mode set to Global (Global Defaults)\n", outputs(out, "/cc profile global").get(0));
        // Global Defaults stays white, as it was when the mode changed, before any color command
        // ran.
        assertTrue(status.get(3).contains("[chat] Profile Mode: Global\n[chat] Profile: Global Defaults\n[chat] Color: white\n"), status.get(3));
    }

    @Test
    void settingsPersistAcrossStarts() throws Exception {
        // Two sessions run in a row, and the second reads what the first saved, so its status
        // matches word for word.
        String first = play("join world Alpha", "/cc color cyan", "/cc size 150", "/cc indicator dynamic threshold 45", "/cc status");
        String second = play("join world Alpha", "/cc status");
        assertTrue(first.contains("[chat] Size: 150%\n"), first);
        assertEquals(outputs(first, "/cc status"), outputs(second, "/cc status"));
    }

    @Test
    void badInputIsReportedAndChangesNothing() throws Exception {
        // Each command is refused with its own message, and the final status shows the defaults
        // untouched.
        String out = play("join world Alpha", "/cc color magenta", "/cc hex #12345", "/cc size 20", "/cc opacity abc",
            "/cc indicator dynamic flying toggle", "/cc colour red", "/cc hex", "/cc status");
        String invalidColor = "[chat] [CC] Invalid color. Use: white, red, orange, yellow, green, cyan, blue, purple, pink, custom\n";
        assertEquals(invalidColor, outputs(out, "/cc color magenta").get(0));
        assertEquals("[chat] [CC] Invalid hex color. Use format: #RRGGBB (e.g., #FF0000)\n", outputs(out, "/cc hex #12345").get(0));
        assertEquals("[chat] Integer must not be less than 50, found 20\n", outputs(out, "/cc size 20").get(0));
        assertEquals("[chat] Invalid integer 'abc'\n", outputs(out, "/cc opacity abc").get(0));
        assertEquals("[chat] [CC] Unknown dynamic state: flying\n", outputs(out, "/cc indicator dynamic flying toggle").get(0));
        assertTrue(outputs(out, "/cc colour red").get(0).startsWith("[chat] Unknown word 'colour'"));
        assertEquals("[chat] Missing argument after 'cc hex': expected <hex>\n", outputs(out, "/cc hex").get(0));
        assertTrue(outputs(out, "/cc status").get(0).contains("[chat] Color: white\n[chat] Opacity: 100%\n[chat] Size: 100%\n"));
    }
}
