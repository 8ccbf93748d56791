// Stand-in for Minecraft's Font: SDL's 8 px debug font, which GuiGraphicsExtractor.text draws.
package net.minecraft.client.gui;

import org.lwjgl.sdl.SDLRender;

public class Font {

    /** The debug font's 8 px cells drawn at 6 px, near the game's own font. */
    static final float SCALE = 0.75F;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * Math.round(SDLRender.SDL_DEBUG_TEXT_FONT_CHARACTER_SIZE * SCALE);
    }
}
