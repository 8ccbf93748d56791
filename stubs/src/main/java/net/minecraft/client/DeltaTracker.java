// Stand-in for Minecraft's DeltaTracker, which the HUD is handed each frame; the mod reads nothing from it.
package net.minecraft.client;

public class DeltaTracker {}
