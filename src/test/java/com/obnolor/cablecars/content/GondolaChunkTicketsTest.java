/*
 * Checks that a riding gondola's forced chunk tickets, kept under its UUID in
 * CableCars.CHUNK_TICKETS, survive saving and recreating the overworld. A ticket forced under a
 * UUID that belongs to no gondola must be gone after the reload. The reload runs save, createLevel
 * and TicketController.levelLoaded in that order, matching the steps DrivenLine uses for a fresh
 * level.
 */
package com.obnolor.cablecars.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.obnolor.cablecars.CableCars;
import com.obnolor.cablecars.content.gondola.GondolaEntity;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.world.chunk.TicketController;

import org.junit.jupiter.api.Test;

class GondolaChunkTicketsTest {

    @Test
    void ridingGondolaKeepsItsTicketsOverAReloadAndStrayOwnersLoseTheirs() {
        DrivenLine line = new DrivenLine();
        GondolaEntity gondola = line.addGondola();
        line.tick(20);
        assertTrue(gondola.isOnLine() && gondola.getVelocity() != 0, "gondola is not riding");
        FakePlayer stray = new FakePlayer(line.level, new GameProfile(UUID.randomUUID(), "Stray"));
        // Forces chunk (40, 40), ticking, under the stray fake player's UUID, so the reload has an
        // owner that is no gondola to drop.
        CableCars.CHUNK_TICKETS.forceChunk(line.level, stray, 40, 40, true, true);

        TicketController.TicketSet held = CableCars.CHUNK_TICKETS.getTickets(line.level).get(gondola.getUUID());
        // The gondola's ticking tickets must include the chunk it currently stands in, packed with
        // ChunkPos.asLong.
        assertTrue(held != null && held.ticking().contains(ChunkPos.asLong(gondola.blockPosition())), "gondola forces no ticket for its chunk");

        // The data storage is saved first, so the recreated level has the tickets to read back.
        line.level.getDataStorage().save();
        ServerLevel reloaded = line.server.createLevel(Level.OVERWORLD);
        TicketController.levelLoaded(reloaded);
        Map<UUID, TicketController.TicketSet> after = CableCars.CHUNK_TICKETS.getTickets(reloaded);
        // TicketSet equality covers both its ticking and non-ticking chunk sets, so the whole set
        // must come back unchanged.
        assertEquals(held, after.get(gondola.getUUID()));
        assertFalse(after.containsKey(stray.getUUID()), "a ticket of no gondola survived the reload");
    }
}
