/*
 * Each test starts a new StandInServer over a temporary folder; it loads and enables the plugin
 * and prints into a byte buffer. The test then plays console lines and checks the printed text.
 * run clears the buffer before it plays, so its result holds only the output of those lines. start
 * also resets the buffer, so after it only the enable output is left for a test to read.
 * restartWith edits the written config.yml and starts a new server, whose enable reads the change;
 * players from the earlier server are gone.
 */
package com.dravinia.soulbinder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.StandInServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Drives the plugin through the stand-in server in stubs/, as console lines.
class SoulBinderTest {
    /**
     * JUnit gives each test its own empty folder, so no test sees another test's config.yml.
     */
    @TempDir
    Path dir;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInServer server;

    @BeforeEach
    void start() throws Exception {
        out.reset();
        // The constructor makes this the current server, which the static Bukkit calls reach, and
        // it runs the plugin's enable.
        server = new StandInServer(dir, new PrintStream(out, true));
    }

    // Plays console lines and returns what they printed.
    private String run(String... lines) {
        out.reset();
        for (String line : lines) server.line(line);
        return out.toString();
    }

    private static void assertHas(String output, String... parts) {
        // The whole output is the failure message, so a failed check shows everything that was
        // printed.
        for (String part : parts) assertTrue(output.contains(part), output);
    }

    // Restarts the server with one config line changed.
    private void restartWith(String from, String to) throws Exception {
        // The server gives the plugin the data folder plugins/<name> under the work folder.
        Path config = dir.resolve("plugins/SoulBinder/config.yml");
        // This is a plain text replace: if from is absent, the file stays as it was.
        Files.writeString(config, Files.readString(config).replace(from, to));
        // stop runs onDisable; start then builds a new server whose enable reads the edited file.
        run("stop");
        start();
    }

    @Test
    void enableWritesConfigAndReadsItAtNextStart() throws Exception {
        // start left only the enable output in the buffer, so the test reads it directly instead
        // of through run.
        assertHas(out.toString(), "[WARNING] [SoulBinder] Soul bonds are kept in memory only", "SoulBinder enabled\n");
        // Raising the item cost from 4.0 to 5.5 must show up in the sacrifice message after the
        // restart.
        restartWith("health-cost-item: 4.0", "health-cost-item: 5.5");
        assertHas(run("join Alex", "hold Alex STONE", "Alex /soulbind item"), "[Alex] Your soul is bound. You gave up 5.5 max");
    }

    @Test
    void bindTakesHealthAndNamesTheTarget() {
        // hold turns &b into a colour code and output strips it, so the target reads Frost Edge;
        // the bind lowers base max health from 20.0 to 16.0.
        String item = run("join Alex", "hold Alex DIAMOND_SWORD &bFrost Edge", "Alex /soulbind item", "look Alex");
        assertHas(item, "Bound to: Frost Edge\n", "(base 16.0)");
        assertTrue(item.matches("(?s).*Bond ID: [0-9a-f]{8}\n.*"), item);
        // Coordinates are floored to the block, so 10.7 gives 10 and -2.5 gives -3; a second 4.0
        // bond takes the base from 16.0 to 12.0.
        assertHas(run("tp Alex 10.7 64 -2.5", "Alex /soulbind location", "look Alex"), "Bound to: world 10,64,-3\n", "(base 12.0)");
    }

    @Test
    void commandsRefuseBadRequests() {
        assertEquals("[console] Players only.\n", run("/soulbind item"));
        assertEquals("[console] Specify a player.\n", run("/soulstatus"));
        assertEquals("[console] Player not found.\n", run("/soulstatus Nobody"));
        run("join Alex");
        assertEquals("[Alex] Usage: /soulbind <item|mob|location>\n", run("Alex /soulbind"));
        assertEquals("[Alex] Type must be item, mob, or location.\n", run("Alex /soulbind soul"));
        assertEquals("[Alex] Hold an item in your main hand to bind.\n", run("Alex /soulbind item"));
        // The cow is 9 blocks away, beyond the 8 that the message names.
        assertEquals("[Alex] No living entity within 8 blocks.\n", run("spawn COW 0 64 9", "Alex /soulbind mob"));
        assertEquals("[Alex] Usage: /soulrelease <bondId>\n", run("Alex /soulrelease"));
        // With no bonds at all, the reply is No soul bonds instead of a failed ID lookup.
        assertEquals("[Alex] No soul bonds.\n", run("Alex /soulrelease ab"));
        assertEquals("[Alex] No soul bonds.\n", run("Alex /soulstatus"));
        run("Alex /soulbind location");
        assertEquals("[Alex] Bond not found.\n", run("Alex /soulrelease x"));
    }

