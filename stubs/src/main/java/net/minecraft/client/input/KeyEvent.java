// Stand-in for Minecraft's KeyEvent: the key is an SDL scancode.
package net.minecraft.client.input;

public record KeyEvent(int key) {}
