package mod.keystrokes.render;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import java.nio.FloatBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.lwjgl.sdl.SDLMouse;

public class KeystrokesOverlay {

    // ── Toggle ────────────────────────────────────────────────────────────────

    public static boolean enabled = true;

    // ── Keyboard layout ───────────────────────────────────────────────────────

    public enum KeyboardLayout {
        COMPACT("Compact"),
        SIXTY_PERCENT("60%"),
        FULL("Full Size");

        public final String label;
        KeyboardLayout(String label) { this.label = label; }

        public KeyboardLayout next() {
            KeyboardLayout[] v = values();
            // Wraps, so FULL cycles back to COMPACT; the declaration order sets the cycle order.
            return v[(ordinal() + 1) % v.length];
        }
    }

    public static KeyboardLayout layout = KeyboardLayout.COMPACT;

    /** Advances to the next layout and resets all overlay positions. */
    public static void cycleLayout() {
        setLayout(layout.next());
    }

    /** Sets the layout and resets all overlay positions. */
    public static void setLayout(KeyboardLayout newLayout) {
        // Also recomputes KB_W/KB_H, which initDefaultPositions needs to be current.
        setLayoutQuiet(newLayout);
        Minecraft client = Minecraft.getInstance();
        // Without a window the positions stay as they were until render sees kbX == -1.
        if (client != null && client.getWindow() != null) {
            initDefaultPositions(client.getWindow());
        }
    }

    /**
     * Sets the layout without touching overlay positions.
     */
    public static void setLayoutQuiet(KeyboardLayout newLayout) {
        // Keeps kbX/kbY/mouseX/mouseY as they are, even if the new layout is larger and no longer
        // fits where it sits.
        layout = newLayout;
        recalcKeyboardSize();
    }

    // ── Overlay positions & scale ─────────────────────────────────────────────
    // Positions are GUI-scaled offsets from the top-left of the screen.
    // -1 means "not yet initialised" — initDefaultPositions() resolves this on
    // the first frame, and on every layout change, by parking the HUD in the
    // bottom-right corner.

    public static int   kbX      = -1, kbY      = -1;
    /**
     * Applied through the pose scale around kbX/kbY; initDefaultPositions reads it to size the
     * corner offsets.
     */
    public static float kbScale  = 1.0F;
    /** 0-1. Alpha applied to a key while it is pressed. */
    public static float keyDownOpacity = 1.0F;

    /** {@code argb} with its alpha scaled by {@code opacity} (0-1). */
    private static int withAlpha(int argb, float opacity) {
        // Clamps opacity to 0-1 and replaces the colour's own alpha rather than multiplying it,
        // e.g. 0.5 gives round(127.5) = 128 as the alpha byte.
        int a = Math.round(Math.max(0.0F, Math.min(1.0F, opacity)) * 255.0F);
        return (argb & 0x00FFFFFF) | (a << 24);
    }

    public static int   mouseX   = -1, mouseY   = -1;
    public static float mouseScale = 1.0F;

    // ── Keyboard dimensions ───────────────────────────────────────────────────

    // Uniform base key unit. Wider keys = multiples of SZ + gaps.
    private static final int SZ      = 20;   // base square key size
    private static final int PAD     = 2;    // gap between keys

    // Overall keyboard size for the current layout, see recalcKeyboardSize()
    public static int KB_W, KB_H;
    public static final int MOUSE_W = 38, MOUSE_H = 72;

    private static void recalcKeyboardSize() {
        switch (layout) {
            case COMPACT -> { KB_W = 154; KB_H = 108; }
            // KB_W and KB_H only feed initDefaultPositions for corner anchoring. Each case must
            // track the offsets its draw method uses, e.g. FULL gives navX 340, numX 420, so KB_W
            // = 420 + 80 + 6 = 506 and KB_H = 120 + 10 = 130.
            case SIXTY_PERCENT -> { KB_W = 15 * SZ + 13 * PAD; KB_H = 5 * SZ + 4 * PAD; }
            case FULL -> {
                // Same navX and numX formulas as drawKeyboardFull; change both together or the
                // anchored HUD no longer matches the drawn cluster.
                int navX = 15 * SZ + 13 * PAD + Math.round(0.6F * SZ) + PAD;
                int numX = navX + 3 * (SZ + PAD) + Math.round(0.6F * SZ) + PAD;
                KB_W = numX + 4 * SZ + 3 * PAD;
                KB_H = 6 * SZ + 5 * PAD;
            }
        }
    }

