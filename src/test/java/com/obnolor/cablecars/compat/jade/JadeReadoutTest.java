/*
 * Runs two game-test scenes and compares Jade's tooltip lines with exact expected lists. towerLine
 * links two wheels through a post and a mid station under a mock player's ownership, sets dwell
 * and fare on the line, and then reads the post and a lone, unlinked wheel through
 * CableCarsJadePluginTest.look. gondolaInSight assembles a gondola in the station with a creative
 * rider aboard and asks Jade three times through lookSouth. The first ray hits a block behind the
 * cabin, the second misses, and the third hits a block placed between the viewer and the cabin.
 * Each result goes into a static field that the tests read after the run.
 */
package com.obnolor.cablecars.compat.jade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mojang.authlib.GameProfile;
import com.obnolor.cablecars.CCConfig;
import com.obnolor.cablecars.compat.medici.Fares;
import com.obnolor.cablecars.content.gondola.GondolaAssembler;
import com.obnolor.cablecars.content.gondola.GondolaEntity;
import com.obnolor.cablecars.content.line.CableLineManager;
import com.obnolor.cablecars.content.line.CableLoop;
import com.obnolor.cablecars.content.wheel.CableWheelBlockEntity;
import com.obnolor.cablecars.registry.CCBlocks;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import snownee.jade.api.JadeRuntime;
import standin.GameTestServer;

/** What Jade reads out for a tower on an owned line with a mid station, a wheel without rope, and a gondola in sight. */
class JadeReadoutTest {
    /**
     * Wheel A, the post, the mid station and wheel B stand in a row 8 blocks apart along x, all at
     * the same height.
     */
    static final BlockPos WHEEL_A = new BlockPos(4, 6, 4), POST = new BlockPos(12, 6, 4);
    static final BlockPos MID = new BlockPos(20, 6, 4), WHEEL_B = new BlockPos(28, 6, 4);
    /**
     * LONE is a wheel kept apart from the line and never linked. BASE sits below the first span,
     * near wheel A.
     */
    static final BlockPos LONE = new BlockPos(4, 6, 20), BASE = new BlockPos(7, 2, 5);

    private static List<String> tower, lone, gondola, missed, blocked;
    /**
     * The mock player's profile name, recorded when the scene is built so the Owner line can be
     * matched.
     */
    private static String owner;
    private static double length;

    @Test
    void towerReadsItsLineAndALoneWheelHasNoRope() throws Exception {
        // A line of length 57.3 with a minimum spacing of 8 expects "Gondolas: 0 of 7", because
        // the cast truncates the quotient.
        assertNull(run("towerLine"));
        // The mid station counts apart from the towers; the line holds one gondola per minimum spacing.
        assertEquals(List.of("Tower 1 of 2", "Rope: 0.0 blocks/s", "Length " + Math.round(length) + ", towers 1, mid stations 1",
                "Gondolas: 0 of " + (int) (length / CCConfig.MIN_GONDOLA_SPACING.get()), "Dwell: 5 s", "Owner: " + owner, "Fare: " + Fares.format(3)), tower);
        // A wheel that has no loop shows only its gauge and a line saying there is no haul rope.
        assertEquals(List.of("Gauge: 3x3", "No haul rope"), lone);
    }

    @Test
    void gondolaInSightIsPickedUnlessABlockIsNearer() throws Exception {
        assertNull(run("gondolaInSight"));
        // Two bases, two planks and the grip; the creative rider aboard.
        assertEquals(List.of("In station: 0.0 blocks/s", "5 blocks, 1 riders", "Fare: " + Fares.format(3)), gondola);
        // The lines must come back the same when Jade's ray hit nothing, so the gondola is still
        // picked within reach.
        assertEquals(gondola, missed, "a gondola in reach wasn't picked when Jade's ray hit nothing");
        // An empty list is what lookSouth returns when pick gives null, so nothing may be picked
        // through the front block.
        assertEquals(List.of(), blocked, "a gondola behind a nearer block was picked");
    }

    private static Throwable run(String scene) throws NoSuchMethodException {
        Method method = JadeReadoutTest.class.getDeclaredMethod(scene, GameTestHelper.class);
        method.setAccessible(true);
        // Both scenes get 100 ticks to succeed.
        return GameTestServer.run(method, 100);
    }

    static void towerLine(GameTestHelper helper) {
        for (BlockPos wheel : List.of(WHEEL_A, WHEEL_B, LONE)) helper.setBlock(wheel, CCBlocks.CABLE_WHEEL.get());
        helper.setBlock(POST, CCBlocks.CABLE_POST.get());
        helper.setBlock(MID, CCBlocks.MID_STATION.get());
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        owner = player.getGameProfile().getName();
        helper.startSequence()
                .thenExecuteAfter(5, () -> {
                    // The loop is built with rope radius 1.5, and the mid station's position is
                    // passed in the extra list so the loop can tell it apart from the post.
                    CableLoop loop = CableLoop.build(List.of(WHEEL_A, POST, MID, WHEEL_B).stream().map(helper::absolutePos).toList(),
                            1.5, List.of(helper.absolutePos(MID))).loop();
                    // Passing the player to link is what produces the Owner line in the readout.
                    helper.assertTrue(CableWheelBlockEntity.link(helper.getLevel(), loop, 0, player), "not linked");
                    length = loop.length();
                    CableLineManager.Line line = CableLineManager.get(helper.getLevel()).getLine(helper.absolutePos(WHEEL_A));
                    // Dwell and fare are set on the line record fetched through wheel A, and the
                    // tower readout shows them as "Dwell: 5 s" and the formatted fare 3.
                    CableLineManager.get(helper.getLevel()).setDwell(line, 5);
                    CableLineManager.get(helper.getLevel()).setFare(line, 3);
                })
                .thenExecuteAfter(2, () -> {
                    // Both readouts are taken in the same tick, two ticks after the link and
                    // settings.
                    tower = CableCarsJadePluginTest.look(helper, POST);
                    lone = CableCarsJadePluginTest.look(helper, LONE);
                })
                .thenSucceed();
    }

