/*
 * Client entry point: it loads saved settings into the overlay's static state before any drawing
 * happens, then registers the overlay's render method as the last HUD element. It also registers a
 * keyboard key mapping in its own category. A handler at the end of each client tick reads presses
 * of that key and opens the settings screen.
 */
package mod.keystrokes;

import com.mojang.blaze3d.platform.InputConstants;

import mod.keystrokes.render.KeystrokesOverlay;
import mod.keystrokes.render.KeystrokesScreen;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public class Keystrokes implements ClientModInitializer {

    /**
     * Assigned once in onInitializeClient and null before that runs.
     */
    public static KeyMapping openScreenKey;

    @Override
    public void onInitializeClient() {
        KeystrokesConfig.load();
        KeystrokesOverlay overlay = new KeystrokesOverlay();
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("keystrokes","overlay"), overlay::render);
        KeyMapping.Category cat = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("keystrokes","general"));
        openScreenKey = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.keystrokes.open", InputConstants.Type.KEYBOARD, 14, cat));
        // Open the settings screen only when no other screen is showing.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The loop drains every queued click, so presses made while another screen is open are
            // thrown away rather than carried over.
            while (openScreenKey.consumeClick())
                if (client.gui.screen() == null) Minecraft.getInstance().setScreenAndShow(new KeystrokesScreen());
        });
    }
}
