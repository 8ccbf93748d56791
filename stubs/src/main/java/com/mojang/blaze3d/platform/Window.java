// Stand-in for Minecraft's Window: one SDL window and its renderer, drawn at a fixed GUI scale.
package com.mojang.blaze3d.platform;

import static org.lwjgl.sdl.SDLRender.*;
import static org.lwjgl.sdl.SDLVideo.SDL_CreateWindow;

import org.lwjgl.sdl.SDLBlendMode;
import org.lwjgl.sdl.SDLError;

public class Window {

    public final long handle;
    public final long renderer;
    public final int guiScale;
    private final int width, height;

    public Window(String title, int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
        handle = SDL_CreateWindow(title, width, height, 0);
        renderer = handle == 0 ? 0 : nSDL_CreateRenderer(handle, 0L);
        if (renderer == 0) throw new IllegalStateException("No SDL window: " + SDLError.SDL_GetError());
        SDL_SetRenderScale(renderer, guiScale, guiScale);
        SDL_SetRenderDrawBlendMode(renderer, SDLBlendMode.SDL_BLENDMODE_BLEND);
    }

    /**
     * Integer division rounds down here, while Minecraft rounds the scaled size up when the window
     * does not divide evenly.
     */
    public int getGuiScaledWidth() {
        return width / guiScale;
    }

    public int getGuiScaledHeight() {
        return height / guiScale;
    }
}
