// Stand-in for the Minecraft client: one SDL window, and a loop that polls SDL's events, runs a tick and draws
// the HUD elements with the open screen on top.
package net.minecraft.client;

import static org.lwjgl.sdl.SDLEvents.*;

import com.mojang.blaze3d.platform.Window;

import java.nio.FloatBuffer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.player.LocalPlayer;

import org.lwjgl.sdl.SDLInit;
import org.lwjgl.sdl.SDLKeyboard;
import org.lwjgl.sdl.SDLMouse;
import org.lwjgl.sdl.SDLRender;
import org.lwjgl.sdl.SDL_Event;
import org.lwjgl.system.MemoryStack;

public class Minecraft {

    private static Minecraft instance;

    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public LocalPlayer player;
    private final Window window;
    private final GuiGraphicsExtractor graphics;
    private final DeltaTracker deltaTracker = new DeltaTracker();
    private final SDL_Event event = SDL_Event.create();
    private boolean running = true;

    public Minecraft() {
        if (!SDLInit.SDL_Init(SDLInit.SDL_INIT_VIDEO)) throw new IllegalStateException("SDL video did not start");
        window = new Window("Minecraft", 1280, 720, 2);
        graphics = new GuiGraphicsExtractor(window);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    /** Closes the open screen, if any, and opens {@code screen} (null for none) at the GUI size. */
    public void setScreenAndShow(Screen screen) {
        if (gui.screen != null) gui.screen.removed();
        gui.screen = screen;
        if (screen != null) screen.init(font, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public void onTextInputFocusChange(Screen screen, boolean focused) {
        if (focused) SDLKeyboard.SDL_StartTextInput(window.handle);
        else SDLKeyboard.SDL_StopTextInput(window.handle);
    }

    /** Runs one frame; false once the window has been closed. */
    public boolean runFrame() {
        while (SDL_PollEvent(event)) handleEvent();
        // One tick runs per frame here, while Minecraft ticks at a fixed 20 per second,
        // independent of the frame rate.
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners) listener.onEndTick(this);

        SDLRender.SDL_SetRenderDrawColor(window.renderer, (byte) 0x5C, (byte) 0x84, (byte) 0x4C, (byte) 0xFF);
        SDLRender.SDL_RenderClear(window.renderer);
        for (HudElementRegistry.HudElement element : HudElementRegistry.ELEMENTS.values())
            element.render(graphics, deltaTracker);
        if (gui.screen != null) {
            try (MemoryStack stack = MemoryStack.stackPush()) {
                FloatBuffer x = stack.mallocFloat(1), y = stack.mallocFloat(1);
                SDLMouse.SDL_GetMouseState(x, y);
                gui.screen.extractRenderState(graphics, (int) (x.get(0) / window.guiScale), (int) (y.get(0) / window.guiScale), 0);
            }
        }
        SDLRender.SDL_RenderPresent(window.renderer);
        return running;
    }

    private void handleEvent() {
        Screen screen = gui.screen;
        switch (event.type()) {
            case SDL_EVENT_QUIT -> running = false;
            case SDL_EVENT_KEY_DOWN -> {
                if (screen != null) screen.keyPressed(new KeyEvent(event.key().scancode()));
                else if (!event.key().repeat()) KeyMapping.click(event.key().scancode());
            }
            case SDL_EVENT_TEXT_INPUT -> {
                if (screen != null) event.text().textString().codePoints().forEach(c -> screen.charTyped(new CharacterEvent(c)));
            }
            case SDL_EVENT_MOUSE_BUTTON_DOWN -> {
                // Only the left button reaches the screen here, while Minecraft passes every
                // button to the open screen.
                if (screen != null && event.button().button() == SDLMouse.SDL_BUTTON_LEFT)
                    screen.mouseClicked(event.button().x() / window.guiScale, event.button().y() / window.guiScale);
            }
            case SDL_EVENT_MOUSE_MOTION -> {
                // Every motion counts as a drag here, held button or not, while Minecraft calls
                // mouseDragged only while a button is held.
                if (screen != null) screen.mouseDragged(event.motion().x() / window.guiScale, event.motion().y() / window.guiScale);
            }
            case SDL_EVENT_MOUSE_BUTTON_UP -> {
                if (screen != null && event.button().button() == SDLMouse.SDL_BUTTON_LEFT) screen.mouseReleased();
            }
            default -> {}
        }
    }
}
