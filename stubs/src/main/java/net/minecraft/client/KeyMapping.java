// Stand-in for Minecraft's KeyMapping: counts presses of its key (an SDL scancode) while no screen is open.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.sdl.SDLKeyboard;

public class KeyMapping {

    public static final List<KeyMapping> ALL = new ArrayList<>();
    private static final Map<Integer, List<KeyMapping>> BY_KEY = new HashMap<>();

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }

    private InputConstants.Key key;
    private int clickCount;

    /**
     * Name and category are dropped here, while Minecraft keeps both on the mapping.
     */
    public KeyMapping(String name, InputConstants.Type type, int code, Category category) {
        this.key = type.getOrCreate(code);
    }

    /** Rebuilds the lookup from key to mappings; a changed key counts only after this. */
    public static void resetMapping() {
        BY_KEY.clear();
        for (KeyMapping mapping : ALL) BY_KEY.computeIfAbsent(mapping.key.value(), k -> new ArrayList<>()).add(mapping);
    }

    static void click(int scancode) {
        for (KeyMapping mapping : BY_KEY.getOrDefault(scancode, List.of())) mapping.clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    /**
     * Gives SDL's scancode name rather than Minecraft's translated key name.
     */
    public Component getTranslatedKeyMessage() {
        return Component.literal(SDLKeyboard.SDL_GetScancodeName(key.value()));
    }
}
