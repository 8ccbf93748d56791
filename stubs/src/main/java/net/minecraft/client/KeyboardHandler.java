// Stand-in for Minecraft's KeyboardHandler: the clipboard is SDL's.
package net.minecraft.client;

import org.lwjgl.sdl.SDLClipboard;

public class KeyboardHandler {

    public String getClipboard() {
        return SDLClipboard.SDL_GetClipboardText();
    }

    public void setClipboard(String text) {
        SDLClipboard.SDL_SetClipboardText(text);
    }
}
