/*
 * Drives the keystrokes editor with real pointer and key input from Game and checks the overlay
 * settings it writes, the text it shows and the file it saves on close. Before each test the game
 * is reset, the keyboard is placed at (40, 60) and the mouse at (20, 250), and K opens the editor.
 * All positions are GUI units.
 */
package mod.keystrokes.render;

import static mod.keystrokes.render.KeystrokesOverlay.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import mod.keystrokes.Game;
import mod.keystrokes.KeystrokesConfig;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.sdl.SDLClipboard;

/**
 * The editor on the 640 x 360 GUI: colour fields at x 562, y 53 + 20 i; the wheel centred at (384, 74), radius
 * 44; the brightness bar at x 318-332, y 30-118; buttons along the bottom.
 */
class KeystrokesScreenTest {

    /**
     * Clicks land 8 right of and 6 below a field's corner: field 0 (53 + 6 = 59) is the key
     * background and field 2 (93 + 6 = 99) the pressed key.
     */
    private static final int FIELD_X = 570, KEY_BG_Y = 59, KEY_PRESS_Y = 99;

    @BeforeEach
    void openEditor() {
        Game.reset();
        kbX = 40;
        kbY = 60;
        mouseX = 20;
        mouseY = 250;
        Game.tap("k", 14);
        Game.until(() -> Game.get().gui.screen() instanceof KeystrokesScreen);
    }

    private static boolean shows(String text) {
        return Game.screen().texts.contains(text);
    }

    private static void ctrl(String key, int scancode) {
        Game.key("Control_L", 224, true);
        Game.tap(key, scancode);
        Game.key("Control_L", 224, false);
    }

    @Test
    void draggingMovesTheKeyboardAndTheMouseClampedAtZero() {
        // The drag moves by (-50, -30), so kbX 40 would go to -10 and is held at 0, while kbY goes
        // to 30.
        Game.drag(117, 114, 67, 84);
        assertEquals(0, kbX);
        assertEquals(30, kbY);
        Game.drag(39, 286, 69, 316);
        assertEquals(50, mouseX);
        assertEquals(280, mouseY);
    }

    @Test
    void draggingTheMouseCornerHandleResizesItAboutTheOppositeCorner() {
        // The bottom-right corner (20 + 38, 250 + 72) dragged to the mouse's middle halves it, and
        // the top-left corner stays at (20, 250).
        Game.drag(58, 322, 39, 286);
        assertEquals(0.5F, mouseScale);
        assertEquals(20, mouseX);
        assertEquals(250, mouseY);
    }

    @Test
    void eachHandleScalesAboutTheOppositeSideDownToATenth() {
        // Handle points run clockwise from the top-left corner of a 154 x 108 keyboard at (100,
        // 100); handle + 4 is the opposite one.
        int[][] centres = {{100, 100}, {177, 100}, {254, 100}, {254, 154}, {254, 208}, {177, 208}, {100, 208}, {100, 154}};
        for (int handle = 0; handle < 8; handle++) {
            kbX = kbY = 100;
            kbScale = 1;
            int[] from = centres[handle], fixed = centres[(handle + 4) % 8];
            // Each drag ends halfway to the opposite handle, which halves the size when that
            // handle stays put.
            Game.drag(from[0], from[1], (from[0] + fixed[0]) / 2, (from[1] + fixed[1]) / 2);
            assertEquals(0.5F, kbScale, "handle " + handle);
            // The opposite handle's point after the drag at half size: 154 / 2 = 77 and 108 / 2 =
            // 54, with the side midpoints at 27.
            int[] opposite = {new int[] {kbX, kbX + 77, kbX + 77, kbX + 77, kbX + 77, kbX + 77, kbX, kbX}[(handle + 4) % 8],
                    new int[] {kbY, kbY, kbY, kbY + 27, kbY + 54, kbY + 54, kbY + 54, kbY + 27}[(handle + 4) % 8]};
            // For the top and bottom middle handles only y is checked, and for the two side
            // handles only x.
            if (handle != 1 && handle != 5) assertEquals(fixed[0], opposite[0], "x across from handle " + handle);
            if (handle != 3 && handle != 7) assertEquals(fixed[1], opposite[1], "y across from handle " + handle);
        }
        kbX = kbY = 100;
        kbScale = 1;
        // Dragging the bottom-right handle onto the top-left corner asks for a size of zero, and
        // the scale stops at 0.1.
        Game.drag(254, 208, 100, 100);
        assertEquals(0.1F, kbScale);
    }

