/*
 * Exercises a gondola once it is on the rope: earning the ride advancement, stopping at a station
 * for the line's dwell, what sneaking and plain clicks do, and which chunks it keeps loaded. Each
 * test starts from a DrivenLine with a gondola assembled under the rope. It then changes line
 * settings through CableLineManager or config values, and ticks the server a step at a time to see
 * the effect. ride keeps a player standing on the deck while ticks pass, and tickets reads the
 * ticking chunk set held under a gondola's UUID.
 */
package com.obnolor.cablecars.content;

import static com.obnolor.cablecars.content.Players.click;
import static com.obnolor.cablecars.content.Players.earned;
import static com.obnolor.cablecars.content.Players.last;
import static com.obnolor.cablecars.content.Players.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnolor.cablecars.CCConfig;
import com.obnolor.cablecars.CableCars;
import com.obnolor.cablecars.content.gondola.GondolaAssembler;
import com.obnolor.cablecars.content.gondola.GondolaEntity;
import com.obnolor.cablecars.content.line.CableLineManager;
import com.obnolor.cablecars.content.line.CableLoop;
import com.obnolor.cablecars.content.wheel.CableWheelBlockEntity;
import com.obnolor.cablecars.registry.CCBlocks;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.world.chunk.TicketController;

import org.junit.jupiter.api.Test;

/** Issue 7's riding: the ride advancement and the dwell, clicks on a riding gondola, and its chunk tickets. */
class GondolaRidingTest {

    @Test
    void ridersEarnRideWhileItMovesAndAStopLastsNoLongerThanTheLinesDwell() {
        DrivenLine line = new DrivenLine();
        GondolaEntity gondola = line.addGondola();
        CableLineManager manager = CableLineManager.get(line.level);
        // A dwell of 30 ticks on the line through wheel A makes the gondola stop at a station long
        // enough for the second rider's 21 ticks.
        manager.setDwell(manager.getLine(DrivenLine.WHEEL_A), 30);
        ServerPlayer rider = Players.join(line.level, GameType.SURVIVAL), waiting = Players.join(line.level, GameType.SURVIVAL);
        // Twenty-one ticks on the deck of the moving gondola should earn RIDE.
        ride(line, gondola, rider, 21);
        assertTrue(earned(rider, CCAdvancements.RIDE), "a rider of a moving gondola didn't earn ride");

        // Waits up to 600 ticks for the gondola to reach a station and begin dwelling.
        for (int i = 0; i < 600 && gondola.getDwellTicks() == 0; i++) line.tick(1);
        assertTrue(gondola.getDwellTicks() > 0, "the gondola never stopped at the station");
        // The 21 ticks fall inside the 30-tick dwell, so this rider only ever stands in a stopped
        // gondola.
        ride(line, gondola, waiting, 21);
        assertFalse(earned(waiting, CCAdvancements.RIDE), "ride earned in a gondola standing at a stop");
        // Cutting the dwell to 0 must release the waiting gondola within one tick.
        manager.setDwell(manager.getLine(DrivenLine.WHEEL_A), 0);
        line.tick(1);
        assertTrue(gondola.getDwellTicks() == 0 && gondola.getVelocity() != 0, "the gondola kept waiting after the dwell was cut");
    }

    @Test
    void clicksShowTheStatusAndTakeARollingGondolaOffOnlyInAStationOrForCreative() {
        DrivenLine line = new DrivenLine();
        GondolaEntity gondola = line.addGondola();
        ServerPlayer player = Players.join(line.level, GameType.SURVIVAL), creative = Players.join(line.level, GameType.CREATIVE);
        line.tick(2);
        click(gondola, player, false, ItemStack.EMPTY);
        // The status shows speed per second with one decimal: the per-tick velocity times 20, so
        // 0.1 per tick reads "2.0".
        assertEquals(text("cablecars.gondola.status", String.format("%.1f", Math.abs(gondola.getVelocity()) * 20)), last(player));
        assertTrue(gondola.getVelocity() != 0 && !gondola.isInStation(), "gondola is not rolling mid-span");
        // A sneaking click by a survival player mid-span is refused with cannot_disassemble.
        click(gondola, player, true, ItemStack.EMPTY);
        assertEquals(text("cablecars.gondola.cannot_disassemble"), last(player));
        // Even a creative player's sneaking click does nothing while an item is held.
        click(gondola, creative, true, new ItemStack(Items.BOOK));
        assertTrue(gondola.isAlive(), "a click holding an item took the gondola off");
        click(gondola, creative, true, ItemStack.EMPTY);
        assertFalse(gondola.isAlive(), "a creative player couldn't take a rolling gondola off");

        // The offset (3, -4, 1) from wheel A gives 7 66 5, on the same row as BASE but close
        // enough to wheel A to be inside its station.
        BlockPos inStation = DrivenLine.WHEEL_A.offset(3, -4, 1);
        line.buildCabin(inStation);
        GondolaEntity docked = GondolaAssembler.assemble(line.level, inStation, null);
        line.tick(1);
        assertTrue(docked != null && docked.isInStation() && docked.getVelocity() != 0, "gondola not rolling in the station");
        // In the station even a survival player can take off a rolling gondola. The grip back at
        // above(3) shows the cabin was put back as blocks.
        click(docked, player, true, ItemStack.EMPTY);
        assertFalse(docked.isAlive(), "a rolling gondola in the station didn't come off");
        assertTrue(line.level.getBlockState(inStation.above(3)).is(CCBlocks.CABLE_GRIP.get()), "cabin not put back");
    }