    static {
        // Runs after the static field initialisers above it (Java uses textual order), so layout
        // is already COMPACT here and KB_W/KB_H are set before any initDefaultPositions call.
        recalcKeyboardSize();
    }

    /**
     * Press times in System.currentTimeMillis milliseconds, pruned every render to the last 1000
     * ms.
     */
    private final List<Long> leftClicks      = new CopyOnWriteArrayList<>();
    private final List<Long> rightClicks     = new CopyOnWriteArrayList<>();
    private boolean          wasLmbDown      = false;
    private boolean          wasRmbDown      = false;

    // ── SDL3 mouse buttons (1-indexed) ────────────────────────────────────────
    public static final int MOUSE_LEFT   = 1;
    public static final int MOUSE_MIDDLE = 2;
    public static final int MOUSE_RIGHT  = 3;
    public static final int MOUSE_X1     = 4;   // side "back"
    public static final int MOUSE_X2     = 5;   // side "forward"

    // ── Colors (mutable for customizable theming) ─────────────────────────────
    // The COL_ values start at these defaults and may be changed at runtime.

    public static final int DEF_KEY_BG     = 0xFF2A1A20;
    public static final int DEF_KEY_BORDER = 0xFFBB6688;
    public static final int DEF_KEY_DOWN   = 0xFFFF88BB;
    public static final int DEF_TEXT_OFF   = 0xFFDDB8C8;
    public static final int DEF_TEXT_ON    = 0xFF1A000A;
    public static final int DEF_MOUSE_BG   = 0xFF201218;
    public static final int DEF_MOUSE_EDGE = 0xFFBB6688;
    public static final int DEF_MOUSE_DIM  = 0xFF3D2030;

    public static int COL_KEY_BG     = DEF_KEY_BG;
    public static int COL_KEY_BORDER = DEF_KEY_BORDER;
    public static int COL_KEY_DOWN   = DEF_KEY_DOWN;
    public static int COL_TEXT_OFF   = DEF_TEXT_OFF;
    public static int COL_TEXT_ON    = DEF_TEXT_ON;
    public static int COL_MOUSE_BG   = DEF_MOUSE_BG;
    public static int COL_MOUSE_EDGE = DEF_MOUSE_EDGE;
    public static int COL_MOUSE_DIM  = DEF_MOUSE_DIM;

    // ── Render ────────────────────────────────────────────────────────────────

    public void render(GuiGraphicsExtractor ctx, DeltaTracker tickCounter) {
        // These returns also skip the click polling, so wasLmbDown/wasRmbDown keep their last
        // values while disabled or without a player.
        if (!enabled) return;
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.player == null) return;
        Window window = client.getWindow();

        long now = System.currentTimeMillis();

        // Only kbX is tested for the -1 sentinel; initDefaultPositions always sets all four
        // offsets together.
        if (kbX == -1) initDefaultPositions(window);

        // Stamps older than 1000 ms are dropped before this frame's press is added, so each list's
        // size is the number of presses in the last second.
        leftClicks .removeIf(t -> now - t > 1000);
        rightClicks.removeIf(t -> now - t > 1000);

        // SDL3 mouse-button click tracking
        int  buttons = mouseButtonMask();
        boolean lmb = buttonDown(buttons, MOUSE_LEFT);
        boolean rmb = buttonDown(buttons, MOUSE_RIGHT);
        boolean mmb = buttonDown(buttons, MOUSE_MIDDLE);
        boolean mb4 = buttonDown(buttons, MOUSE_X1);
        boolean mb5 = buttonDown(buttons, MOUSE_X2);
        // A press counts once, on the frame the button goes from up to down; holding adds nothing.
        // Since the state is polled once per render, a press and release between two frames is
        // never seen.
        if (lmb && !wasLmbDown) leftClicks .add(now);
        if (rmb && !wasRmbDown) rightClicks.add(now);
        wasLmbDown = lmb;
        wasRmbDown = rmb;

