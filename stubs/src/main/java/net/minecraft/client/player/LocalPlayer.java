// Stand-in for Minecraft's LocalPlayer: the mod only asks whether there is one.
package net.minecraft.client.player;

public class LocalPlayer {}