    static void gondolaInSight(GameTestHelper helper) {
        helper.setBlock(WHEEL_A, CCBlocks.CABLE_WHEEL.get());
        helper.setBlock(WHEEL_B, CCBlocks.CABLE_WHEEL.get());
        // The rider is a real ServerPlayer rather than a mock, so it can be added to the level and
        // counted aboard.
        ServerPlayer rider = new ServerPlayer(helper.getLevel().getServer(), helper.getLevel(),
                new GameProfile(UUID.randomUUID(), "rider"), ClientInformation.createDefault());
        // This is the reason the fare still shows while the rider count is 1.
        rider.setGameMode(GameType.CREATIVE); // rides free
        GondolaEntity[] cabin = new GondolaEntity[1];
        helper.startSequence()
                .thenExecuteAfter(5, () -> {
                    CableWheelBlockEntity.link(helper.getLevel(), helper.getBlockEntity(WHEEL_A), helper.getBlockEntity(WHEEL_B), 0);
                    List<Block> frame = List.of(CCBlocks.GONDOLA_BASE.get(), Blocks.OAK_PLANKS, Blocks.OAK_PLANKS, CCBlocks.CABLE_GRIP.get());
                    for (int y = 0; y < 4; y++) helper.setBlock(BASE.above(y), frame.get(y));
                    helper.setBlock(BASE.east(), CCBlocks.GONDOLA_BASE.get());
                    cabin[0] = GondolaAssembler.assemble(helper.getLevel(), helper.absolutePos(BASE), null);
                    helper.assertTrue(cabin[0] != null && cabin[0].isInStation(), "no gondola in the station");
                    // The local point (1.5, 1.0, 0.5) is taken as the floor inside the cabin and
                    // turned into level coordinates at full partial tick.
                    Vec3 floor = cabin[0].toGlobalVector(new Vec3(1.5, 1.0, 0.5), 1.0F);
                    helper.getLevel().addNewPlayer(rider);
                    rider.teleportTo(floor.x, floor.y, floor.z);
                    rider.setOnGround(true);
                })
                .thenExecuteAfter(3, () -> {
                    // The fare is set on the line that the cabin itself reports, after the rider
                    // has had three ticks aboard.
                    CableLineManager.get(helper.getLevel()).setFare(cabin[0].getLine(), 3);
                    // The viewer stands north of the cabin looking south at it; Jade's own ray hit a block behind it.
                    AABB box = cabin[0].getBoundingBox();
                    // The centre of the cabin's box, whose x and y the viewer's eye shares in
                    // every look.
                    Vec3 centre = new Vec3((box.minX + box.maxX) / 2, (box.minY + box.maxY) / 2, (box.minZ + box.maxZ) / 2);
                    // The stone goes one block past the cabin's south side, so a ray from the
                    // north crosses the cabin before it reaches that stone.
                    BlockPos behind = BlockPos.containing(centre.x, centre.y, box.maxZ + 1);
                    helper.getLevel().setBlock(behind, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
                    // The eye is two blocks north of the cabin's north side, and the ray is given
                    // as hitting the stone behind.
                    gondola = lookSouth(helper, centre.x, centre.y, box.minZ - 2, behind);
                    // The same view with a missed ray, which must still pick the gondola.
                    missed = lookSouth(helper, centre.x, centre.y, box.minZ - 2, null);
                    // A block between the viewer and the cabin hides it.
                    BlockPos front = BlockPos.containing(centre.x, centre.y, box.minZ - 1);
                    helper.getLevel().setBlock(front, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
                    // The viewer stands one block north of the front stone, with the ray hitting
                    // that stone, so the nearer block must win.
                    blocked = lookSouth(helper, centre.x, centre.y, front.getZ() - 1, front);
                })
                .thenSucceed();
    }

    /** Jade's tooltip for a viewer whose eye is at (x, y, z) looking south, its ray hitting {@code hit}'s north face (null: a miss). */
    private static List<String> lookSouth(GameTestHelper helper, double x, double y, double z, BlockPos hit) {
        Player viewer = helper.makeMockPlayer(GameType.SURVIVAL);
        // The feet are placed so that the eye is at y, and yaw 0 looks south.
        viewer.moveTo(x, y - viewer.getEyeHeight(), z, 0, 0);
        Minecraft mc = Minecraft.getInstance();
        mc.level = helper.getLevel();
        mc.player = viewer;
        try {
            JadeRuntime jade = JadeRuntime.load();
            // With a block, the hit point lies on that block's z plane at the viewer's x and y.
            // Without one, an anonymous HitResult reporting MISS lies straight south at the end of
            // the viewer's block reach.
            HitResult ray = hit != null ? new BlockHitResult(new Vec3(x, y, hit.getZ()), Direction.NORTH, hit, false)
                    : new HitResult(new Vec3(x, y, z + viewer.blockInteractionRange())) {
                        @Override
                        public Type getType() {
                            return Type.MISS;
                        }
                    };
            var accessor = jade.pick(mc.level, viewer, ray);
            // A null accessor means nothing was picked, which the tests read as an empty list.
            if (accessor == null) return List.of();
            jade.request(helper.getLevel(), accessor);
            return jade.tooltip(accessor).stream().map(Component::getString).toList();
        } finally {
            // The client's level and player are cleared even when Jade throws, so the next look
            // starts from a clean client.
            mc.level = null;
            mc.player = null;
        }
    }
}