        // ── Keyboard ──────────────────────────────────────────────────────────
        ctx.pose().pushMatrix();
        // Translate before scale, so kbX/kbY stay in unscaled GUI units and the scale grows the
        // keyboard from its top-left corner. Push/pop keeps this scale off the mouse drawing.
        ctx.pose().translate(kbX, kbY);
        ctx.pose().scale(kbScale, kbScale);
        drawKeyboard(ctx, client.font, window);
        ctx.pose().popMatrix();

        // ── Mouse ─────────────────────────────────────────────────────────────
        ctx.pose().pushMatrix();
        ctx.pose().translate(mouseX, mouseY);
        ctx.pose().scale(mouseScale, mouseScale);
        drawMouse(ctx, client.font, lmb, rmb, mmb, mb4, mb5);
        ctx.pose().popMatrix();
    }

    // ── Position ──────────────────────────────────────────────────────────────

    /** Parks the overlay in the bottom-right corner of the screen. */
    public static void initDefaultPositions(Window window) {
        // Worked example at 480×270 GUI-scaled, COMPACT, scale 1: kbX = 480-154-12 = 314, kbY =
        // 150, mouseX = 314-38-10 = 266, mouseY = 270-72-12-10 = 176. The labels drawn 3 px below
        // the body then end near 260, inside the screen.
        int margin = 12;
        int gap    = 10;
        int sw = window.getGuiScaledWidth(), sh = window.getGuiScaledHeight();
        // The (int) cast truncates the scaled size, so a fractional scale can shift the HUD by up
        // to a pixel.
        kbX    = sw - (int)(KB_W    * kbScale) - margin;
        kbY    = sh - (int)(KB_H    * kbScale) - margin;
        // The mouse sits left of the keyboard by gap; its side buttons reach 3 px further left
        // than mouseX.
        mouseX = kbX - (int)(MOUSE_W * mouseScale) - gap;
        mouseY = sh  - (int)(MOUSE_H * mouseScale) - margin - gap;
    }

    // ── Keyboard — dispatch by layout ─────────────────────────────────────────

    private void drawKeyboard(GuiGraphicsExtractor ctx, Font tr, Window w) {
        switch (layout) {
            case COMPACT       -> drawKeyboardCompact(ctx, tr, w);
            case SIXTY_PERCENT -> drawKeyboardSixty(ctx, tr, w);
            case FULL          -> drawKeyboardFull(ctx, tr, w);
        }
    }

    // ── Compact (default 154 × 108) ───────────────────────────────────────────
    // Key codes are SDL scancodes.

    private void drawKeyboardCompact(GuiGraphicsExtractor ctx, Font tr, Window w) {
        // Row 5 spans 30+2+30+2+90 = 154 and five rows span 4*22+20 = 108, matching COMPACT in
        // recalcKeyboardSize; keep them in step.
        int tabW=30, capsW=36, shiftW=44, ctrlW=30, altW=30;
        int spaceW=90;
        int x, y;

        // Row 1 — Escape + 1-5
        y = 0;
        drawKey(ctx, tr, 0, y, SZ, SZ, "ESC", isDown(w, 41));
        drawKey(ctx, tr, 1*(SZ+PAD), y, SZ, SZ, "1", isDown(w, 30));
        drawKey(ctx, tr, 2*(SZ+PAD), y, SZ, SZ, "2", isDown(w, 31));
        drawKey(ctx, tr, 3*(SZ+PAD), y, SZ, SZ, "3", isDown(w, 32));
        drawKey(ctx, tr, 4*(SZ+PAD), y, SZ, SZ, "4", isDown(w, 33));
        drawKey(ctx, tr, 5*(SZ+PAD), y, SZ, SZ, "5", isDown(w, 34));

        // Row 2 — TAB + QWERT
        y = SZ + PAD;
        x = 0;
        drawKey(ctx, tr, x, y, tabW, SZ, "TAB", isDown(w, 43)); x+=tabW+PAD;
        drawKey(ctx, tr, x, y, SZ, SZ, "Q", isDown(w, 20)); x+=SZ+PAD;
        drawKey(ctx, tr, x, y, SZ, SZ, "W", isDown(w, 26)); x+=SZ+PAD;
        drawKey(ctx, tr, x, y, SZ, SZ, "E", isDown(w, 8)); x+=SZ+PAD;
        drawKey(ctx, tr, x, y, SZ, SZ, "R", isDown(w, 21)); x+=SZ+PAD;
        drawKey(ctx, tr, x, y, SZ, SZ, "T", isDown(w, 23));

        // Row 3 — CAPS + ASDFG
        y = 2*(SZ+PAD);
        x = 0;
        drawKey(ctx, tr, x, y, capsW, SZ, "CAPS", isDown(w, 57)); x+=capsW+PAD;
        drawKey(ctx, tr, x, y, SZ, SZ, "A", isDown(w, 4)); x+=SZ+PAD;
        drawKey(ctx, tr, x, y, SZ, SZ, "S", isDown(w, 22)); x+=SZ+PAD;
        drawKey(ctx, tr, x, y, SZ, SZ, "D", isDown(w, 7)); x+=SZ+PAD;
        drawKey(ctx, tr, x, y, SZ, SZ, "F", isDown(w, 9)); x+=SZ+PAD;
        drawKey(ctx, tr, x, y, SZ, SZ, "G", isDown(w, 10));

        // Row 4 — SHIFT + ZXCVB
        y = 3*(SZ+PAD);
        x = 0;
        drawKey(ctx, tr, x, y, shiftW, SZ, "SHIFT", isDown(w, 225)); x+=shiftW+PAD;
        drawKey(ctx, tr, x, y, SZ, SZ, "Z", isDown(w, 29)); x+=SZ+PAD;
        drawKey(ctx, tr, x, y, SZ, SZ, "X", isDown(w, 27)); x+=SZ+PAD;
        drawKey(ctx, tr, x, y, SZ, SZ, "C", isDown(w, 6)); x+=SZ+PAD;
        drawKey(ctx, tr, x, y, SZ, SZ, "V", isDown(w, 25)); x+=SZ+PAD;
        drawKey(ctx, tr, x, y, SZ, SZ, "B", isDown(w, 5));

        // Row 5 — CTRL + ALT + SPACEBAR
        y = 4*(SZ+PAD);
        x = 0;
        drawKey(ctx, tr, x, y, ctrlW, SZ, "CTRL", isDown(w, 224)); x+=ctrlW+PAD;
        drawKey(ctx, tr, x, y, altW, SZ, "ALT", isDown(w, 226)); x+=altW+PAD;
        drawKey(ctx, tr, x, y, spaceW, SZ, "SPACEBAR", isDown(w, 44));
    }

    // ── Key descriptor + generic row helpers (60% and FULL layouts) ──────────

    /** A key cap: label, key code (-1 for an empty spacer), and width in units. */
    private record Key(String label, int code, float width) {
        Key(String label, int code) { this(label, code, 1.0F); }
    }

    private static Key gap(float units) { return new Key("", -1, units); }

    /** Draws a row of keys starting at {@code x}; returns the x just past the row. */
    private int drawRow(GuiGraphicsExtractor ctx, Font tr, Window w, int x, int y, Key[] row) {
        for (Key k : row) {
            // Widths round per key and exclude inner gaps: 1.5u is 30, 2.25u is 45, 6.25u is 125,
            // and a 2u key is 40, not 2*20+2.
            int kw = Math.round(k.width() * SZ);
            // Spacers (code -1) draw nothing but still take their width plus PAD.
            if (k.code() != -1) {
                drawKey(ctx, tr, x, y, kw, SZ, k.label(), isDown(w, k.code()));
            }
            // PAD follows every key, the last included, so the returned x already includes a
            // trailing gap.
            x += kw + PAD;
        }
        return x;
    }

    // ── 60% (no F-row, no nav cluster, no numpad) ─────────────────────────────

    private void drawKeyboardSixty(GuiGraphicsExtractor ctx, Font tr, Window w) {
        int y = 0;

        // Row 0 — number row + BKSP
        drawRow(ctx, tr, w, 0, y, new Key[]{
                new Key("`", 53),
                new Key("1", 30), new Key("2", 31),
                new Key("3", 32), new Key("4", 33),
                new Key("5", 34), new Key("6", 35),
                new Key("7", 36), new Key("8", 37),
                new Key("9", 38), new Key("0", 39),
                new Key("-", 45), new Key("=", 46),
                new Key("BKSP", 42, 2.0F),
        });
        y += SZ + PAD;

        // Row 1 — QWERTY + brackets
        drawRow(ctx, tr, w, 0, y, new Key[]{
                new Key("TAB", 43, 1.5F),
                new Key("Q", 20), new Key("W", 26),
                new Key("E", 8), new Key("R", 21),
                new Key("T", 23), new Key("Y", 28),
                new Key("U", 24), new Key("I", 12),
                new Key("O", 18), new Key("P", 19),
                new Key("[", 47), new Key("]", 48),
                new Key("\\", 49, 1.5F),
        });
        y += SZ + PAD;

        // Row 2 — home row
        drawRow(ctx, tr, w, 0, y, new Key[]{
                new Key("CAPS", 57, 1.75F),
                new Key("A", 4), new Key("S", 22),
                new Key("D", 7), new Key("F", 9),
                new Key("G", 10), new Key("H", 11),
                new Key("J", 13), new Key("K", 14),
                new Key("L", 15), new Key(";", 51),
                new Key("'", 52),
                new Key("ENTER", 40, 2.25F),
        });
        y += SZ + PAD;

        // Row 3 — bottom alpha
        drawRow(ctx, tr, w, 0, y, new Key[]{
                new Key("SHIFT", 225, 2.25F),
                new Key("Z", 29), new Key("X", 27),
                new Key("C", 6), new Key("V", 25),
                new Key("B", 5), new Key("N", 17),
                new Key("M", 16), new Key(",", 54),
                new Key(".", 55), new Key("/", 56),
                new Key("SHIFT", 229, 2.75F),
        });
        y += SZ + PAD;

        // Row 4 — modifiers + space
        drawRow(ctx, tr, w, 0, y, new Key[]{
                new Key("CTRL", 224, 1.25F),
                new Key("WIN", 227, 1.25F),
                new Key("ALT", 226, 1.25F),
                new Key("SPACE", 44, 6.25F),
                new Key("ALT", 230, 1.25F),
                new Key("WIN", 231, 1.25F),
                new Key("CTRL", 228, 1.25F),
        });
    }

    // ── Full (F-row + main + nav + arrows + numpad) ───────────────────────────

    private void drawKeyboardFull(GuiGraphicsExtractor ctx, Font tr, Window w) {
        int y = 0;

        // Row 0 — function row, with 0.6u gaps to separate the four groups
        drawRow(ctx, tr, w, 0, y, new Key[]{
                new Key("ESC", 41), gap(0.6F),
                new Key("F1", 58), new Key("F2", 59),
                new Key("F3", 60), new Key("F4", 61), gap(0.6F),
                new Key("F5", 62), new Key("F6", 63),
                new Key("F7", 64), new Key("F8", 65), gap(0.6F),
                new Key("F9", 66), new Key("F10", 67),
                new Key("F11", 68), new Key("F12", 69),
        });
        y += SZ + PAD;
        // Nav and numpad rows are placed from mainTop, the y of the number row (22), not from 0.
        int mainTop = y;

        // Row 1 — number row + BKSP
        drawRow(ctx, tr, w, 0, y, new Key[]{
                new Key("`", 53),
                new Key("1", 30), new Key("2", 31),
                new Key("3", 32), new Key("4", 33),
                new Key("5", 34), new Key("6", 35),
                new Key("7", 36), new Key("8", 37),
                new Key("9", 38), new Key("0", 39),
                new Key("-", 45), new Key("=", 46),
                new Key("BKSP", 42, 2.0F),
        });
        y += SZ + PAD;

        // Row 2 — QWERTY + brackets
        drawRow(ctx, tr, w, 0, y, new Key[]{
                new Key("TAB", 43, 1.5F),
                new Key("Q", 20), new Key("W", 26),
                new Key("E", 8), new Key("R", 21),
                new Key("T", 23), new Key("Y", 28),
                new Key("U", 24), new Key("I", 12),
                new Key("O", 18), new Key("P", 19),
                new Key("[", 47), new Key("]", 48),
                new Key("\\", 49, 1.5F),
        });
        y += SZ + PAD;

        // Row 3 — home row
        drawRow(ctx, tr, w, 0, y, new Key[]{
                new Key("CAPS", 57, 1.75F),
                new Key("A", 4), new Key("S", 22),
                new Key("D", 7), new Key("F", 9),
                new Key("G", 10), new Key("H", 11),
                new Key("J", 13), new Key("K", 14),
                new Key("L", 15), new Key(";", 51),
                new Key("'", 52),
                new Key("ENTER", 40, 2.25F),
        });
        y += SZ + PAD;

        // Row 4 — bottom alpha
        drawRow(ctx, tr, w, 0, y, new Key[]{
                new Key("SHIFT", 225, 2.25F),
                new Key("Z", 29), new Key("X", 27),
                new Key("C", 6), new Key("V", 25),
                new Key("B", 5), new Key("N", 17),
                new Key("M", 16), new Key(",", 54),
                new Key(".", 55), new Key("/", 56),
                new Key("SHIFT", 229, 2.75F),
        });
        y += SZ + PAD;
        // mainBottomY is the y of the modifier row (110); the left/down/right arrows share it and
        // the up arrow sits one row higher, at 88.
        int mainBottomY = y;

        // Row 5 — modifiers + space
        drawRow(ctx, tr, w, 0, y, new Key[]{
                new Key("CTRL", 224, 1.25F),
                new Key("WIN", 227, 1.25F),
                new Key("ALT", 226, 1.25F),
                new Key("SPACE", 44, 6.25F),
                new Key("ALT", 230, 1.25F),
                new Key("WIN", 231, 1.25F),
                new Key("MENU", 101, 1.25F),
                new Key("CTRL", 228, 1.25F),
        });

        // ── Navigation cluster (3 columns, INS/HM/PU / DEL/END/PD / arrows) ───
        int navX = 15 * SZ + 13 * PAD + Math.round(0.6F * SZ) + PAD;
        drawRow(ctx, tr, w, navX, mainTop, new Key[]{
                new Key("INS", 73), new Key("HOME", 74),
                new Key("PGUP", 75),
        });
        drawRow(ctx, tr, w, navX, mainTop + SZ + PAD, new Key[]{
                new Key("DEL", 76), new Key("END", 77),
                new Key("PGDN", 78),
        });
        // Arrow keys: ^ alone on the row above, <v> on the bottom row
        int arrowRowY = mainBottomY - SZ - PAD;
        drawKey(ctx, tr, navX + SZ + PAD, arrowRowY, SZ, SZ, "^", isDown(w, 82));
        drawKey(ctx, tr, navX,            mainBottomY, SZ, SZ, "<", isDown(w, 80));
        drawKey(ctx, tr, navX + SZ + PAD, mainBottomY, SZ, SZ, "v", isDown(w, 81));
        drawKey(ctx, tr, navX + 2*(SZ + PAD), mainBottomY, SZ, SZ, ">", isDown(w, 79));

        // ── Numpad (4 columns) ────────────────────────────────────────────────
        int numX = navX + 3*(SZ + PAD) + Math.round(0.6F * SZ) + PAD;
        drawRow(ctx, tr, w, numX, mainTop, new Key[]{
                new Key("NUM", 83), new Key("/", 84),
                new Key("*", 85), new Key("-", 86),
        });
        drawRow(ctx, tr, w, numX, mainTop + SZ + PAD, new Key[]{
                new Key("7", 95), new Key("8", 96),
                new Key("9", 97), new Key("+", 87),
        });
        drawRow(ctx, tr, w, numX, mainTop + 2*(SZ + PAD), new Key[]{
                new Key("4", 92), new Key("5", 93),
                new Key("6", 94), new Key("ENT", 88),
        });
        drawRow(ctx, tr, w, numX, mainTop + 3*(SZ + PAD), new Key[]{
                new Key("1", 89), new Key("2", 90),
                new Key("3", 91),
        });
        // The 2u "0" is 40 px wide, so "." lands in the third numpad column.
        drawRow(ctx, tr, w, numX, mainTop + 4*(SZ + PAD), new Key[]{
                new Key("0", 98, 2.0F), new Key(".", 99),
        });
    }

    // ── Mouse ─────────────────────────────────────────────────────────────────
    // Body drawn at (0,0), size MOUSE_W × MOUSE_H.
    // Left button + centre divider with scroll wheel + right button, two side buttons on the left.

    private void drawMouse(GuiGraphicsExtractor ctx, Font tr,
                           boolean lmb, boolean rmb, boolean mmb, boolean mb4, boolean mb5) {
        int W=MOUSE_W, H=MOUSE_H, btnH=27, bodyY=28;
        // L/R buttons sit either side of a centre divider
        int midX=W/2;                                              // 19

        // Body — 6px border radius; full-height opaque background under the buttons,
        // then buttons draw on top.
        roundFill(ctx, 0, 0, W, H, COL_MOUSE_BG, 6);

        // Left button
        ctx.fill(2, 2, midX-2, btnH, lmb ? COL_KEY_DOWN : COL_MOUSE_DIM);

        // Right button
        ctx.fill(midX+2, 2, W-2, btnH, rmb ? COL_KEY_DOWN : COL_MOUSE_DIM);

        // Centre divider between the buttons
        ctx.fill(midX-1, 1, midX+1, btnH, COL_MOUSE_EDGE);

        // Scroll wheel on the centre divider
        int swW=4, swH=btnH-4, swX=midX-swW/2, swY=2;
        roundFill(ctx, swX, swY, swX+swW, swY+swH, COL_MOUSE_EDGE, 2);
        // Inset 1 px inside the 4 px wheel outline, so only a 2 px core shows the held state.
        roundFill(ctx, swX+1, swY+1, swX+swW-1, swY+swH-1, mmb ? COL_KEY_DOWN : 0xFF1A0010, 1);

        // Body/button divider
        ctx.fill(1, btnH, W-1, btnH+1, COL_MOUSE_EDGE);

        // Side buttons — 2 on the left edge, sbH=18, gap=2
        int sbH=18, sb1y=bodyY+1, sb2y=sb1y+sbH+2;
        // The side buttons sit at x -3..0, outside the body. X2 ("forward") is on top and X1
        // below.
        ctx.fill(-3, sb1y,  0, sb1y+sbH, mb5 ? COL_KEY_DOWN : COL_MOUSE_DIM);
        ctx.fill(-3, sb2y,  0, sb2y+sbH, mb4 ? COL_KEY_DOWN : COL_MOUSE_DIM);
        // Border on exposed sides only (top, bottom, outer-left) — closed side merges with body
        for (int[] b : new int[][]{{sb1y, sb1y+sbH}, {sb2y, sb2y+sbH}}) {
            ctx.fill(-3, b[0],     -2, b[1],   COL_MOUSE_EDGE); // left
            ctx.fill(-3, b[0],      0, b[0]+1, COL_MOUSE_EDGE); // top
            ctx.fill(-3, b[1]-1,    0, b[1],   COL_MOUSE_EDGE); // bottom
        }

        roundBorder(ctx, 0, 0, W, H, COL_MOUSE_EDGE, 4);

        // Clicks-per-second labels — 3 px below the body, centred
        String lLabel = leftClicks.size()  + " L";
        String rLabel = rightClicks.size() + " R";
        int gap      = 4;   // pixels of space between the two labels
        int totalW   = tr.width(lLabel) + gap + tr.width(rLabel);
        // Integer centring; if the labels are wider than 38 px, lx goes negative and the text
        // overhangs both sides.
        int lx       = (W - totalW) / 2;
        ctx.text(tr, lLabel, lx,                              H+3, lmb ? COL_KEY_DOWN : COL_TEXT_OFF, false);
        ctx.text(tr, rLabel, lx + tr.width(lLabel) + gap,     H+3, rmb ? COL_KEY_DOWN : COL_TEXT_OFF, false);
    }

    // ── Rounded rectangles built from plain fills ─────────────────────────────

    private void roundFill(GuiGraphicsExtractor ctx, int x1, int y1, int x2, int y2, int color, int r) {
        // A rectangle narrower or shorter than 2r gets square corners. Otherwise the corner
        // squares are inset 1 px, which leaves out the outer row and column of each corner.
        if (x2-x1 < 2*r || y2-y1 < 2*r) { ctx.fill(x1, y1, x2, y2, color); return; }
        ctx.fill(x1+r, y1, x2-r, y2, color);       // centre band
        ctx.fill(x1, y1+r, x1+r, y2-r, color);     // left band
        ctx.fill(x2-r, y1+r, x2, y2-r, color);     // right band
        ctx.fill(x1+1, y1+1,   x1+r, y1+r,   color); // top-left
        ctx.fill(x2-r, y1+1,   x2-1, y1+r,   color); // top-right
        ctx.fill(x1+1, y2-r,   x1+r, y2-1,   color); // bot-left
        ctx.fill(x2-r, y2-r,   x2-1, y2-1,   color); // bot-right
    }

    private void roundBorder(GuiGraphicsExtractor ctx, int x1, int y1, int x2, int y2, int color, int r) {
        // Straight edges stop r from each corner.
        ctx.fill(x1+r, y1,   x2-r, y1+1,  color); // top edge
        ctx.fill(x1+r, y2-1, x2-r, y2,    color); // bottom edge
        ctx.fill(x1,   y1+r, x1+1, y2-r,  color); // left edge
        ctx.fill(x2-1, y1+r, x2,   y2-r,  color); // right edge
        // Corner arcs — small explicit fills, no loop
        ctx.fill(x1+1, y1+1, x1+2, y1+2, color);  // tl
        ctx.fill(x2-2, y1+1, x2-1, y1+2, color);  // tr
        ctx.fill(x1+1, y2-2, x1+2, y2-1, color);  // bl
        ctx.fill(x2-2, y2-2, x2-1, y2-1, color);  // br
    }

    // ── Individual key ────────────────────────────────────────────────────────

    private void drawKey(GuiGraphicsExtractor ctx, Font tr, int x, int y, int w, int h, String label, boolean down) {
        // Only the pressed fill and text take keyDownOpacity; the pressed border below stays at
        // full COL_KEY_DOWN.
        int fillColor = down ? withAlpha(COL_KEY_DOWN, keyDownOpacity) : COL_KEY_BG;
        int textColor = down ? withAlpha(COL_TEXT_ON, keyDownOpacity) : COL_TEXT_OFF;

        roundFill(ctx, x, y, x+w, y+h, fillColor, 3);
        roundBorder(ctx, x, y, x+w, y+h, down ? COL_KEY_DOWN : COL_KEY_BORDER, 3);

        if (!label.isEmpty()) {
            // Vertical centring assumes a 9 px line, e.g. (20-9)/2 = 5. A label wider than its key
            // gets a negative offset and overhangs both edges.
            ctx.text(tr, label, x+(w-tr.width(label))/2, y+(h-9)/2, textColor, false);
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    // Polls the key through InputConstants; the window argument is not used.
    private boolean isDown(Window w, int key) {
        return InputConstants.isKeyDown(key);
    }

    // ── SDL3 mouse-button polling ─────────────────────────────────────────────

    /** Current SDL3 global mouse-button bitmask (bit N-1 = SDL_BUTTON_N is held). */
    public static int mouseButtonMask() {
        // Null buffers leave the pointer position unread; only the button mask is returned.
        return SDLMouse.SDL_GetMouseState((FloatBuffer) null, (FloatBuffer) null);
    }

    /** True when {@code SDL_BUTTON_*} number {@code sdlButton} is in {@code mask}. */
    public static boolean buttonDown(int mask, int sdlButton) {
        // Button numbers are 1-based, so button 1 is bit 0. A 0 would shift by -1, which Java
        // takes as a shift of 31.
        return (mask & (1 << (sdlButton - 1))) != 0;
    }

    /** True when SDL3 mouse button number {@code sdlButton} is currently held. */
    public static boolean isMouseButtonDown(int sdlButton) {
        return buttonDown(mouseButtonMask(), sdlButton);
    }

}