    @Test
    void limitComesBeforeTypeAndRefusedSacrificeChangesNothing() throws Exception {
        // Three bonds reach the limit, and the next request fails on the limit even though its
        // type is bad, so the limit is checked first.
        run("join Alex", "Alex /soulbind location", "Alex /soulbind location", "Alex /soulbind location");
        assertEquals("[Alex] You carry the most bonds you may.\n", run("Alex /soulbind soul"));
        // At a cost of 18.5 the sacrifice is refused: the new player Bob keeps base 20.0 and has
        // no bond.
        restartWith("health-cost-location: 4.0", "health-cost-location: 18.5");
        assertHas(run("join Bob", "Bob /soulbind location", "look Bob", "/soulstatus Bob"),
                "Not enough max health to sacrifice.\n", "(base 20.0)", "[console] No soul bonds.\n");
    }

    @Test
    void mobBondTakesTheNearestMobAndTamedOnlyForItsOwner() {
        // Alex stands at 0,64,0. The nether cow and Bob are 1 block away, the wolf 3 and the
        // zombie 5. The wolf is picked, so other worlds and players are passed over, and a wolf
        // owned by Bob is not shown as tamed.
        run("join Alex", "join Bob", "tp Bob 1 64 0", "spawn WOLF 3 64 0 world Bob", "spawn ZOMBIE 0 64 5", "spawn COW 1 64 0 nether");
        assertHas(run("Alex /soulbind mob"), "Bound to: WOLF\n");
        // Alex's own cat, 2 blocks away, is now the nearest and is shown as tamed.
        assertHas(run("spawn CAT 0 64 2 world Alex", "Alex /soulbind mob"), "Bound to: CAT (tamed)\n");
    }

    @Test
    void releaseByPrefixGivesBackTheBondsCost() {
        run("join Alex", "spawn WOLF 1 64 0", "hold Alex STONE", "Alex /soulbind item");
        // The first four ID characters in upper case must still find the mob bond, so release
        // matches a prefix and ignores case.
        String id = run("Alex /soulbind mob").split("Bond ID: ")[1].substring(0, 4).toUpperCase();
        // The item bond (4.0) and the mob bond (6.0) leave base 10.0; releasing the mob gives back
        // its 6.0, so base is 16.0.
        assertHas(run("Alex /soulrelease " + id, "look Alex"), "[Alex] The bond is released and your health returns.\n", "(base 16.0)");
    }

    @Test
    void statusListsBondsAndTotal() {
        String id = run("join Alex", "hold Alex BONE", "Alex /soulbind item").split("Bond ID: ")[1].substring(0, 8);
        // Each bond is one line of ID, type, target and cost, and the total adds 4.0 + 4.0.
        assertHas(run("Alex /soulbind location", "/soulstatus Alex"), "[console] == Soul Bonds: Alex ==\n",
                "[console] " + id + " | ITEM | BONE | -4.0 HP\n", " | LOCATION | world 0,64,0 | -4.0 HP\n",
                "[console] Total sacrificed: 8.0 HP\n");
    }