    @Test
    void colourFieldTakesHexTextBackspaceCopyAndPaste() {
        Game.click(FIELD_X, KEY_PRESS_Y);
        // There are more backspaces than digits, so the field is left showing only #.
        for (int i = 0; i < 7; i++) Game.tap("BackSpace", 42);
        Game.Recorder screen = Game.screen();
        assertEquals(0xFFFF4455, screen.textColors.get(screen.texts.indexOf("#")), "invalid text shows red");
        assertEquals(DEF_KEY_DOWN, COL_KEY_DOWN);
        // "g" is swallowed, and so is a seventh digit.
        Game.xdotool("type", "00ff0g01");
        Game.until(() -> COL_KEY_DOWN == 0xFF00FF00);
        Game.until(() -> shows("#00FF00"));
        ctrl("c", 6);
        assertEquals("#00FF00", SDLClipboard.SDL_GetClipboardText());
        Game.click(FIELD_X, KEY_BG_Y);
        ctrl("v", 25);
        assertEquals(0xFF00FF00, COL_KEY_BG);
    }

    @Test
    void pasteKeepsTheFirstSixHexDigitsAndIgnoresAClipboardWithNone() {
        Game.click(FIELD_X, KEY_BG_Y);
        // Spaces, # and the trailing ff are dropped, and the first six hex digits 12ab34 become
        // 0xFF12AB34.
        SDLClipboard.SDL_SetClipboardText(" #12ab34ff ");
        ctrl("v", 25);
        assertEquals(0xFF12AB34, COL_KEY_BG);
        SDLClipboard.SDL_SetClipboardText("xyz");
        ctrl("v", 25);
        assertEquals(0xFF12AB34, COL_KEY_BG);
        SDLClipboard.SDL_SetClipboardText("#FFFFFF");
        ctrl("v", 25);
        assertEquals(0xFFFFFFFF, COL_KEY_BG, "white is a colour too");
    }

    @Test
    void wheelAndBrightnessBarWriteTheFocusedField() {
        Game.click(FIELD_X, KEY_BG_Y);
        // The top of the bar (y 30) comes first, then the wheel's edge right of centre, (428, 74);
        // together they give pure red 0xFFFF0000.
        Game.click(325, 30);
        Game.click(384 + 44, 74);
        assertEquals(0xFFFF0000, COL_KEY_BG);
        // Dragging to the bar's bottom at y 118 turns the colour black.
        Game.drag(325, 40, 325, 118);
        assertEquals(0xFF000000, COL_KEY_BG);
    }

    @Test
    void resetColorsRestoresTheDefaultsAndTheirFields() {
        Game.click(FIELD_X, KEY_BG_Y);
        // A wheel click first moves the field off its default, so the reset has something to undo.
        Game.click(384 + 44, 74);
        assertNotEquals(DEF_KEY_BG, COL_KEY_BG);
        Game.click(547, 220);
        Game.get().runFrame();
        assertEquals(List.of(DEF_KEY_BG, DEF_KEY_BORDER, DEF_KEY_DOWN, DEF_TEXT_OFF, DEF_TEXT_ON, DEF_MOUSE_BG, DEF_MOUSE_EDGE,
                DEF_MOUSE_DIM), List.of(COL_KEY_BG, COL_KEY_BORDER, COL_KEY_DOWN, COL_TEXT_OFF, COL_TEXT_ON, COL_MOUSE_BG,
                COL_MOUSE_EDGE, COL_MOUSE_DIM));
        assertTrue(shows("#2A1A20"));
    }

