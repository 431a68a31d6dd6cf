/*
 * Each test runs the compiled plug-in from target/classes on a fresh StandInServer in a temporary
 * folder and stops it afterwards. run sends a console line in a locale and returns the last
 * printed text. reload writes a file into the plug-in's data folder before running "gic reload".
 * afterTicks advances time and reads each world's item count in server order: world, world_nether,
 * world_the_end.
 */
package net.syletec.grounditemcap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.entity.Item;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** The jobs, run by the stand-in server, and the rules beneath them. */
final class GroundItemCapTest {

    private static final String USAGE = "[GroundItemCap] Usage: /grounditemcap [reload]";

    @TempDir Path folder;
    private StandInServer server;
    /**
     * Last line the console printed; run returns it even when its own line printed nothing, so a
     * reply can be stale.
     */
    private String reply;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(folder, Path.of("target/classes"), text -> reply = text);
        server.enable();
    }

    @AfterEach
    void stop() {
        run("stop");
    }

    private String run(Locale locale, String line) {
        server.console(locale, line);
        return reply;
    }

    private String run(String line) {
        return run(Locale.ENGLISH, line);
    }

    private String reload(String name, String text) throws IOException {
        Files.writeString(folder.resolve("plugins/GroundItemCap/" + name), text);
        return run("gic reload");
    }

    private List<Integer> afterTicks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
        return server.getWorlds().stream()
                .map(world -> world.getEntitiesByClass(Item.class).size())
                .toList();
    }

    @Test
    void enableSavesTheFilesAndRegistersTheCommandAndDisableStopsAll() {
        assertTrue(Files.exists(folder.resolve("plugins/GroundItemCap/messages_tr.properties")));
        assertEquals(USAGE, run("grounditemcap x"));
        assertEquals(USAGE, run("gic x"));
        run("drop world 2");
        assertEquals(List.of(2, 0, 0), afterTicks(100));
        run("stop");
        run("drop world 1000");
        // Once disabled, the plug-in no longer removes items, so all 1002 stay even though the
        // limit is 1000.
        assertEquals(List.of(1002, 0, 0), afterTicks(100));
        // The key comes back unrendered, so after disable no translation answers for it.
        assertEquals("grounditemcap.usage", run("gic x"));
    }

    @Test
    void checkRemovesTheOldestUnprotectedItemsOutsideIgnoredWorlds() throws IOException {
        reload("config.yml", "limit: 3\nignored-worlds: [MINECRAFT:THE_END]");
        run("drop world_nether 2 meta");
        afterTicks(5);
        run("drop world 2");
        afterTicks(5);
        run("drop world_nether 1");
        run("drop world_the_end 5");
        // At tick 99 the check has not run yet; 3 plain items and 2 protected meta items are
        // counted, and the end's 5 are ignored.
        assertEquals(List.of(2, 3, 5), afterTicks(89));
        // At tick 100, 5 counted minus the limit of 3 removes 2, the oldest plain ones: the
        // overworld's, at age 95, are older than the nether's at 90.
        assertEquals(List.of(0, 3, 5), afterTicks(1));
        // Limit 0 counts as 1; the end is ignored by name.
        reload("config.yml", "limit: 0\nprotect-special-items: false\nignored-worlds: [World_The_End]");
        // With protection off, the nether's 3 items are all counted, and a limit of 1 leaves one;
        // the end still keeps 5.
        assertEquals(List.of(0, 1, 5), afterTicks(100));
    }

    @Test
    void countIsAnsweredInTheViewersLanguage() {
        run("drop world 1003");
        afterTicks(100);
        assertEquals(
                "[GroundItemCap] 1000 dropped items on the ground, limit 1000; 3 removed since start.",
                run("gic"));
        assertEquals(
                "[GroundItemCap] Yerde 1000 düşmüş eşya var, sınır 1000; başlangıçtan beri 3 eşya kaldırıldı.",
                run(Locale.forLanguageTag("tr"), "gic"));
    }

    @Test
    void reloadUsesTheNewLimitAndKeepsTheMessagesWhenAFileIsBroken() throws IOException {
        run("drop world 5");
        assertEquals("[GroundItemCap] Reloaded; the limit is 3.", reload("config.yml", "limit: 3"));
        assertEquals(List.of(3, 0, 0), afterTicks(200));
        assertEquals(
                "[GroundItemCap] Reload failed; see the server log.",
                reload("messages_en.properties", "usage=\\uZZZZ"));
        assertEquals(USAGE, run("gic x"));
    }

    @Test
    void ownersLanguageFilesOverrideKeysFallBackToEnglishAndNeedALanguage() throws IOException {
        // A file with an empty language part is not taken as a locale; the root locale below still
        // gets English.
        reload("messages_.properties", "usage=x");
        reload("messages_de.properties", "usage=<prefix> Nutzung");
        assertEquals("[GroundItemCap] Nutzung", run(Locale.GERMAN, "gic x"));
        // The German file has no reload key, so that reply falls back to English.
        assertEquals("[GroundItemCap] Reloaded; the limit is 1000.", run(Locale.GERMAN, "gic reload"));
        assertEquals(USAGE, run(Locale.ROOT, "gic x"));

        Locale brazil = Locale.forLanguageTag("pt-BR");
        Map<Locale, Map<String, String>> files = new LinkedHashMap<>();
        files.put(Locale.forLanguageTag("pt-PT"), Map.of());
        files.put(brazil, Map.of());
        // The exact pt-BR entry must win, even though pt-PT comes first in insertion order.
        assertEquals(brazil, Messages.pickDefault(files, brazil));
    }
}
