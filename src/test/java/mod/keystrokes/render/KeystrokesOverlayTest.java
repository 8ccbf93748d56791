/*
 * Checks what the HUD overlay shows after real input sent through Game: a held W turns its key to
 * the pressed colour on screen, and mouse presses are counted and light their parts of the mouse.
 * It also checks that every keyboard layout stays inside KB_W by KB_H. Each test starts from
 * Game.reset, with the overlay parked in its default place. The layout test rebuilds each key's
 * box from the Recorder's fills, grouped by the text drawn after them.
 */
package mod.keystrokes.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import mod.keystrokes.Game;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class KeystrokesOverlayTest {

    @BeforeEach
    void setUp() {
        Game.reset();
    }

    @Test
    void heldKeyTakesThePressedColour() {
        // W is the second key of the Compact TAB row, at (54, 22).
        int x = KeystrokesOverlay.kbX + 54 + 4, y = KeystrokesOverlay.kbY + 22 + 4;
        // The sample point is 4 GUI units inside the key's top-left corner; alpha is masked off
        // because pixel returns 0xRRGGBB.
        assertEquals(KeystrokesOverlay.COL_KEY_BG & 0xFFFFFF, Game.pixel(x, y));
        Game.key("w", 26, true);
        assertEquals(KeystrokesOverlay.COL_KEY_DOWN & 0xFFFFFF, Game.pixel(x, y));
        Game.key("w", 26, false);
        assertEquals(KeystrokesOverlay.COL_KEY_BG & 0xFFFFFF, Game.pixel(x, y));
    }

    @Test
    void mouseButtonsLightAndPressesOfTheLastSecondAreCounted() {
        Game.moveTo(100, 100);
        // Two full left clicks come first, then right, middle and both side buttons are pressed
        // and kept down, so the HUD is recorded with them lit.
        for (int i = 0; i < 2; i++) {
            Game.button(1, true);
            Game.button(1, false);
        }
        Game.button(3, true);
        for (int xButton : new int[] {2, 8, 9}) Game.button(xButton, true);
        Game.Recorder hud = Game.hud();
        assertTrue(hud.texts.containsAll(List.of("2 L", "1 R")), hud.texts.toString());
        // Left button up; right button, scroll wheel core and both side buttons lit.
        int down = KeystrokesOverlay.COL_KEY_DOWN;
        // Coordinates are relative to the mouse's pose, which hasFill matches against mouseX; a
        // negative x puts the side buttons left of the mouse body.
        assertTrue(hasFill(hud, 2, 2, 17, 27, KeystrokesOverlay.COL_MOUSE_DIM));
        assertTrue(hasFill(hud, 21, 2, 36, 27, down));
        assertTrue(hasFill(hud, 18, 4, 19, 23, down));
        assertTrue(hasFill(hud, -3, 29, 0, 47, down));
        assertTrue(hasFill(hud, -3, 49, 0, 67, down));
        for (int xButton : new int[] {3, 2, 8, 9}) Game.button(xButton, false);
        // Waits for the left count to fall back to 0 L, which must happen within until's 5 s
        // limit.
        Game.until(() -> Game.hud().texts.contains("0 L"));
    }

    /**
     * f[5] is the pose x recorded with each fill, so only fills drawn at the mouse's position
     * match.
     */
    private static boolean hasFill(Game.Recorder hud, int x1, int y1, int x2, int y2, int color) {
        return hud.fills.stream().anyMatch(f -> f[0] == x1 && f[1] == y1 && f[2] == x2 && f[3] == y2 && f[4] == color
                && f[5] == KeystrokesOverlay.mouseX);
    }

    /** Each key of the keyboard as {x1, y1, x2, y2}, with its label, in keyboard units. */
    private static List<int[]> keys(Game.Recorder hud, List<String> labels) {
        List<int[]> keys = new ArrayList<>();
        // Each text closes a group made of the fills drawn after the previous text and before it,
        // so a key's fills are those just ahead of its label.
        for (int t = 0, from = 0; t < hud.texts.size(); from = hud.fillsBeforeText.get(t++)) {
            int[] box = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
            for (int[] f : hud.fills.subList(from, hud.fillsBeforeText.get(t))) {
                if (f[5] != KeystrokesOverlay.kbX) continue;
                box = new int[] {Math.min(box[0], f[0]), Math.min(box[1], f[1]), Math.max(box[2], f[2]), Math.max(box[3], f[3])};
            }
            // A text with no keyboard fill before it, such as a mouse count, adds no key, so keys
            // and labels stay index-aligned.
            if (box[0] == Integer.MAX_VALUE) continue;
            keys.add(box);
            labels.add(hud.texts.get(t));
        }
        return keys;
    }

    @Test
    void everyLayoutFitsItsSizeAndTheFullNavigationClusterClearsTheMainBlock() {
        for (KeystrokesOverlay.KeyboardLayout layout : KeystrokesOverlay.KeyboardLayout.values()) {
            // KB_W and KB_H are read after each switch, so each layout is held to its own size.
            KeystrokesOverlay.setLayoutQuiet(layout);
            List<String> labels = new ArrayList<>();
            List<int[]> keys = keys(Game.hud(), labels);
            for (int i = 0; i < keys.size(); i++) {
                assertTrue(keys.get(i)[2] <= KeystrokesOverlay.KB_W, layout + " " + labels.get(i) + " ends past KB_W");
                assertTrue(keys.get(i)[3] <= KeystrokesOverlay.KB_H, layout + " " + labels.get(i) + " ends past KB_H");
            }
            if (layout != KeystrokesOverlay.KeyboardLayout.FULL) continue;
            // The ten keys from INS on are taken as the navigation cluster and every key drawn
            // before INS as the main block, so this relies on the overlay drawing them in that
            // order.
            int ins = labels.indexOf("INS");
            for (int nav = ins; nav < ins + 10; nav++) {
                for (int main = 0; main < ins; main++) {
                    int[] a = keys.get(nav), b = keys.get(main);
                    boolean overlap = a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
                    assertFalse(overlap, labels.get(nav) + " overlaps " + labels.get(main));
                }
            }
        }
    }
}
