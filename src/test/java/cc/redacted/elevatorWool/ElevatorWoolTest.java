package cc.redacted.elevatorWool;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.*;
import org.junit.*;
import org.junit.rules.*;
import standin.Server;

public class ElevatorWoolTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // Types the lines into the stand-in console; returns what it printed.
    String run(String... lines) throws Exception {
        var out = new ByteArrayOutputStream();
        // Input ends at stop or at its last line. Each call enables the plug-in at the start and
        // disables it at the end.
        new Server(folder.getRoot(), getClass().getClassLoader(), new PrintStream(out)).run(new ByteArrayInputStream(String.join("\n", lines).getBytes()));
        return out.toString();
    }

    Path config_file() { return folder.getRoot().toPath().resolve("plugins/ElevatorWool/config.yml"); }

    String config() throws IOException { return Files.readString(config_file()); }

    // A player on wool at x, y, 0 drops a pearl onto it.
    static String node(int x, int y) { return "setblock " + x + " " + y + " 0 RED_WOOL\njoin p " + x + ".5 " + (y + 1) + " 0.5\ndrop p ENDER_PEARL\ntick 5"; }

    static String ride(int y) { return "teleport p 0.5 " + (y + 1) + ".0 0.5\nsound ENTITY_ENDERMAN_TELEPORT 0.0 " + y + ".0 0.0\n"; }

    /**
     * A node's pearl starts at y+3 and falls one block per tick, so it rests on the wool after two
     * ticks. The player ends on 80, and 75 is then blue.
     */
    static final String COLUMN = String.join("\n", node(0, 64), node(0, 70), node(0, 75), "setblock 0 75 0 BLUE_WOOL", node(0, 80));

    @Test
    public void makesANodeOfWoolOnly() throws Exception {
        var out = run("setblock 2 64 0 STONE", "join p 2.5 65 0.5", "drop p ENDER_PEARL", node(0, 64).replace("ENDER_PEARL", "STONE"), node(0, 64),
                "drop p ENDER_PEARL", "tick 5", node(2, 64).replace("PEARL", "PEARL 2"));
        // Splitting gives one more part than there are matches. So across all these drops, only
        // one removed line is printed.
        assertEquals(1, out.split("removed").length - 1);
        assertEquals("elevator_blocks: ['world,0,64,0', 'world,2,64,0']\n", config());
    }

    @Test
    public void showsParticlesInLoadedChunks() throws Exception {
        // Two loaded, none unloaded, one loaded again.
        assertEquals(4, run(node(0, 64), "tick 10", "unload 0 0", "tick 10", "load 0 0", "tick 5").split("particle REVERSE_PORTAL 0.5 65.0 0.5").length);
    }

    @Test
    public void ridesUp() throws Exception {
        // The leading 0.5 shows that no ride's sound line, which ends in 0.0, comes just before.
        // The top jump and the jump on unregistered wool do nothing, and the ride passes 75.
        assertTrue(run(COLUMN, "jump p", "setblock 2 64 0 RED_WOOL", "join p 2.5 65 0.5", "jump p", "join p 0.5 65 0.5", "jump p", "jump p").endsWith("0.5\n" + ride(70) + ride(80)));
    }

    @Test
    public void ridesDown() throws Exception {
        assertTrue(run(COLUMN, "sneak p", "unsneak p", "sneak p", "sneak p").endsWith("0.5\n" + ride(70) + ride(64)));
    }

    @Test
    public void givesThePearlBackWhenANodeGoes() throws Exception {
        var out = run(node(0, 64), node(2, 64), node(4, 64), node(4, 65), node(6, 64), node(8, 64), node(8, 65),
                "cancel break 0 64 0", "cancel explode 4 64 0", "break 0 64 0", "burn 2 64 0", "explode 4 64 0", "blast 6 64 0", "push 8 64 0", "break 0 70 0");
        // The regex turns "4 65," into item ENDER_PEARL 4.0 65.0 0.0. The cancelled break and
        // explode give no item, and the pushed column gives 65 before 64.
        assertTrue(out.endsWith("0.5\n" + "0 64,2 64,4 64,4 65,6 64,8 65,8 64,".replaceAll("(.) (..),", "item ENDER_PEARL $1.0 $2.0 0.0\n")));
        assertEquals("elevator_blocks: []\n", config());
    }

    @Test
    public void keepsNodesAcrossAReload() throws Exception {
        run("stop");
        assertEquals("elevator_blocks: []\n", config());
        Files.writeString(config_file(), "elevator_blocks: ['world_nether,0,64,0', 'world,0,64,0', 'world,0,70,0', 'world,2,64,0']");
        var out = run("setblock 0 64 0 RED_WOOL", "setblock 0 70 0 RED_WOOL", "setblock 2 64 0 RED_WOOL", "tick", "setblock 2 64 0 STONE", "reload", "tick 3",
                "join p 0.5 65 0.5", "jump p", "stop");
        // The whole output is compared. The other-world entry and the block turned to stone show
        // no particle.
        assertEquals("particle REVERSE_PORTAL 0.5 65.0 0.5\nparticle REVERSE_PORTAL 0.5 71.0 0.5\n" + ride(70), out);
        assertEquals("elevator_blocks: ['world,0,64,0', 'world,0,70,0']\n", config());
    }
}
