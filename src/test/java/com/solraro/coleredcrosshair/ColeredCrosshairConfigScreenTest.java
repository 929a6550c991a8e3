/*
 * Opens and operates the settings screen through console commands, then checks the text, fills and
 * widget lines that each "screen" command dumps. Widgets are addressed by index for click, type
 * and slide, and outputs(out, "screen") returns one dump per occurrence of that command, in order.
 * The checks cover the ways of opening and closing, each kind of control, Done versus esc, the
 * profile button and the feedback button.
 */
package com.solraro.coleredcrosshair;

import static com.solraro.coleredcrosshair.GameConsole.outputs;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The settings screen, used through the stand-in game's console as a player would. */
class ColeredCrosshairConfigScreenTest extends GameConsole {
    @Test
    void opensFromCommandAndModMenuWithTitleProfileSectionAndScrollbar() throws Exception {
        // The dumps come in this order: after opening by command, after esc, after opening through
        // the modmenu command, and after running modmenu over an already open settings screen and
        // closing it with esc.
        String out = play("join world Alpha", "/cc settings", "screen", "esc", "screen", "modmenu", "screen",
            "/cc settings", "modmenu", "esc", "screen");
        List<String> screens = outputs(out, "screen");
        // The expected dump begins with the title, the active context label and the section
        // heading. Two fills follow: the scrollbar track from y 82 to 202 and its thumb from 82 to
        // 132. The label reads Global Defaults even after joining a world because the mode starts
        // as GLOBAL.
        String drawn = "[screen] text \"Colered Crosshair Settings\" centred at 213,54 color FFFFFFFF\n"
            + "[screen] text \"Global Defaults\" centred at 213,64 color FF88CCFF\n"
            + "[screen] text \"Crosshair\" centred at 213,72 color FFAAAAAA\n"
            + "[screen] fill 419,82 to 424,202 color 55333333\n"
            + "[screen] fill 419,82 to 424,132 color CCBBBBBB\n"
            + "[screen] widget 0 Button \"Mod Enabled: ON\" at 58,8 size 150x20 visible active\n";
        assertTrue(screens.get(0).startsWith(drawn), screens.get(0));
        assertEquals("[screen] no screen is open\n", screens.get(1));
        assertTrue(screens.get(2).startsWith(drawn), screens.get(2));
        assertTrue(screens.get(3).startsWith(drawn), "Mod Menu's screen closes back to its parent: " + screens.get(3));
    }

    @Test
    void tabsButtonsHexBoxesSlidersAndScrolling() throws Exception {
        // One click on widget 9 steps White to Red, and eight more reach Custom through the preset
        // order. Typing into the hex box while it is locked changes nothing, and the
        // nine-character entry keeps only "#123456". "scroll -1" moves every widget up by 20, as
        // widget 9 going from y 138 to 118 shows.
        String out = play("/cc settings", "click 9", "type 10 #123456", "screen",
            "click 9", "click 9", "click 9", "click 9", "click 9", "click 9", "click 9", "click 9", "type 10 #12345678",
            "click 7", "slide 11 0.3", "click 13", "scroll -1", "click 13", "screen",
            "click 3", "click 7", "slide 10 0.5", "slide 11 0.75", "screen",
            "click 4", "slide 12 1", "screen");
        List<String> screens = outputs(out, "screen");
        assertTrue(screens.get(0).contains("widget 9 Button \"Color: Red\" at 58,138 size 150x20 visible active\n"
            + "[screen] widget 10 EditBox \"Hex\" value \"#FFFFFF\" locked at 218,138"), screens.get(0));
        // This click on widget 13 comes before the scroll, so it is refused.
        assertEquals("[screen] widget 13 is hidden or inactive\n", outputs(out, "click 13").get(0));
        // Size 100% shows slider value 0.33, which fits a 50 to 200 range: (100 - 50) / 150 =
        // 0.33. Widget 7 reads Vanilla after the earlier click, but it has scrolled above the list
        // and is hidden.
        assertTrue(screens.get(1).contains("widget 7 Button \"Crosshair: Vanilla\" at 123,62 size 180x20 hidden inactive\n"
            + "[screen] widget 8 Button \"Dynamic Contrast: OFF\" at 123,86 size 180x20 visible active\n"
            + "[screen] widget 9 Button \"Color: Custom\" at 58,118 size 150x20 visible active\n"
            + "[screen] widget 10 EditBox \"Hex\" value \"#123456\" editable at 218,118 size 150x20 visible active\n"
            + "[screen] widget 11 Slider \"Opacity: 30%\" value 0.30 at 113,142 size 200x20 visible active\n"
            + "[screen] widget 12 Slider \"Size: 100%\" value 0.33 at 113,166 size 200x20 visible active\n"
            + "[screen] widget 13 Button \"Color Mode: Blend\" at 123,190 size 180x20 visible active\n"
            + "[screen] widget 14 Button \"Hit Color: OFF\" at 123,222 size 180x20 hidden inactive\n"), screens.get(1));
        assertTrue(screens.get(2).contains("[screen] text \"Attack Indicator\" centred at 213,72 color FFAAAAAA\n"), screens.get(2));
        assertTrue(screens.get(2).contains("widget 3 Button \"[Attack Indicator]\""), screens.get(2));
        assertTrue(screens.get(2).contains("widget 7 Button \"Attack Indicator: OFF\""), screens.get(2));
        assertTrue(screens.get(2).contains("widget 10 Slider \"Size: 101%\" value 0.50"), screens.get(2));
        // A Y offset slider at 0.75 reads 50, which matches the -100 to 100 range: -100 + 0.75 ×
        // 200 = 50.
        assertTrue(screens.get(2).contains("widget 11 Slider \"Y Offset: 50\" value 0.75"), screens.get(2));
        assertFalse(screens.get(2).contains("fill"), "the attack section fits without a scrollbar: " + screens.get(2));
        // The opacity slider's far end shows "Same as Crosshair" instead of a percent.
        assertTrue(screens.get(3).contains("widget 12 Slider \"Opacity: Same as Crosshair\" value 1.00"), screens.get(3));
    }

