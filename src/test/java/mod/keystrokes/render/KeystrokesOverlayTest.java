package mod.keystrokes.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
        assertEquals(KeystrokesOverlay.COL_KEY_BG & 0xFFFFFF, Game.pixel(x, y));
        Game.key("w", 26, true);
        assertEquals(KeystrokesOverlay.COL_KEY_DOWN & 0xFFFFFF, Game.pixel(x, y));
        Game.key("w", 26, false);
        assertEquals(KeystrokesOverlay.COL_KEY_BG & 0xFFFFFF, Game.pixel(x, y));
    }

    @Test
    void mouseButtonsLightAndPressesOfTheLastSecondAreCounted() {
        Game.moveTo(100, 100);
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
        assertTrue(hasFill(hud, 2, 2, 17, 27, KeystrokesOverlay.COL_MOUSE_DIM));
        assertTrue(hasFill(hud, 21, 2, 36, 27, down));
        assertTrue(hasFill(hud, 18, 4, 19, 23, down));
        assertTrue(hasFill(hud, -3, 29, 0, 47, down));
        assertTrue(hasFill(hud, -3, 49, 0, 67, down));
        for (int xButton : new int[] {3, 2, 8, 9}) Game.button(xButton, false);
        Game.until(() -> Game.hud().texts.contains("0 L"));
    }

    private static boolean hasFill(Game.Recorder hud, int x1, int y1, int x2, int y2, int color) {
        return hud.fills.stream().anyMatch(f -> f[0] == x1 && f[1] == y1 && f[2] == x2 && f[3] == y2 && f[4] == color
                && f[5] == KeystrokesOverlay.mouseX);
    }
}