    @Test
    void opacitySliderSetsThePressedKeyAlphaAndShowsThePercent() {
        Game.click(320, 294);
        assertEquals(0.5F, keyDownOpacity, 0.01F);
        assertTrue(shows("Pressed-Key Opacity: 50%"));
        Game.tap("Escape", 41);
        // W held is drawn at half alpha over the game's background (0x5C844C).
        Game.key("w", 26, true);
        int pixel = Game.pixel(kbX + 54 + 4, kbY + 22 + 4);
        Game.key("w", 26, false);
        // Checks red, green and blue in turn; alpha passes through 8 bits first, so 0.5 becomes
        // 128 / 255, and expected = a * pressed + (1 - a) * background, within 2.
        for (int shift = 0; shift <= 16; shift += 8) {
            float a = Math.round(keyDownOpacity * 255) / 255F;
            int expected = Math.round(a * (COL_KEY_DOWN >> shift & 0xFF) + (1 - a) * (0x5C844C >> shift & 0xFF));
            assertEquals(expected, pixel >> shift & 0xFF, 2);
        }
    }

    @Test
    void layoutButtonCyclesTheKeyboardsAndParksEach() {
        for (String label : List.of("60%", "Full Size", "Compact")) {
            // Each click steps the layout and parks the keyboard again 12 from the right for the
            // new KB_W, replacing kbX 40; three clicks return to Compact.
            Game.click(320, 318);
            assertTrue(shows("Keyboard: " + label));
            assertEquals(640 - KB_W - 12, kbX);
        }
        assertEquals(KeyboardLayout.COMPACT, layout);
    }

    @Test
    void overlayToggleTurnsTheHudOffAndOn() {
        Game.click(204, 342);
        assertFalse(enabled);
        assertTrue(shows("Overlay: OFF"));
        assertTrue(Game.hud().texts.isEmpty());
        Game.click(204, 342);
        assertTrue(enabled);
        assertTrue(shows("Overlay: ON"));
    }

    @Test
    void hotkeyButtonBindsTheNextKeyAndEscapeCancels() {
        Game.click(320, 342);
        assertTrue(shows("Press any key..."));
        Game.tap("Escape", 41);
        assertTrue(shows("Hotkey: K"), "Escape cancels and leaves the editor open");
        Game.click(320, 342);
        Game.tap("j", 13);
        assertTrue(shows("Hotkey: J"));
        // Escape closes the editor; K then opens nothing and J reopens it.
        Game.tap("Escape", 41);
        Game.tap("k", 14);
        Game.get().runFrame();
        assertNull(Game.get().gui.screen());
        Game.tap("j", 13);
        Game.until(() -> Game.get().gui.screen() instanceof KeystrokesScreen);
    }

    @Test
    void doneAndEscapeCloseTheEditorAndSaveTheSettingsForTheNextStart() throws Exception {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("keystrokes.json");
        // The file is deleted first, so its existence afterwards shows that closing wrote it.
        Files.deleteIfExists(file);
        Game.click(426, 342);
        assertNull(Game.get().gui.screen());
        JsonObject saved = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals(40, saved.get("kbX").getAsInt());
        assertEquals("COMPACT", saved.get("layout").getAsString());
        // Zeroing kbX and loading again shows that the saved 40 comes back from the file.
        kbX = 0;
        KeystrokesConfig.load();
        assertEquals(40, kbX);

        Files.delete(file);
        Game.tap("k", 14);
        Game.until(() -> Game.get().gui.screen() != null);
        Game.tap("Escape", 41);
        assertNull(Game.get().gui.screen());
        assertTrue(Files.exists(file));
        Files.delete(file);
    }
}
