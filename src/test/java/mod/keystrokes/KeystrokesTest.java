/*
 * Runs against the started game, reset before each test, and checks what the mod sets up. It looks
 * for its HUD element under keystrokes:overlay, the K hotkey among all key mappings and one
 * end-of-tick listener. It also checks where the first frame parks the keyboard and mouse, and
 * that the hotkey opens the editor only from the bare game.
 */
package mod.keystrokes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import mod.keystrokes.render.KeystrokesOverlay;
import mod.keystrokes.render.KeystrokesScreen;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class KeystrokesTest {

    @BeforeEach
    void setUp() {
        Game.reset();
    }

    @Test
    void startRegistersTheHudElementTheHotkeyAndTheTickHandler() {
        assertTrue(HudElementRegistry.ELEMENTS.containsKey(Identifier.fromNamespaceAndPath("keystrokes", "overlay")));
        assertTrue(KeyMapping.ALL.contains(Keystrokes.openScreenKey));
        assertEquals("K", Keystrokes.openScreenKey.getTranslatedKeyMessage().getString());
        // The listener list keeps every registration, so a size of exactly one means the tick
        // handler was registered once.
        assertEquals(1, ClientTickEvents.END_CLIENT_TICK.listeners.size());
    }

    @Test
    void firstFrameParksTheHudInTheBottomRightCorner() {
        // 640 x 360 GUI: the Compact keyboard is 154 x 108 and the mouse 38 x 72.
        assertEquals(640 - 154 - 12, KeystrokesOverlay.kbX);
        assertEquals(360 - 108 - 12, KeystrokesOverlay.kbY);
        // The mouse sits 10 left of the keyboard, so kbX 474 gives mouseX 426; mouseY 266 puts the
        // mouse's bottom edge 10 above the keyboard's.
        assertEquals(KeystrokesOverlay.kbX - 38 - 10, KeystrokesOverlay.mouseX);
        assertEquals(360 - 72 - 12 - 10, KeystrokesOverlay.mouseY);
    }

    @Test
    void hotkeyOpensTheEditorOnlyWhenNoScreenIsOpen() {
        Game.tap("k", 14);
        Game.until(() -> Game.get().gui.screen() != null);
        KeystrokesScreen editor = assertInstanceOf(KeystrokesScreen.class, Game.get().gui.screen());
        // With the editor open, K goes to the editor and no second editor replaces it.
        Game.tap("k", 14);
        // One more frame gives the second K time to act; with a screen open the stub hands keys to
        // the screen instead of the key mappings, so the same editor stays.
        Game.get().runFrame();
        assertEquals(editor, Game.get().gui.screen());
        Game.get().setScreenAndShow(null);
        Game.get().runFrame();
        assertNull(Game.get().gui.screen());
    }
}
