// Stand-in for Minecraft's GuiGraphicsExtractor: fills and text drawn at once with SDL's renderer, in GUI
// units through the current pose.
package net.minecraft.client.gui;

import static org.lwjgl.sdl.SDLRender.*;

import com.mojang.blaze3d.platform.Window;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;
import org.lwjgl.sdl.SDL_FRect;

public class GuiGraphicsExtractor {

    private final Window window;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final SDL_FRect rect = SDL_FRect.create();

    public GuiGraphicsExtractor(Window window) {
        this.window = window;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        // Only two corners go through the pose and an upright box is filled between them, so a
        // rotated pose does not turn the box as the game would.
        Vector2f a = pose.transformPosition(x1, y1, new Vector2f());
        Vector2f b = pose.transformPosition(x2, y2, new Vector2f());
        color(argb);
        SDL_RenderFillRect(window.renderer, rect.set(Math.min(a.x, b.x), Math.min(a.y, b.y),
                Math.abs(b.x - a.x), Math.abs(b.y - a.y)));
    }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        if (shadow) drawText(text, x + 1, y + 1, (argb & 0xFCFCFC) >> 2 | argb & 0xFF000000);
        drawText(text, x, y, argb);
    }

    private void drawText(String text, int x, int y, int argb) {
        Vector2f p = pose.transformPosition(x, y, new Vector2f());
        // Only the pose's x scale sizes the glyphs, so rotation or uneven scale is ignored.
        float scale = window.guiScale * pose.m00() * Font.SCALE;
        SDL_SetRenderScale(window.renderer, scale, scale);
        color(argb);
        SDL_RenderDebugText(window.renderer, p.x * window.guiScale / scale, p.y * window.guiScale / scale, text);
        SDL_SetRenderScale(window.renderer, window.guiScale, window.guiScale);
    }

    private void color(int argb) {
        SDL_SetRenderDrawColor(window.renderer, (byte) (argb >> 16), (byte) (argb >> 8), (byte) argb, (byte) (argb >>> 24));
    }
}
