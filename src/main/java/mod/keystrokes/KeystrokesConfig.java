/*
 * Persists the overlay's settings as pretty-printed JSON in the loader's config directory. load
 * copies each field of a deserialized Data snapshot into KeystrokesOverlay's static fields, and
 * save builds a Data from those same fields and writes it out, so a setting added to one method
 * must be added to the other. A missing file, an empty file or a parse error leaves the current
 * values as they are, and read and write errors are swallowed without reporting.
 */
package mod.keystrokes;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import mod.keystrokes.render.KeystrokesOverlay;

import net.fabricmc.loader.api.FabricLoader;

public class KeystrokesConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once when the class loads, so the path stays fixed for the whole session.
     */
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("keystrokes.json");

    /**
     * Gson builds this through its no-argument constructor, so any key absent from the JSON keeps
     * the initial value given here.
     */
    public static class Data {
        public boolean enabled = true;
        public KeystrokesOverlay.KeyboardLayout layout = KeystrokesOverlay.KeyboardLayout.COMPACT;
        public int kbX = -1, kbY = -1;
        public float kbScale = 1f;
        public int mouseX = -1, mouseY = -1;
        public float mouseScale = 1f;
        public float keyDownOpacity = 1f;
        public int colKeyBg = KeystrokesOverlay.DEF_KEY_BG, colKeyBorder = KeystrokesOverlay.DEF_KEY_BORDER,
                colKeyDown = KeystrokesOverlay.DEF_KEY_DOWN;
        public int colTextOff = KeystrokesOverlay.DEF_TEXT_OFF, colTextOn = KeystrokesOverlay.DEF_TEXT_ON;
        public int colMouseBg = KeystrokesOverlay.DEF_MOUSE_BG, colMouseEdge = KeystrokesOverlay.DEF_MOUSE_EDGE,
                colMouseDim = KeystrokesOverlay.DEF_MOUSE_DIM;
    }

    public static void load() {
        if (!Files.exists(CONFIG_PATH)) return;
        try (Reader r = Files.newBufferedReader(CONFIG_PATH)) {
            Data d = GSON.fromJson(r, Data.class);
            // fromJson returns null for an empty file, in which case the overlay keeps its current
            // settings.
            if (d == null) return;
            KeystrokesOverlay.enabled = d.enabled;
            // A null layout, which Gson also produces for an enum name it does not recognise,
            // falls back to COMPACT.
            KeystrokesOverlay.setLayoutQuiet(d.layout != null ? d.layout : KeystrokesOverlay.KeyboardLayout.COMPACT);
            KeystrokesOverlay.kbX = d.kbX; KeystrokesOverlay.kbY = d.kbY; KeystrokesOverlay.kbScale = d.kbScale;
            KeystrokesOverlay.mouseX = d.mouseX; KeystrokesOverlay.mouseY = d.mouseY; KeystrokesOverlay.mouseScale = d.mouseScale;
            KeystrokesOverlay.keyDownOpacity = d.keyDownOpacity;
            KeystrokesOverlay.COL_KEY_BG = d.colKeyBg; KeystrokesOverlay.COL_KEY_BORDER = d.colKeyBorder;
            KeystrokesOverlay.COL_KEY_DOWN = d.colKeyDown; KeystrokesOverlay.COL_TEXT_OFF = d.colTextOff;
            KeystrokesOverlay.COL_TEXT_ON = d.colTextOn; KeystrokesOverlay.COL_MOUSE_BG = d.colMouseBg;
            KeystrokesOverlay.COL_MOUSE_EDGE = d.colMouseEdge; KeystrokesOverlay.COL_MOUSE_DIM = d.colMouseDim;
        } catch (Exception ignored) {}
    }

    public static void save() {
        // Every field of the fresh Data is overwritten below, so none of its initial values reach
        // the file.
        Data d = new Data();
        d.enabled = KeystrokesOverlay.enabled; d.layout = KeystrokesOverlay.layout;
        d.kbX = KeystrokesOverlay.kbX; d.kbY = KeystrokesOverlay.kbY; d.kbScale = KeystrokesOverlay.kbScale;
        d.mouseX = KeystrokesOverlay.mouseX; d.mouseY = KeystrokesOverlay.mouseY; d.mouseScale = KeystrokesOverlay.mouseScale;
        d.keyDownOpacity = KeystrokesOverlay.keyDownOpacity;
        d.colKeyBg = KeystrokesOverlay.COL_KEY_BG; d.colKeyBorder = KeystrokesOverlay.COL_KEY_BORDER;
        d.colKeyDown = KeystrokesOverlay.COL_KEY_DOWN; d.colTextOff = KeystrokesOverlay.COL_TEXT_OFF;
        d.colTextOn = KeystrokesOverlay.COL_TEXT_ON; d.colMouseBg = KeystrokesOverlay.COL_MOUSE_BG;
        d.colMouseEdge = KeystrokesOverlay.COL_MOUSE_EDGE; d.colMouseDim = KeystrokesOverlay.COL_MOUSE_DIM;
        try {
            // Creating the parent directory first lets the write succeed even when the config
            // directory does not exist yet.
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer w = Files.newBufferedWriter(CONFIG_PATH)) { GSON.toJson(d, w); }
        } catch (Exception ignored) {}
    }
}
