package mod.keystrokes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mod.keystrokes.render.KeystrokesOverlay;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.main.Main;

import org.lwjgl.sdl.SDLMouse;
import org.lwjgl.system.MemoryStack;

/**
 * The game started once the README's way, stepped frame by frame, and driven through the X display with
 * xdotool as a player would. Positions are in GUI units (half the window's pixels).
 */
public final class Game {

    private static Minecraft game;

    public static synchronized Minecraft get() {
        if (game == null) {
            try {
                Files.deleteIfExists(FabricLoader.getInstance().getConfigDir().resolve("keystrokes.json"));
                game = Main.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            game.runFrame();
        }
        return game;
    }

    /** Closes any screen, binds K again and brings the overlay back to its built-in settings, parked again. */
    public static void reset() {
        get().setScreenAndShow(null);
        KeystrokesOverlay.enabled = true;
        KeystrokesOverlay.setLayoutQuiet(KeystrokesOverlay.KeyboardLayout.COMPACT);
        KeystrokesOverlay.kbX = -1;
        KeystrokesOverlay.kbScale = KeystrokesOverlay.mouseScale = KeystrokesOverlay.keyDownOpacity = 1;
        KeystrokesOverlay.COL_KEY_BG = KeystrokesOverlay.DEF_KEY_BG;
        KeystrokesOverlay.COL_KEY_DOWN = KeystrokesOverlay.DEF_KEY_DOWN;
        Keystrokes.openScreenKey.setKey(InputConstants.Type.KEYBOARD.getOrCreate(14));
        KeyMapping.resetMapping();
        game.runFrame();
    }

    /** Runs frames until {@code done} holds, for 5 s at most, then one more so that the effect is drawn. */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "no effect within 5 s");
            get().runFrame();
        }
        game.runFrame();
    }

    public static void xdotool(String... args) {
        List<String> command = new ArrayList<>(List.of("xdotool"));
        command.addAll(List.of(args));
        try {
            assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int scale() {
        return get().getWindow().guiScale;
    }

    private static float[] pointer() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            FloatBuffer x = stack.mallocFloat(1), y = stack.mallocFloat(1);
            int buttons = SDLMouse.SDL_GetMouseState(x, y);
            return new float[] {x.get(0) / scale(), y.get(0) / scale(), buttons};
        }
    }

    public static void moveTo(int x, int y) {
        xdotool("mousemove", String.valueOf(x * scale() + 1), String.valueOf(y * scale() + 1));
        until(() -> {
            float[] pointer = pointer();
            return (int) pointer[0] == x && (int) pointer[1] == y;
        });
    }

    /** Presses or releases X button 1 (left), 2 (middle), 3 (right), 8 (back) or 9 (forward). */
    public static void button(int xButton, boolean down) {
        int sdlButton = new int[] {0, 1, 2, 3, 0, 0, 0, 0, 4, 5}[xButton];
        xdotool(down ? "mousedown" : "mouseup", String.valueOf(xButton));
        until(() -> KeystrokesOverlay.buttonDown((int) pointer()[2], sdlButton) == down);
    }

    public static void click(int x, int y) {
        moveTo(x, y);
        button(1, true);
        button(1, false);
    }

    public static void drag(int fromX, int fromY, int toX, int toY) {
        moveTo(fromX, fromY);
        button(1, true);
        moveTo(toX, toY);
        button(1, false);
    }

    /** Holds or lets go of an X key name, until SDL sees the scancode in that state. */
    public static void key(String name, int scancode, boolean down) {
        xdotool(down ? "keydown" : "keyup", name);
        until(() -> InputConstants.isKeyDown(scancode) == down);
    }

    public static void tap(String name, int scancode) {
        key(name, scancode, true);
        key(name, scancode, false);
    }

    /** The window's colour at a GUI point, read from the X screen as 0xRRGGBB. */
    public static int pixel(int x, int y) {
        try {
            ByteBuffer xwd = ByteBuffer.wrap(new ProcessBuilder("xwd", "-root", "-silent").start().getInputStream().readAllBytes());
            int offset = xwd.getInt(0) + xwd.getInt(76) * 12 + (y * scale() + 1) * xwd.getInt(48) + (x * scale() + 1) * 4;
            return xwd.order(xwd.getInt(28) == 0 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN).getInt(offset) & 0xFFFFFF;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Records what the HUD draws in one more frame, without drawing it. */
    public static Recorder hud() {
        Recorder recorder = new Recorder();
        for (HudElementRegistry.HudElement element : HudElementRegistry.ELEMENTS.values()) element.render(recorder, new DeltaTracker());
        return recorder;
    }

    /** Records what the open screen draws in one more frame, with the pointer where it is. */
    public static Recorder screen() {
        Recorder recorder = new Recorder();
        float[] pointer = pointer();
        get().gui.screen().extractRenderState(recorder, (int) pointer[0], (int) pointer[1], 0);
        return recorder;
    }

    /** Fills as {x1, y1, x2, y2, colour, pose x, pose y} and texts with their colours, in the pose's units. */
    public static final class Recorder extends GuiGraphicsExtractor {
        public final List<int[]> fills = new ArrayList<>();
        public final List<String> texts = new ArrayList<>();
        public final List<Integer> textColors = new ArrayList<>();
        /** For each text, how many fills came before it. */
        public final List<Integer> fillsBeforeText = new ArrayList<>();

        Recorder() {
            super(get().getWindow());
        }

        @Override
        public void fill(int x1, int y1, int x2, int y2, int color) {
            fills.add(new int[] {x1, y1, x2, y2, color, (int) pose().m20(), (int) pose().m21()});
        }

        @Override
        public void text(Font font, String text, int x, int y, int color, boolean shadow) {
            texts.add(text);
            textColors.add(color);
            fillsBeforeText.add(fills.size());
        }
    }
}
