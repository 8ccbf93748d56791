// Stand-in for Fabric API's HUD registry: the game draws the elements each frame in registration order.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {

    public static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    @FunctionalInterface
    public interface HudElement {
        void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker);
    }

    public static void addLast(Identifier id, HudElement element) {
        ELEMENTS.put(id, element);
    }
}
