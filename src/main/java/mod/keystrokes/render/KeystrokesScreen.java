/*
 * Provides an in-game editor for the keystrokes overlay. The player can drag and corner-resize the
 * keyboard and mouse elements, type or pick eight overlay colors as hex, set pressed-key opacity,
 * cycle the layout, toggle the overlay and rebind the key that opens the screen. Edits go straight
 * into static fields of KeystrokesOverlay as they happen, and onClose persists them through
 * KeystrokesConfig.save. Most input is polled inside extractRenderState each frame, with was-down
 * flags turning held states into single presses; charTyped and keyPressed only cover hex digit
 * entry and hotkey capture. Each frame also copies every valid hex field into the overlay before
 * drawing, so hexValues is the text that the panel, the picker and the overlay colors all follow.
 */
package mod.keystrokes.render;

import com.mojang.blaze3d.platform.InputConstants;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import mod.keystrokes.Keystrokes;
import mod.keystrokes.KeystrokesConfig;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class KeystrokesScreen extends Screen {


    /**
     * Padding in pixels between an element's scaled size and its drawn frame; isInsideBody uses
     * the same margin, so a click up to 10 px outside the element still grabs it.
     */
    private static final int PAD = 10;
    /**
     * Half-size of a drawn resize handle; hitHandle widens it by 2, so a handle accepts clicks
     * within 7 px of its centre on each axis.
     */
    private static final int HND = 5;
    /**
     * Lowest scale clampScale allows; there is no upper limit.
     */
    private static final float S_MIN = 0.1f;

    private static final int PINK_BRIGHT  = 0xFFFF88BB;
    private static final int PINK_MID     = 0xFFBB6688;
    private static final int PINK_DIM     = 0x66BB6688;


    /**
     * 0 is idle, 1 is moving, 2 is resizing. dragTarget picks the element, 1 for the keyboard and
     * 2 for the mouse, and dragHandle indexes handleCentres. All three are cleared on the first
     * frame the left button is up.
     */
    private int dragMode = 0;
    private int dragTarget = 0;
    private int dragHandle = -1;
    /**
     * Cursor offset from the element's top-left at grab time, so moving keeps that point under the
     * cursor instead of snapping the corner to it.
     */
    private double dragOffX = 0, dragOffY = 0;
    /**
     * The edge or corner opposite the grabbed handle, pinned when the resize began, plus the
     * unscaled size and scale at that moment; applyResize measures the new scale from these.
     */
    private int anchorX = 0, anchorY = 0;
    private int anchorBaseW = 0, anchorBaseH = 0;
    private float anchorScale = 1.0f;
    /**
     * Previous frame's left-button state; comparing with it turns the polled button into a single
     * click.
     */
    private boolean wasLmbDown = false;
    /**
     * True between clicking the hotkey button and the next key press; while set, keyPressed
     * captures the key and text input stays off.
     */
    private boolean listeningForKey = false;


    private Button rebindBtn;
    private Button toggleBtn;
    private Button layoutBtn;
    private AbstractSliderButton opacitySlider;

    /**
     * Slider whose value, 0 to 1, is the pressed-key opacity. applyValue writes each change
     * straight into KeystrokesOverlay, so the overlay follows without waiting for Done.
     */
    private static class OpacitySlider extends AbstractSliderButton {
        OpacitySlider(int x, int y, int w, int h) {
            super(x, y, w, h, Component.literal(label(KeystrokesOverlay.keyDownOpacity)),
                    KeystrokesOverlay.keyDownOpacity);
        }
        private static String label(float v) {
            // Shows a whole percent, e.g. 0.456 rounds to 46%.
            return "Pressed-Key Opacity: " + Math.round(v * 100) + "%";
        }
        @Override
        protected void updateMessage() {
            setMessage(Component.literal(label((float) value)));
        }
        @Override
        protected void applyValue() {
            KeystrokesOverlay.keyDownOpacity = (float) value;
        }
    }


    /**
     * Order here must match the cases in getOverlayColor and setOverlayColor; hexValues[i] edits
     * the color at case i.
     */
    private static final String[] COLOR_LABELS = { "Key BG", "Key Border", "Key Press", "Text", "Text On",
            "Mouse BG", "Mouse Edge", "Mouse Dim" };
    /**
     * Text of each hex field as shown, starting with "#" in every path that writes it; it may hold
     * fewer than six digits while the user types, and then parseHex rejects it and the overlay
     * keeps its last color.
     */
    private final String[] hexValues = new String[COLOR_LABELS.length];
    /**
     * Index of the hex field taking keyboard input, or -1 for none; the picker is drawn and
     * clickable only while this is set.
     */
    private int focusedField = -1;
    /**
     * Previous-frame states of the delete, paste and copy keys for press detection, cleared
     * whenever no field is focused.
     */
    private boolean wasBackDown = false;
    private boolean wasCtrlV = false;
    private boolean wasCtrlC = false;


    private int panelX;

    /**
     * Rows are ROW_H apart starting 20 px below PANEL_TOP, and fieldX and fieldY place each hex
     * box at the panel's right edge.
     */
    private static final int PANEL_W = 178;
    private static final int FIELD_W = 72;
    private static final int FIELD_H = 13;
    private static final int ROW_H = 20;
    private static final int PANEL_TOP = 30;

    /**
     * The picker wheel has radius 44 and is drawn as 3 px squares; the brightness bar is 14 px
     * wide and as tall as the wheel's diameter.
     */
    private static final int WHEEL_R = 44;
    private static final int WHEEL_CELL = 3;
    private static final int SLIDER_W = 14;

    /**
     * Precomputed wheel squares as {dx, dy, rgb} offsets from the wheel centre, built in init so
     * drawing needs no color math.
     */
    private List<int[]> wheelCells;
    private int wheelCX, wheelCY;
    private int sliderX, sliderY, sliderH;

    /**
     * Picker state in HSB, each 0 to 1. The two picking flags mark a drag that began on the wheel
     * or the bar and lasts until the button is released.
     */
    private float pickHue = 0, pickSat = 0, pickVal = 1;
    private boolean pickingWheel = false;
    private boolean pickingBrightness = false;
    /**
     * Whether Minecraft was last told this screen wants text input; syncTextInput only reports
     * changes.
     */
    private boolean textInputActive = false;


    public KeystrokesScreen() {
        super(Component.literal("Keystrokes Editor"));
    }


    /**
     * Runs when the screen opens and again on resize, so every position comes from the current
     * width and height. With width 480, panelX is 298, the wheel centre is (224, 74) and the bar
     * sits at x 158 from y 30 to 118, level with the wheel's top.
     */
    @Override
    protected void init() {
        panelX = this.width - PANEL_W - 4;

        wheelCX = panelX - 30 - WHEEL_R;
        wheelCY = PANEL_TOP + 44;
        sliderX = wheelCX - WHEEL_R - 22;
        sliderY = PANEL_TOP;
        sliderH = WHEEL_R * 2;
        wheelCells = new ArrayList<>();
        // Samples the wheel's bounding square in 3 px steps and keeps points within the radius;
        // the angle gives hue and the distance from centre gives saturation, at full brightness.
        // Because screen y grows downward, hue increases clockwise, the same convention
        // updateWheelPick and drawPicker use.
        for (int y = -WHEEL_R; y <= WHEEL_R; y += WHEEL_CELL) {
            for (int x = -WHEEL_R; x <= WHEEL_R; x += WHEEL_CELL) {
                double dist = Math.sqrt(x * x + y * y);
                if (dist > WHEEL_R)
                    continue;
                double angle = Math.atan2(y, x);
                if (angle < 0)
                    angle += 2 * Math.PI;
                float hue = (float) (angle / (2 * Math.PI));
                float sat = (float) Math.min(1.0, dist / WHEEL_R);
                int rgb = Color.HSBtoRGB(hue, sat, 1.0f) & 0xFFFFFF;
                wheelCells.add(new int[] { x, y, rgb });
            }
        }

        // Fields are reloaded from the overlay on every init, so a half-typed value is dropped on
        // resize.
        for (int i = 0; i < COLOR_LABELS.length; i++) {
            hexValues[i] = toHex(getOverlayColor(i));
        }

        int btnY = this.height - 28;

        // Bottom controls stack upward from btnY: the opacity slider, then the layout button, then
        // the row of toggle, hotkey and Done.
        opacitySlider = new OpacitySlider(this.width / 2 - 100, btnY - 48, 200, 20);
        this.addRenderableWidget(opacitySlider);

        // Cycles to the next layout, then relabels from the new state.
        layoutBtn = Button.builder(Component.literal(layoutLabel()), btn -> {
            KeystrokesOverlay.cycleLayout();
            btn.setMessage(Component.literal(layoutLabel()));
        }).bounds(this.width / 2 - 60, btnY - 24, 120, 20).build();
        this.addRenderableWidget(layoutBtn);

        toggleBtn = Button.builder(Component.literal(toggleLabel()), btn -> {
            KeystrokesOverlay.enabled = !KeystrokesOverlay.enabled;
            btn.setMessage(Component.literal(toggleLabel()));
        }).bounds(this.width / 2 - 155, btnY, 78, 20).build();
        this.addRenderableWidget(toggleBtn);

        // Only enters listening mode and drops field focus; the key itself is captured in
        // keyPressed.
        rebindBtn = Button.builder(Component.literal("Hotkey: " + keyName()), btn -> {
            listeningForKey = true;
            focusedField = -1;
            btn.setMessage(Component.literal("Press any key..."));
        }).bounds(this.width / 2 - 70, btnY, 140, 20).build();
        this.addRenderableWidget(rebindBtn);

        this.addRenderableWidget(Button.builder(Component.literal("Done"), btn -> this.onClose())
                .bounds(this.width / 2 + 76, btnY, 60, 20).build());

        // Places the reset button just below the last color row.
        int resetY = PANEL_TOP + 18 + COLOR_LABELS.length * ROW_H + 4;
        this.addRenderableWidget(Button.builder(Component.literal("Reset Colors"), btn -> {
            resetColors();
        }).bounds(panelX, resetY, PANEL_W, 16).build());
    }

    @Override
    public void onClose() {
        // Saves edits that are already live in the overlay, then closes; the Done button goes
        // through here too.
        KeystrokesConfig.save();
        super.onClose();
    }

    @Override
    public void removed() {
        // Hands text input focus back if a field still held it, since syncTextInput no longer runs
        // once the screen is gone.
        if (textInputActive) {
            this.textInputActive = false;
            Minecraft.getInstance().onTextInputFocusChange(this, false);
        }
        super.removed();
    }

    /**
     * Text input is wanted only while a hex field is focused and no hotkey is being captured;
     * called at the end of each frame after focus may have changed.
     */
    private void syncTextInput() {
        boolean want = focusedField >= 0 && !listeningForKey;
        if (want != textInputActive) {
            textInputActive = want;
            Minecraft.getInstance().onTextInputFocusChange(this, want);
        }
    }


    @Override
    public boolean charTyped(CharacterEvent event) {
        // Hex digits are uppercased and appended until there are six; every other character is
        // swallowed so it reaches nothing else while a field is focused. Typing f into "#12AB"
        // gives "#12ABF", and once six digits are present further digits are ignored.
        if (focusedField >= 0 && !listeningForKey) {
            char c = Character.toUpperCase((char) event.codepoint());
            boolean isHex = (c >= '0' && c <= '9') || (c >= 'A' && c <= 'F');
            if (isHex) {
                String cur = hexValues[focusedField];
                String digits = cur.startsWith("#") ? cur.substring(1) : cur;
                if (digits.length() < 6)
                    hexValues[focusedField] = "#" + digits + c;
            }
            return true;
        }
        return super.charTyped(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (listeningForKey) {
            // Any key ends listening; returning before super means Escape cancels here rather than
            // closing the screen.
            listeningForKey = false;
            // Escape cancels rebinding
            if (event.key() != 41) {
                Keystrokes.openScreenKey.setKey(InputConstants.Type.KEYBOARD.getOrCreate(event.key()));
                // Rebuilds the game's key-to-mapping lookup so the new key is recognised.
                KeyMapping.resetMapping();
            }
            rebindBtn.setMessage(Component.literal("Hotkey: " + keyName()));
            return true;
        }
        return super.keyPressed(event);
    }


    /**
     * Runs once per frame and does the input work as well as drawing, in a fixed order: clear drag
     * state on release, handle a fresh click, continue any drag or pick, poll the editing keys,
     * push valid hex values to the overlay, then draw. Pushing before drawing means a value typed
     * this frame shows in the same frame.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        boolean lmbNow = KeystrokesOverlay.isMouseButtonDown(KeystrokesOverlay.MOUSE_LEFT);

        if (!lmbNow) {
            dragMode = 0;
            dragTarget = 0;
            dragHandle = -1;
        }

        // Only the frame the button goes down counts as a click; holding it does nothing here.
        if (lmbNow && !wasLmbDown) {
            int newFocus = -1;
            for (int i = 0; i < COLOR_LABELS.length; i++) {
                int fy = fieldY(i), fx = fieldX();
                if (mouseX >= fx && mouseX <= fx + FIELD_W && mouseY >= fy && mouseY <= fy + FIELD_H) {
                    newFocus = i;
                    break;
                }
            }
            // A click on a field focuses it and loads its color into the picker. Clicks on the
            // wheel or bar area leave focus alone so picking works, and those areas never start a
            // drag even when no picker is shown; a click anywhere else drops focus.
            if (newFocus >= 0) {
                focusedField = newFocus;
                syncPickerFromField(newFocus);
            } else if (!isInWheel(mouseX, mouseY) && !isInSlider(mouseX, mouseY)) {
                focusedField = -1;
            }

            // Wheel and bar respond only while a field is focused, which is also when they are
            // drawn.
            if (focusedField >= 0 && isInWheel(mouseX, mouseY)) {
                pickingWheel = true;
                updateWheelPick(mouseX, mouseY);
            } else if (focusedField >= 0 && isInSlider(mouseX, mouseY)) {
                pickingBrightness = true;
                updateBrightnessPick(mouseY);
            }

            // Hits are tested keyboard first, handles before body. The padded body covers the
            // handles, so testing handles first is what lets a corner resize instead of move;
            // where the two elements overlap, the keyboard wins.
            if (!isInColorPanel(mouseX, mouseY) && !isInWheel(mouseX, mouseY) && !isInSlider(mouseX, mouseY)) {
                int h = hitHandle(mouseX, mouseY, KeystrokesOverlay.kbX, KeystrokesOverlay.kbY,
                        scaled(KeystrokesOverlay.KB_W, KeystrokesOverlay.kbScale),
                        scaled(KeystrokesOverlay.KB_H, KeystrokesOverlay.kbScale));
                if (h >= 0) {
                    startResize(h, 1, KeystrokesOverlay.kbX, KeystrokesOverlay.kbY, KeystrokesOverlay.KB_W,
                            KeystrokesOverlay.KB_H, KeystrokesOverlay.kbScale);
                } else if (isInsideBody(mouseX, mouseY, KeystrokesOverlay.kbX, KeystrokesOverlay.kbY,
                        scaled(KeystrokesOverlay.KB_W, KeystrokesOverlay.kbScale),
                        scaled(KeystrokesOverlay.KB_H, KeystrokesOverlay.kbScale))) {
                    dragMode = 1;
                    dragTarget = 1;
                    dragOffX = mouseX - KeystrokesOverlay.kbX;
                    dragOffY = mouseY - KeystrokesOverlay.kbY;
                } else {
                    int sw = scaled(KeystrokesOverlay.MOUSE_W, KeystrokesOverlay.mouseScale);
                    int sh = scaled(KeystrokesOverlay.MOUSE_H, KeystrokesOverlay.mouseScale);
                    h = hitHandle(mouseX, mouseY, KeystrokesOverlay.mouseX, KeystrokesOverlay.mouseY, sw, sh);
                    if (h >= 0) {
                        startResize(h, 2, KeystrokesOverlay.mouseX, KeystrokesOverlay.mouseY, KeystrokesOverlay.MOUSE_W,
                                KeystrokesOverlay.MOUSE_H, KeystrokesOverlay.mouseScale);
                    } else if (isInsideBody(mouseX, mouseY, KeystrokesOverlay.mouseX, KeystrokesOverlay.mouseY, sw,
                            sh)) {
                        dragMode = 1;
                        dragTarget = 2;
                        dragOffX = mouseX - KeystrokesOverlay.mouseX;
                        dragOffY = mouseY - KeystrokesOverlay.mouseY;
                    }
                }
            }
        }

        if (lmbNow && dragMode == 1) {
            // The new top-left is clamped at 0 so an element stops at the left and top edges; the
            // right and bottom are not clamped.
            int nx = (int) Math.max(0, mouseX - dragOffX);
            int ny = (int) Math.max(0, mouseY - dragOffY);
            if (dragTarget == 1) {
                KeystrokesOverlay.kbX = nx;
                KeystrokesOverlay.kbY = ny;
            } else {
                KeystrokesOverlay.mouseX = nx;
                KeystrokesOverlay.mouseY = ny;
            }
        }

        if (lmbNow && dragMode == 2) {
            applyResize(mouseX, mouseY);
        }

        // Picking continues while held even after the cursor leaves the wheel; updateWheelPick
        // caps the distance at the radius, so the color stays on the rim.
        if (lmbNow && pickingWheel)
            updateWheelPick(mouseX, mouseY);
        if (lmbNow && pickingBrightness)
            updateBrightnessPick(mouseY);
        if (!lmbNow) {
            pickingWheel = false;
            pickingBrightness = false;
        }

        if (focusedField >= 0) {
            // Keys are polled against their was-down flags, so holding a key acts once per press
            // with no repeat; ctrl counts if either of two modifier codes is held.
            boolean ctrl = InputConstants.isKeyDown(224) || InputConstants.isKeyDown(228);

            boolean backNow = InputConstants.isKeyDown(42);
            if (backNow && !wasBackDown) {
                String cur = hexValues[focusedField];
                // Removes the last character but keeps the leading "#": "#1A" becomes "#1", and
                // "#" stays "#".
                hexValues[focusedField] = cur.length() > 1 ? cur.substring(0, cur.length() - 1) : "#";
            }
            wasBackDown = backNow;

            boolean ctrlVNow = ctrl && InputConstants.isKeyDown(25);
            if (ctrlVNow && !wasCtrlV) {
                String clip = Minecraft.getInstance().keyboardHandler.getClipboard();
                if (clip != null && !clip.isEmpty()) {
                    // Drops one leading "#", keeps only hex digits and takes the first six, so "
                    // #ff-00-aa " becomes "FF00AA". A clipboard with no hex digits leaves the
                    // field unchanged; fewer than six digits are kept but stay invalid until
                    // completed.
                    String filtered = clip.trim()
                            .replaceFirst("(?i)^#", "")
                            .replaceAll("[^0-9a-fA-F]", "")
                            .toUpperCase();
                    if (filtered.length() > 6)
                        filtered = filtered.substring(0, 6);
                    if (!filtered.isEmpty())
                        hexValues[focusedField] = "#" + filtered;
                }
            }
            wasCtrlV = ctrlVNow;

            boolean ctrlCNow = ctrl && InputConstants.isKeyDown(6);
            if (ctrlCNow && !wasCtrlC)
                Minecraft.getInstance().keyboardHandler.setClipboard(hexValues[focusedField]);
            wasCtrlC = ctrlCNow;

        } else {
            // With the flags cleared, a key already held when a field gains focus fires on that
            // first frame.
            wasBackDown = false;
            wasCtrlV = false;
            wasCtrlC = false;
        }

        wasLmbDown = lmbNow;
        syncTextInput();

        // Each valid field is written to the overlay with alpha forced to full, so while a field
        // is valid its overlay color is opaque; an invalid field leaves the overlay's current
        // color in place.
        for (int i = 0; i < COLOR_LABELS.length; i++) {
            int parsed = parseHex(hexValues[i]);
            if (parsed != -1)
                setOverlayColor(i, 0xFF000000 | parsed);
        }

        // Refreshed every frame so the label follows the enabled flag even if it changes
        // elsewhere.
        toggleBtn.setMessage(Component.literal(toggleLabel()));

        // Dims the game behind the editor before widgets draw on top.
        ctx.fill(0, 0, this.width, this.height, 0x88000000);

        super.extractRenderState(ctx, mouseX, mouseY, delta);

        String headerLabel = listeningForKey
                ? "Press any key  (Esc = cancel)"
                : "Drag to move  \u00b7  Pull corners to resize  \u00b7  Esc to close";
        int headerColor = listeningForKey ? PINK_BRIGHT : 0xFFFFFFFF;
        ctx.text(this.font, headerLabel, this.width / 2 - this.font.width(headerLabel) / 2, 10, headerColor, true);

        // Frames use the scaled size, the same boxes the click tests use, so what is drawn is what
        // can be grabbed.
        drawElement(ctx, mouseX, mouseY, KeystrokesOverlay.kbX, KeystrokesOverlay.kbY,
                scaled(KeystrokesOverlay.KB_W, KeystrokesOverlay.kbScale),
                scaled(KeystrokesOverlay.KB_H, KeystrokesOverlay.kbScale),
                dragTarget == 1, "KEYBOARD", Math.round(KeystrokesOverlay.kbScale * 100) + "%");
        drawElement(ctx, mouseX, mouseY, KeystrokesOverlay.mouseX, KeystrokesOverlay.mouseY,
                scaled(KeystrokesOverlay.MOUSE_W, KeystrokesOverlay.mouseScale),
                scaled(KeystrokesOverlay.MOUSE_H, KeystrokesOverlay.mouseScale),
                dragTarget == 2, "MOUSE", Math.round(KeystrokesOverlay.mouseScale * 100) + "%");

        drawColorPanel(ctx, mouseX, mouseY);

        // The picker is drawn only with a focused field, matching when clicks on it are accepted.
        if (focusedField >= 0) {
            drawPicker(ctx);
        }
    }


    /**
     * Draws the panel background, frame, title and one row per color: a swatch, the label and the
     * hex box, whose text turns red while parseHex rejects it so the user sees the value is not
     * applied yet.
     */
    private void drawColorPanel(GuiGraphicsExtractor ctx, int mouseX, int mouseY) {
        // The bottom leaves room under the rows for the reset button.
        int panelBottom = PANEL_TOP + 20 + COLOR_LABELS.length * ROW_H + 4 + 20;

        ctx.fill(panelX - 2, PANEL_TOP - 2, panelX + PANEL_W + 2, panelBottom + 2, 0xBB0A0008);
        ctx.fill(panelX - 2, PANEL_TOP - 2, panelX + PANEL_W + 2, PANEL_TOP - 1, PINK_MID);
        ctx.fill(panelX - 2, panelBottom + 1, panelX + PANEL_W + 2, panelBottom + 2, PINK_MID);
        ctx.fill(panelX - 2, PANEL_TOP - 2, panelX - 1, panelBottom + 2, PINK_MID);
        ctx.fill(panelX + PANEL_W + 1, PANEL_TOP - 2, panelX + PANEL_W + 2, panelBottom + 2, PINK_MID);

        String title = "COLORS";
        ctx.text(this.font, title, panelX + PANEL_W / 2 - this.font.width(title) / 2, PANEL_TOP + 4, PINK_BRIGHT, true);

        long now = System.currentTimeMillis();
        // The caret blinks by toggling every 530 ms of wall-clock time.
        boolean cursorVisible = (now / 530) % 2 == 0;

        int fx = fieldX();
        for (int i = 0; i < COLOR_LABELS.length; i++) {
            int ry = PANEL_TOP + 20 + i * ROW_H;
            int fy = fieldY(i);
            // The swatch reads the overlay color, not the field text, so it keeps showing the last
            // valid value while a field is incomplete.
            int col = getOverlayColor(i);
            boolean focused = (focusedField == i);
            boolean valid = parseHex(hexValues[i]) != -1;

            ctx.fill(panelX + 2, ry + 1, panelX + 14, ry + 13, 0xFF000000);
            ctx.fill(panelX + 3, ry + 2, panelX + 13, ry + 12, col);

            ctx.text(this.font, COLOR_LABELS[i], panelX + 17, ry + 4, 0xFFCCCCCC, false);

            int fieldBg = focused ? 0xFF1A0818 : 0xFF120010;
            ctx.fill(fx - 1, fy - 1, fx + FIELD_W + 1, fy + FIELD_H + 1, focused ? PINK_MID : 0xFF554455);
            ctx.fill(fx, fy, fx + FIELD_W, fy + FIELD_H, fieldBg);

            String displayUpper = hexValues[i].toUpperCase();
            int textColor = valid ? 0xFFFFDDEE : 0xFFFF4455;
            ctx.text(this.font, displayUpper, fx + 2, fy + 2, textColor, false);

            if (focused && cursorVisible) {
                int curX = fx + 2 + this.font.width(displayUpper);
                // The caret is drawn only if it falls inside the box.
                if (curX < fx + FIELD_W - 1)
                    ctx.fill(curX, fy + 2, curX + 1, fy + FIELD_H - 2, PINK_BRIGHT);
            }
        }
    }


    /**
     * Draws the wheel and its frame, a marker at the current hue and saturation, and the
     * brightness bar for that hue and saturation with a line at the current brightness.
     */
    private void drawPicker(GuiGraphicsExtractor ctx) {
        // When not dragging, the picker follows the field, so typed or pasted hex moves the
        // marker. During a drag it skips this, since converting back from RGB loses hue and
        // saturation for greys and black: dragging brightness to 0 would otherwise reset hue to 0.
        if (!pickingWheel && !pickingBrightness)
            syncPickerFromField(focusedField);

        String title = "PICK COLOR";
        int titleX = wheelCX - this.font.width(title) / 2;
        ctx.text(this.font, title, titleX, wheelCY - WHEEL_R - 14, 0xFFCCCCCC, false);

        for (int[] cell : wheelCells) {
            ctx.fill(
                    wheelCX + cell[0], wheelCY + cell[1],
                    wheelCX + cell[0] + WHEEL_CELL, wheelCY + cell[1] + WHEEL_CELL,
                    0xFF000000 | cell[2]);
        }

        ctx.fill(wheelCX - WHEEL_R - 1, wheelCY - WHEEL_R - 1, wheelCX + WHEEL_R + 1, wheelCY - WHEEL_R, PINK_MID);
        ctx.fill(wheelCX - WHEEL_R - 1, wheelCY + WHEEL_R, wheelCX + WHEEL_R + 1, wheelCY + WHEEL_R + 1, PINK_MID);
        ctx.fill(wheelCX - WHEEL_R - 1, wheelCY - WHEEL_R - 1, wheelCX - WHEEL_R, wheelCY + WHEEL_R + 1, PINK_MID);
        ctx.fill(wheelCX + WHEEL_R, wheelCY - WHEEL_R - 1, wheelCX + WHEEL_R + 1, wheelCY + WHEEL_R + 1, PINK_MID);

        // Inverse of updateWheelPick: hue is the angle and saturation the fraction of the radius,
        // so hue 0.25 with saturation 1 puts the marker 44 px straight below the centre.
        double ang = pickHue * 2f * Math.PI;
        int mkx = wheelCX + (int) Math.round(Math.cos(ang) * pickSat * WHEEL_R);
        int mky = wheelCY + (int) Math.round(Math.sin(ang) * pickSat * WHEEL_R);
        ctx.fill(mkx - 3, mky - 3, mkx + 3, mky + 3, 0xFF000000);
        ctx.fill(mkx - 2, mky - 2, mkx + 2, mky + 2, 0xFFFFFFFF);

        // Painted in 2 px bands from full brightness at the top to black at the bottom.
        for (int y = 0; y < sliderH; y += 2) {
            float t = 1f - (float) y / sliderH;
            int rgb = Color.HSBtoRGB(pickHue, pickSat, t) & 0xFFFFFF;
            ctx.fill(sliderX, sliderY + y, sliderX + SLIDER_W, sliderY + y + 2, 0xFF000000 | rgb);
        }
        ctx.fill(sliderX - 1, sliderY - 1, sliderX + SLIDER_W + 1, sliderY, PINK_MID);
        ctx.fill(sliderX - 1, sliderY + sliderH, sliderX + SLIDER_W + 1, sliderY + sliderH + 1, PINK_MID);
        ctx.fill(sliderX - 1, sliderY - 1, sliderX, sliderY + sliderH + 1, PINK_MID);
        ctx.fill(sliderX + SLIDER_W, sliderY - 1, sliderX + SLIDER_W + 1, sliderY + sliderH + 1, PINK_MID);
        int hy = sliderY + (int) ((1f - pickVal) * sliderH);
        ctx.fill(sliderX - 2, hy - 1, sliderX + SLIDER_W + 2, hy + 1, 0xFFFFFFFF);
    }


    /**
     * Accepts clicks up to 2 px beyond the radius.
     */
    private boolean isInWheel(int mx, int my) {
        double dx = mx - wheelCX, dy = my - wheelCY;
        return dx * dx + dy * dy <= (WHEEL_R + 2) * (WHEEL_R + 2);
    }

    /**
     * Bar bounds with a 2 px margin on every side.
     */
    private boolean isInSlider(int mx, int my) {
        return mx >= sliderX - 2 && mx <= sliderX + SLIDER_W + 2
                && my >= sliderY - 2 && my <= sliderY + sliderH + 2;
    }

    /**
     * Turns the cursor into angle and distance around the wheel centre; the distance is capped at
     * the radius so saturation stays at most 1, and the result rewrites the focused field at once.
     */
    private void updateWheelPick(int mx, int my) {
        double dx = mx - wheelCX, dy = my - wheelCY;
        double dist = Math.min(Math.sqrt(dx * dx + dy * dy), WHEEL_R);
        double angle = Math.atan2(dy, dx);
        if (angle < 0)
            angle += 2 * Math.PI;
        pickHue = (float) (angle / (2 * Math.PI));
        pickSat = (float) (dist / WHEEL_R);
        applyPickedColor();
    }

    private void updateBrightnessPick(int my) {
        // A cursor 22 px below the top with sliderH 88 gives t 0.25 and brightness 0.75; positions
        // above or below the bar clamp to 1 or 0.
        double t = (double) (my - sliderY) / sliderH;
        t = Math.max(0, Math.min(1, t));
        pickVal = (float) (1.0 - t);
        applyPickedColor();
    }

    /**
     * Writing hex means a pick reaches the overlay by the same per-frame path as a typed value.
     */
    private void applyPickedColor() {
        if (focusedField < 0)
            return;
        int rgb = Color.HSBtoRGB(pickHue, pickSat, pickVal) & 0xFFFFFF;
        hexValues[focusedField] = toHex(0xFF000000 | rgb);
    }

    private void syncPickerFromField(int i) {
        // An incomplete field falls back to the overlay's current color.
        int col = parseHex(hexValues[i]);
        if (col == -1)
            col = getOverlayColor(i);
        // RGBtoHSB takes channels 0 to 255 and returns hue, saturation and brightness, each 0 to
        // 1.
        float[] hsb = Color.RGBtoHSB((col >> 16) & 0xFF, (col >> 8) & 0xFF, col & 0xFF, null);
        pickHue = hsb[0];
        pickSat = hsb[1];
        pickVal = hsb[2];
    }

    /**
     * Hex boxes sit 2 px in from the panel's right edge.
     */
    private int fieldX() {
        return panelX + PANEL_W - FIELD_W - 2;
    }

    /**
     * Row i starts at PANEL_TOP + 20 + i * ROW_H; the box sits 3 px below that, and the click test
     * in extractRenderState uses the same position.
     */
    private int fieldY(int i) {
        return PANEL_TOP + 20 + i * ROW_H + 3;
    }


    /**
     * Accepts six hex digits with an optional leading "#", in any case, and returns the RGB
     * without alpha, so white stays apart from -1. Anything else returns -1.
     */
    private static int parseHex(String s) {
        if (s == null)
            return -1;
        s = s.trim().toUpperCase();
        String hex = s.startsWith("#") ? s.substring(1) : s;
        if (hex.length() != 6)
            return -1;
        try {
            return Integer.parseUnsignedInt(hex, 16);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Drops alpha and pads to six uppercase digits: 0x80FF8800 gives "#FF8800".
     */
    private static String toHex(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }

    /**
     * Index order follows COLOR_LABELS; an index outside 0 to 7 reads as opaque black.
     */
    private static int getOverlayColor(int i) {
        return switch (i) {
            case 0 -> KeystrokesOverlay.COL_KEY_BG;
            case 1 -> KeystrokesOverlay.COL_KEY_BORDER;
            case 2 -> KeystrokesOverlay.COL_KEY_DOWN;
            case 3 -> KeystrokesOverlay.COL_TEXT_OFF;
            case 4 -> KeystrokesOverlay.COL_TEXT_ON;
            case 5 -> KeystrokesOverlay.COL_MOUSE_BG;
            case 6 -> KeystrokesOverlay.COL_MOUSE_EDGE;
            case 7 -> KeystrokesOverlay.COL_MOUSE_DIM;
            default -> 0xFF000000;
        };
    }

    /**
     * An index outside 0 to 7 is ignored.
     */
    private static void setOverlayColor(int i, int color) {
        switch (i) {
            case 0 -> KeystrokesOverlay.COL_KEY_BG = color;
            case 1 -> KeystrokesOverlay.COL_KEY_BORDER = color;
            case 2 -> KeystrokesOverlay.COL_KEY_DOWN = color;
            case 3 -> KeystrokesOverlay.COL_TEXT_OFF = color;
            case 4 -> KeystrokesOverlay.COL_TEXT_ON = color;
            case 5 -> KeystrokesOverlay.COL_MOUSE_BG = color;
            case 6 -> KeystrokesOverlay.COL_MOUSE_EDGE = color;
            case 7 -> KeystrokesOverlay.COL_MOUSE_DIM = color;
        }
    }

    /**
     * Restores defaults, then reloads the fields; without the reload the next frame would write
     * the old field values back over the defaults.
     */
    private void resetColors() {
        KeystrokesOverlay.COL_KEY_BG = KeystrokesOverlay.DEF_KEY_BG;
        KeystrokesOverlay.COL_KEY_BORDER = KeystrokesOverlay.DEF_KEY_BORDER;
        KeystrokesOverlay.COL_KEY_DOWN = KeystrokesOverlay.DEF_KEY_DOWN;
        KeystrokesOverlay.COL_TEXT_OFF = KeystrokesOverlay.DEF_TEXT_OFF;
        KeystrokesOverlay.COL_TEXT_ON = KeystrokesOverlay.DEF_TEXT_ON;
        KeystrokesOverlay.COL_MOUSE_BG = KeystrokesOverlay.DEF_MOUSE_BG;
        KeystrokesOverlay.COL_MOUSE_EDGE = KeystrokesOverlay.DEF_MOUSE_EDGE;
        KeystrokesOverlay.COL_MOUSE_DIM = KeystrokesOverlay.DEF_MOUSE_DIM;
        for (int i = 0; i < COLOR_LABELS.length; i++)
            hexValues[i] = toHex(getOverlayColor(i));
    }

    /**
     * Reaches from 2 px above the panel to just below the reset button, so clicks there never
     * start an element drag.
     */
    private boolean isInColorPanel(int mx, int my) {
        int panelBottom = PANEL_TOP + 20 + COLOR_LABELS.length * ROW_H + 26;
        return mx >= panelX - 2 && mx <= panelX + PANEL_W + 2
                && my >= PANEL_TOP - 2 && my <= panelBottom;
    }


    private static String toggleLabel() {
        return "Overlay: " + (KeystrokesOverlay.enabled ? "ON" : "OFF");
    }

    /**
     * Text comes from the current layout's label.
     */
    private static String layoutLabel() {
        return "Keyboard: " + KeystrokesOverlay.layout.label;
    }


    /**
     * Records which handle is held and pins the opposite side. Handles run clockwise from top-left
     * as in handleCentres: a corner pins the opposite corner and an edge handle pins the opposite
     * edge, e.g. handle 1, top middle, pins the bottom edge at oy + sh.
     */
    private void startResize(int handle, int target, int ox, int oy, int baseW, int baseH, float scale) {
        dragMode = 2;
        dragTarget = target;
        dragHandle = handle;
        anchorBaseW = baseW;
        anchorBaseH = baseH;
        anchorScale = scale;
        int sw = scaled(baseW, scale), sh = scaled(baseH, scale);
        switch (handle) {
            case 0 -> {
                anchorX = ox + sw;
                anchorY = oy + sh;
            }
            case 1 -> {
                anchorX = ox;
                anchorY = oy + sh;
            }
            case 2 -> {
                anchorX = ox;
                anchorY = oy + sh;
            }
            case 3 -> {
                anchorX = ox;
                anchorY = oy;
            }
            case 4 -> {
                anchorX = ox;
                anchorY = oy;
            }
            case 5 -> {
                anchorX = ox;
                anchorY = oy;
            }
            case 6 -> {
                anchorX = ox + sw;
                anchorY = oy;
            }
            case 7 -> {
                anchorX = ox + sw;
                anchorY = oy;
            }
        }
    }

    /**
     * Scale is the cursor's distance from the pinned side over the unscaled size. Edge handles use
     * one axis; corners take the larger ratio, so the element keeps its aspect ratio. Top and left
     * handles move the origin so the pinned side stays put. Example: base height 40, anchor at y
     * 200, handle 1 with the cursor at y 140 gives scale 1.5 and a top of 200 - 60 = 140.
     */
    private void applyResize(int mouseX, int mouseY) {
        float newScale;
        int newX, newY;

        switch (dragHandle) {
            // Top or bottom middle: height sets the scale and x is kept.
            case 1, 5 -> {
                float dy = Math.abs(mouseY - anchorY);
                newScale = clampScale(dy / anchorBaseH);
                newX = dragTarget == 1 ? KeystrokesOverlay.kbX : KeystrokesOverlay.mouseX;
                newY = dragHandle == 1 ? anchorY - (int) (newScale * anchorBaseH) : anchorY;
            }
            // Right or left middle: width sets the scale and y is kept.
            case 3, 7 -> {
                float dx = Math.abs(mouseX - anchorX);
                newScale = clampScale(dx / anchorBaseW);
                newY = dragTarget == 1 ? KeystrokesOverlay.kbY : KeystrokesOverlay.mouseY;
                newX = dragHandle == 7 ? anchorX - (int) (newScale * anchorBaseW) : anchorX;
            }
            default -> {
                float dx = Math.abs(mouseX - anchorX);
                float dy = Math.abs(mouseY - anchorY);
                newScale = clampScale(Math.max(dx / anchorBaseW, dy / anchorBaseH));
                newX = switch (dragHandle) {
                    case 0, 6 -> anchorX - (int) (newScale * anchorBaseW);
                    default -> anchorX;
                };
                newY = switch (dragHandle) {
                    case 0, 2 -> anchorY - (int) (newScale * anchorBaseH);
                    default -> anchorY;
                };
            }
        }

        // Position is clamped at 0 as in a move.
        if (dragTarget == 1) {
            KeystrokesOverlay.kbScale = newScale;
            KeystrokesOverlay.kbX = Math.max(0, newX);
            KeystrokesOverlay.kbY = Math.max(0, newY);
        } else {
            KeystrokesOverlay.mouseScale = newScale;
            KeystrokesOverlay.mouseX = Math.max(0, newX);
            KeystrokesOverlay.mouseY = Math.max(0, newY);
        }
    }


    /**
     * Draws an element's frame PAD px outside its scaled box, the eight handles and a label above.
     * Bright pink marks the element being dragged, white a hovered one, dim pink the rest.
     */
    private void drawElement(GuiGraphicsExtractor ctx, int mouseX, int mouseY,
            int ox, int oy, int sw, int sh, boolean active,
            String name, String scaleLabel) {
        boolean bodyHov = isInsideBody(mouseX, mouseY, ox, oy, sw, sh);
        boolean anyHov = bodyHov || hitHandle(mouseX, mouseY, ox, oy, sw, sh) >= 0;

        int borderCol = active ? PINK_BRIGHT : anyHov ? 0xFFFFFFFF : PINK_DIM;
        ctx.fill(ox - PAD, oy - PAD, ox + sw + PAD, oy - PAD + 1, borderCol);
        ctx.fill(ox - PAD, oy + sh + PAD - 1, ox + sw + PAD, oy + sh + PAD, borderCol);
        ctx.fill(ox - PAD, oy - PAD, ox - PAD + 1, oy + sh + PAD, borderCol);
        ctx.fill(ox + sw + PAD - 1, oy - PAD, ox + sw + PAD, oy + sh + PAD, borderCol);

        int[][] hc = handleCentres(ox, oy, sw, sh);
        for (int i = 0; i < 8; i++) {
            // A handle stays lit while it is being resized even if the cursor leaves it.
            boolean hHov = (dragHandle == i && dragMode == 2) || (hitHandle(mouseX, mouseY, ox, oy, sw, sh) == i);
            ctx.fill(hc[i][0] - HND, hc[i][1] - HND, hc[i][0] + HND, hc[i][1] + HND, hHov ? PINK_BRIGHT : PINK_MID);
            ctx.fill(hc[i][0] - 2, hc[i][1] - 2, hc[i][0] + 2, hc[i][1] + 2, 0xFF1A000A);
        }

        String label = active ? "Dragging..." : bodyHov ? "Click & Drag" : name + " " + scaleLabel;
        int lc = active ? PINK_BRIGHT : bodyHov ? 0xFFFFFFFF : 0xAAFFFFFF;
        ctx.text(this.font, label, ox + sw / 2 - this.font.width(label) / 2, oy - PAD - 9 - 2, lc, true);
    }

    /**
     * Order is clockwise from top-left: 0 top-left, 1 top middle, 2 top-right, 3 right middle, 4
     * bottom-right, 5 bottom middle, 6 bottom-left, 7 left middle. startResize and applyResize
     * rely on this order.
     */
    private int[][] handleCentres(int ox, int oy, int sw, int sh) {
        int cx = ox + sw / 2, cy = oy + sh / 2;
        int r = ox + sw, b = oy + sh;
        return new int[][] {
                { ox, oy }, { cx, oy }, { r, oy }, { r, cy },
                { r, b }, { cx, b }, { ox, b }, { ox, cy }
        };
    }

    /**
     * Returns the first handle in index order whose 7 px box holds the point, or -1; on a tiny
     * element where boxes overlap, the lower index wins.
     */
    private int hitHandle(int mx, int my, int ox, int oy, int sw, int sh) {
        int[][] hc = handleCentres(ox, oy, sw, sh);
        for (int i = 0; i < 8; i++)
            if (Math.abs(mx - hc[i][0]) <= HND + 2 && Math.abs(my - hc[i][1]) <= HND + 2)
                return i;
        return -1;
    }

    /**
     * Includes the PAD margin, so the whole drawn frame can be grabbed, handles included.
     */
    private boolean isInsideBody(double mx, double my, int ox, int oy, int sw, int sh) {
        return mx >= ox - PAD && mx <= ox + sw + PAD
                && my >= oy - PAD && my <= oy + sh + PAD;
    }

    /**
     * Truncates toward zero: base 50 at scale 1.25 gives 62.
     */
    private int scaled(int base, float scale) {
        return (int) (base * scale);
    }

    private float clampScale(float s) {
        return Math.max(S_MIN, s);
    }

    /**
     * The current hotkey as the game displays it.
     */
    private String keyName() {
        return Keystrokes.openScreenKey.getTranslatedKeyMessage().getString();
    }


    /**
     * Returning false keeps a singleplayer game running behind the editor.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
