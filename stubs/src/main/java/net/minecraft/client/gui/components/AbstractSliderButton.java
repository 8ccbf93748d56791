// Stand-in for Minecraft's AbstractSliderButton: a click or drag sets value (0-1) from the pointer.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {

    private static final int HANDLE_W = 8;
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(double mouseX, double mouseY) {
        onDrag(mouseX, mouseY);
    }

    @Override
    public void onDrag(double mouseX, double mouseY) {
        double old = value;
        value = Math.max(0, Math.min(1, (mouseX - (x + HANDLE_W / 2)) / (width - HANDLE_W)));
        if (value != old) applyValue();
        updateMessage();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
        super.extractRenderState(graphics, font, mouseX, mouseY);
        int hx = x + (int) (value * (width - HANDLE_W));
        // The handle is a translucent white fill, where the game draws the track and handle from
        // sprites.
        graphics.fill(hx, y, hx + HANDLE_W, y + height, 0x99FFFFFF);
    }
}