    @Test
    void buffsAreGivenEachCycleWithOneParticleBurst() {
        // Costs of 4.0 + 6.0 + 4.0 leave both max health and health at 6.0.
        run("join Alex", "hold Alex STONE", "Alex /soulbind item", "spawn WOLF 1 64 0", "Alex /soulbind mob", "Alex /soulbind location");
        // Nothing is given by tick 59; the 60th tick gives all three effects for 120 ticks.
        String cycle = run("tick 59", "look Alex", "tick 1", "look Alex");
        assertTrue(cycle.startsWith("Alex: health 6.0, max health 6.0 (base 6.0), effects {}\n"), cycle);
        assertTrue(cycle.endsWith("effects {STRENGTH=120, REGENERATION=120, RESISTANCE=120}\n"), cycle);
        // Two pieces mean exactly one WITCH burst in the 60 ticks, not one per bond.
        assertEquals(2, cycle.split("particle WITCH x6").length, cycle);
    }

    @Test
    void strengthOnlyWhileHoldingAndResistanceOnlyInRadiusAndWorld() {
        run("join Alex", "hold Alex STONE", "Alex /soulbind item", "Alex /soulbind location");
        // Holding BONE instead of the bound STONE, in the nether away from the bound world, gives
        // no effects.
        assertHas(run("hold Alex BONE", "tp Alex 0 64 0 nether", "tick 60", "look Alex"), "effects {}\n");
        // A renamed STONE still counts, and 16 blocks is in range; effects count down before tasks
        // run, so 120 means a cycle ran on the last tick.
        assertHas(run("hold Alex STONE &cRenamed", "tp Alex 16 64 0", "tick 100", "look Alex"), "{STRENGTH=120, RESISTANCE=120}\n");
        // At 17 blocks, resistance is not renewed and runs down from 120 to 20 over the 100 ticks.
        assertHas(run("tp Alex 17 64 0", "tick 100", "look Alex"), "RESISTANCE=20}\n");
    }

    @Test
    void fatalHitResurrectsAtHalfMax() {
        // The bond leaves base 16.0, so the fatal hit is cancelled and health is set to half of
        // that, 8.0.
        assertHas(run("join Alex", "Alex /soulbind location", "damage Alex 30"),
                "[Alex] Your soul bond pulled you back from death!\n", "Alex: damage cancelled, health 8.0\n");
    }

    @Test
    void eachBondHasItsOwnCooldownAndNonFatalHitsPass() {
        run("join Alex", "Alex /soulbind location", "Alex /soulbind location");
        // Two bonds leave health 12.0, and a hit of 3 that leaves 9.0 is not fatal, so it passes.
        assertEquals("Alex took 3.0 damage, health 9.0\n", run("damage Alex 3"));
        // A hit of 9 on 9 health reaches 0, so the first bond saves Alex at half of 12.0.
        assertHas(run("damage Alex 9"), "damage cancelled, health 6.0");
        // The first bond is on cooldown, so the second one saves this hit.
        assertHas(run("damage Alex 6"), "damage cancelled, health 6.0");
        // With both bonds spent the hit kills, and the server refills health to max 12.0.
        assertEquals("Alex died and respawned, health 12.0\n", run("damage Alex 6"));
    }

    @Test
    void offlineResurrectionIsToldOnceAtNextJoin() {
        run("join Alex", "Alex /soulbind location", "quit Alex");
        // Alex is offline, so the bond's message is not printed, though the hit is still handled.
        assertFalse(run("damage Alex 50").contains("[Alex]"));
        assertHas(run("join Alex"), "[Alex] Your soul bond pulled you back from death!\n");
        // The message appears only at the first join after the rescue.
        assertFalse(run("quit Alex", "join Alex").contains("pulled you back"));
    }

    @Test
    void joinRemindsOfBonds() {
        run("join Alex", "Alex /soulbind location", "quit Alex");
        assertEquals("Alex joined\n[Alex] You carry 1 soul bond(s). /soulstatus to view.\n", run("join Alex"));
    }

    @Test
    void disableClearsBondsAndGivesTheirHealthBack() {
        run("join Alex", "Alex /soulbind location");
        assertEquals("[INFO] [SoulBinder] SoulBinder disabled\n", run("stop"));
        // Disabling cleared the bond and gave back its 4.0, so base is 20.0 again.
        assertHas(run("/soulstatus Alex", "look Alex"), "[console] No soul bonds.\n", "(base 20.0)");
    }
}