    @Test
    void doneAppliesAndSavesAndBadHexKeepsTheOldColour() throws Exception {
        // Nine clicks move the color from White to Custom, and Done (widget 6) then applies hex
        // #00ff00 and 50% opacity. The second visit types "zz" and leaves with esc, yet the later
        // status still shows #00FF00.
        String out = play("join world Alpha", "/cc settings", "click 9", "click 9", "click 9", "click 9", "click 9",
            "click 9", "click 9", "click 9", "click 9", "type 10 #00ff00", "slide 11 0.5", "click 6",
            "/cc status", "hud", "/cc settings", "type 10 zz", "esc", "/cc status");
        List<String> status = outputs(out, "/cc status");
        assertTrue(status.get(0).contains("[chat] Color: custom (#00FF00)\n[chat] Opacity: 50%\n"), status.get(0));
        // 50% opacity appears as alpha 80 in the ARGB color of the normal-sized sprite.
        assertEquals("[hud] sprite minecraft:hud/crosshair at 206,112 size 15x15 color 8000FF00 pipeline minecraft:pipeline/gui_textured\n",
            outputs(out, "hud").get(0));
        assertTrue(status.get(1).contains("[chat] Color: custom (#00FF00)\n"), status.get(1));
        String saved = Files.readString(gameDir.resolve("config/coleredcrosshair.json"));
        // The saved file holds the upper-cased hex produced by normalizeHex.
        assertTrue(saved.contains("\"color\": \"CUSTOM\",\n  \"customHex\": \"#00FF00\",\n  \"opacity\": 50,"), saved);
    }

    @Test
    void profilesButtonSwitchesBetweenGlobalAndTheWorldProfile() throws Exception {
        // Red is set in global mode, then widget 1 switches to contextual mode. The world context
        // starts from a copy of Global Defaults and shows Red, is changed to Orange, and is
        // applied with Done. Switching back with widget 1 shows the Global snapshot still Red. The
        // status after esc reports Global mode, so the mode button takes effect without Done.
        String out = play("join world Alpha", "/cc color red", "/cc settings", "click 1", "screen", "click 9", "click 6",
            "/cc status", "/cc settings", "click 1", "screen", "esc", "/cc status");
        List<String> screens = outputs(out, "screen");
        assertTrue(screens.get(0).contains("[screen] text \"World: Alpha\" centred at 213,64"), screens.get(0));
        assertTrue(screens.get(0).contains("widget 1 Button \"Profiles: Contextual\""), screens.get(0));
        assertTrue(screens.get(0).contains("widget 9 Button \"Color: Red\""), screens.get(0));
        List<String> status = outputs(out, "/cc status");
        assertTrue(status.get(0).contains("[chat] Profile Mode: Contextual\n[chat] Profile: World: Alpha\n[chat] Color: orange\n"), status.get(0));
        assertTrue(screens.get(1).contains("[screen] text \"Global Defaults\" centred at 213,64"), screens.get(1));
        assertTrue(screens.get(1).contains("widget 9 Button \"Color: Red\""), screens.get(1));
        assertTrue(status.get(1).contains("[chat] Profile Mode: Global\n[chat] Profile: Global Defaults\n[chat] Color: red\n"), status.get(1));
    }

    @Test
    void sendFeedbackOpensTheFeedbackAddress() throws Exception {
        String out = play("/cc settings", "click 5");
        // Widget 5 passes the feedback form's address to the browser.
        assertEquals("[browser] https://feedback.example/form\n", outputs(out, "click 5").get(0));
    }
}
