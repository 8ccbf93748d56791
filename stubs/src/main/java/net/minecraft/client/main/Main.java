// The start of the stand-in game: does Fabric Loader's part for the mods on the classpath, puts a player in the
// world and runs the game loop until the window is closed.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.lwjgl.sdl.SDLInit;
import org.lwjgl.sdl.SDLTimer;

public class Main {

    public static void main(String[] args) throws Exception {
        Minecraft game = start();
        while (game.runFrame()) SDLTimer.SDL_Delay(16);
        SDLInit.SDL_Quit();
    }

    /** Opens the game, creates and initialises each client entrypoint named in a fabric.mod.json. */
    public static Minecraft start() throws Exception {
        Minecraft game = new Minecraft();
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                for (JsonElement entrypoint : JsonParser.parseReader(reader).getAsJsonObject()
                        .getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                    Class<?> type = Class.forName(entrypoint.getAsString(), true, Main.class.getClassLoader());
                    ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
                }
            }
        }
        game.player = new LocalPlayer();
        return game;
    }
}
