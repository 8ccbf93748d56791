// Stand-in for Minecraft's Screen: sized to the GUI on opening, draws its widgets and hands them clicks.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {

    private static final int SCANCODE_ESCAPE = 41;

    public int width, height;
    protected Font font;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget dragged;

    /**
     * The title is dropped, where the game's Screen keeps it as its title.
     */
    protected Screen(Component title) {}

    public final void init(Font font, int width, int height) {
        this.font = font;
        this.width = width;
        this.height = height;
        widgets.clear();
        init();
    }

    protected void init() {}

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public boolean keyPressed(KeyEvent event) {
        // Escape closes every screen here, where the game's Screen first asks shouldCloseOnEsc,
        // which a screen may override to stay open.
        if (event.key() != SCANCODE_ESCAPE) return false;
        onClose();
        return true;
    }

    public boolean charTyped(CharacterEvent event) {
        return false;
    }

    public void mouseClicked(double mouseX, double mouseY) {
        for (AbstractWidget widget : widgets) {
            if (widget.isMouseOver(mouseX, mouseY)) {
                dragged = widget;
                widget.onClick(mouseX, mouseY);
                return;
            }
        }
    }

    public void mouseDragged(double mouseX, double mouseY) {
        if (dragged != null) dragged.onDrag(mouseX, mouseY);
    }

    public void mouseReleased() {
        dragged = null;
    }

    public void onClose() {
        Minecraft.getInstance().setScreenAndShow(null);
    }

    public void removed() {}

    public boolean isPauseScreen() {
        return true;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        for (AbstractWidget widget : widgets) widget.extractRenderState(graphics, font, mouseX, mouseY);
    }
}
