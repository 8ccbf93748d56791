// Stand-in for Minecraft's InputConstants: keys are SDL scancodes, read from SDL's keyboard state.
package com.mojang.blaze3d.platform;

import java.nio.ByteBuffer;

import org.lwjgl.sdl.SDLKeyboard;

public final class InputConstants {

    public enum Type {
        KEYBOARD;

        public Key getOrCreate(int code) {
            return new Key(this, code);
        }
    }

    public record Key(Type type, int value) {}

    public static boolean isKeyDown(int scancode) {
        ByteBuffer state = SDLKeyboard.SDL_GetKeyboardState();
        return state != null && scancode >= 0 && scancode < state.limit() && state.get(scancode) != 0;
    }
}
