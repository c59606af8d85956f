/*
 * Tests the cleaner end to end. Each test writes config.yml or lets the default be saved, builds a
 * StandInServer with System.out captured, then feeds it console lines and ticks and checks the
 * printed text. Time passes only through tick(), so clean times are checked to the second.
 */
package com.galvaro.doxcleaner;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.StandInServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DoxCleanerTest {

    /**
     * Must equal plugins/<name>/config.yml for the name given in plugin.yml.
     */
    private static final Path CONFIG = Path.of("plugins/DoxCleaner/config.yml");
    private static final String MESSAGES = "60-clean-message: in %time%\n5-clean-message: soon %time%\nclean-message: cleaned %amount%\n";
    private final PrintStream console = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInServer server;

    // config null: the default config.yml is saved.
    private String start(String config, String... lines) throws Exception {
        // Removes a file left by an earlier test, so a null config gets the default.
        Files.deleteIfExists(CONFIG);
        if (config != null) {
            Files.createDirectories(CONFIG.getParent());
            Files.writeString(CONFIG, config);
        }
        // Set before the server is built, because its constructor enables the plug-in and that
        // output is checked too.
        System.setOut(new PrintStream(out, true, UTF_8));
        server = new StandInServer();
        return run(lines);
    }

    private String run(String... lines) {
        for (String line : lines) {
            server.dispatch(line);
        }
        String printed = out.toString(UTF_8);
        // Cleared so that each call returns only what was printed since the previous call.
        out.reset();
        return printed;
    }

    private String seconds(int seconds) {
        // 20 ticks make one second on this server.
        for (int tick = 0; tick < seconds * 20; tick++) {
            server.tick();
        }
        return run();
    }

    private void assertNextClean(int seconds, String message) {
        // The message must be absent for seconds - 1 seconds and appear in the next second; for 70
        // that is ticks 1 to 1380, then 1381 to 1400.
        assertFalse(seconds(seconds - 1).contains(message));
        assertTrue(seconds(1).contains(message));
    }

    @AfterEach
    void restoreConsole() {
        System.setOut(console);
    }

    @Test
    void enableSavesTheDefaultConfigOrDisablesOnError() throws Exception {
        assertTrue(start(null).contains("Command 'doxcleaner' registered successfully!") && Files.exists(CONFIG));
        String printed = start("clean-time: [");
        assertTrue(printed.contains("Error enabling DoxCleaner!") && printed.contains("DoxCleaner disabled!"));
    }

    @Test
    void countdownAnnouncesCleansAndStartsAgain() throws Exception {
        start("clean-time: 70\n" + MESSAGES, "item DIRT");
        assertTrue(seconds(10).contains("in 60"));
        // At clean-time 70, the 5-second warning and the clean of the one dirt item both fall
        // within these 60 seconds.
        assertTrue(seconds(60).matches("(?s).*soon 5.*cleaned 1.*"));
        assertNextClean(70, "cleaned 0");
    }

    @Test
    void cleanKeepsBlacklistedItemsFlyingArrowsAndWhatIsSwitchedOff() throws Exception {
        start("clean-arrows: false\nblacklist-items: [Diamond]\n" + MESSAGES, "item DIRT", "item DIAMOND", "arrow ground");
        assertTrue(run("doxcleaner clean").contains("cleaned 1"));
        Files.writeString(CONFIG, "clean-items: false\n" + MESSAGES);
        // Items are no longer cleaned after the reload, so only the ground and block arrows go;
        // the flying arrow and the diamond item stay.
        assertTrue(run("doxcleaner reload", "arrow block", "arrow flying", "doxcleaner clean").contains("cleaned 2"));
    }

    @Test
    void smallCleanTimeBecomes300AndUnknownNamesAreSkipped() throws Exception {
        start("clean-time: 5\nblacklist-items: [bogus, diamond]", "item DIAMOND", "item DIRT");
        // 5 is expected to become 300. bogus is skipped and diamond is kept, so only the dirt
        // goes. The built-in message is expected because no clean-message is set.
        assertNextClean(300, "Очищено 1 предметов");
    }

    @Test
    void reloadUsesTheEditedConfigFromItsFirstStep() throws Exception {
        start(MESSAGES);
        Files.writeString(CONFIG, "clean-time: 20\n" + MESSAGES);
        assertTrue(run("doxcleaner reload").contains("Reload completed"));
        assertNextClean(20, "cleaned 0");
    }

    @Test
    void cleanNowRestartsTheCountdown() throws Exception {
        start("clean-time: 20\n" + MESSAGES, "item DIRT", "arrow block");
        seconds(15);
        assertTrue(run("doxcleaner clean").contains("cleaned 2"));
        // The manual clean at second 15 restarts the count, so the next clean comes 20 seconds
        // later.
        assertNextClean(20, "cleaned 0");
    }

    @Test
    void wrongArgumentsShowTheUsageOnly() throws Exception {
        start(MESSAGES, "item DIRT");
        assertEquals("/doxcleaner <reload|clean>\n".repeat(2), run("doxcleaner", "doxcleaner foo"));
    }

    @Test
    void stopCancelsTheCountdown() throws Exception {
        start("clean-time: 10\n" + MESSAGES);
        assertFalse(server.dispatch("stop"));
        assertFalse(seconds(60).contains("cleaned"));
    }
}