    @Test
    void ticketsReachAheadAndGoWithTheConfigTheGondolaAndItsLine() {
        DrivenLine line = new DrivenLine();
        GondolaEntity first = line.addGondola();
        // The second cabin is at x 26, past the post, on the same row as the first.
        BlockPos second = new BlockPos(26, 66, 5);
        line.buildCabin(second);
        GondolaEntity other = GondolaAssembler.assemble(line.level, second, null);
        assertNotNull(other, "second gondola did not assemble");
        line.tick(2);
        CableLoop loop = first.getLoop();
        // A point 20 blocks along the loop in the direction of travel, taken from the sign of the
        // velocity, must be in a ticketed chunk.
        Vec3 ahead = loop.pointAt(first.getRopePosition() + Math.signum(first.getVelocity()) * 20);
        assertTrue(tickets(line, first).contains(new ChunkPos(BlockPos.containing(ahead)).toLong()), "no ticket 20 blocks ahead");

        // With the config off, every gondola's tickets must be gone after one tick, not just those
        // of the first gondola.
        CCConfig.GONDOLAS_LOAD_CHUNKS.set(false);
        try {
            line.tick(1);
            assertTrue(tickets(line, first).isEmpty() && tickets(line, other).isEmpty(), "tickets held with gondolasLoadChunks off");
        } finally {
            CCConfig.GONDOLAS_LOAD_CHUNKS.set(true);
        }
        line.tick(1);
        // A creative sneaking empty-hand click disassembles the first gondola, and its tickets
        // must go with it.
        click(first, Players.join(line.level, GameType.CREATIVE), true, ItemStack.EMPTY);
        assertTrue(!first.isAlive() && tickets(line, first).isEmpty(), "a disassembled gondola kept its tickets");

        // Unstringing the loop at wheel A leaves the second gondola without a line after a tick.
        CableWheelBlockEntity.removeLine(line.level, loop, DrivenLine.WHEEL_A, null);
        line.tick(1);
        assertTrue(!other.isOnLine() && tickets(line, other).isEmpty(), "a gondola off its line kept its tickets");
        // Stringing the same loop again reports success but, as checked below, does not pick up
        // the released gondola.
        assertTrue(CableWheelBlockEntity.link(line.level, loop, 0, null), "rope not strung again");
        line.tick(5);
        assertTrue(!other.isOnLine() && other.getVelocity() == 0, "a new rope took up the released gondola");
    }

    /** Keeps the player on the gondola's deck while it ticks. */
    private static void ride(DrivenLine line, GondolaEntity gondola, ServerPlayer player, int ticks) {
        for (int i = 0; i < ticks; i++) {
            // The deck point (1.5, 1.0, 0.5) in the gondola's own frame is converted to world
            // coordinates each tick, so the player follows the moving cabin.
            Vec3 deck = gondola.toGlobalVector(new Vec3(1.5, 1.0, 0.5), 1.0F);
            player.teleportTo(deck.x, deck.y, deck.z);
            line.tick(1);
        }
    }

    private static Set<Long> tickets(DrivenLine line, GondolaEntity gondola) {
        TicketController.TicketSet set = CableCars.CHUNK_TICKETS.getTickets(line.level).get(gondola.getUUID());
        // A gondola with no entry in the ticket map counts as holding no tickets.
        return set == null ? Set.of() : set.ticking();
    }
}
