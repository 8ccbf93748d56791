/*
 * Checks that KeystrokesConfig.load reads keystrokes.json from the config directory. A missing,
 * empty or unparsable file leaves kbX at the 123 already in memory. An unknown layout name falls
 * back to Compact, and the file's kbX of 7 still applies.
 */
package mod.keystrokes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import mod.keystrokes.render.KeystrokesOverlay;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

class KeystrokesConfigTest {

    @Test
    void missingEmptyOrBrokenFileLeavesTheSettingsAndAnUnknownLayoutIsCompact() throws Exception {
        Game.reset();
        Path file = FabricLoader.getInstance().getConfigDir().resolve("keystrokes.json");
        Files.createDirectories(file.getParent());
        KeystrokesOverlay.kbX = 123;
        Files.deleteIfExists(file);
        KeystrokesConfig.load();
        assertEquals(123, KeystrokesOverlay.kbX);
        for (String contents : new String[] {"", "{ broken"}) {
            Files.writeString(file, contents);
            KeystrokesConfig.load();
            assertEquals(123, KeystrokesOverlay.kbX, "after \"" + contents + "\"");
        }
        // Starting from Full means a Compact result, with its 154-wide keyboard, can only come
        // from the fallback.
        KeystrokesOverlay.setLayoutQuiet(KeystrokesOverlay.KeyboardLayout.FULL);
        Files.writeString(file, "{\"layout\": \"HUGE\", \"kbX\": 7}");
        KeystrokesConfig.load();
        assertEquals(KeystrokesOverlay.KeyboardLayout.COMPACT, KeystrokesOverlay.layout);
        assertEquals(154, KeystrokesOverlay.KB_W);
        assertEquals(7, KeystrokesOverlay.kbX);
        Files.delete(file);
    }
}
