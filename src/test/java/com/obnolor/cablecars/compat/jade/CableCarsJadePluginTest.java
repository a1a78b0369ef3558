/*
 * Checks what Jade reads out for a driven bullwheel and for an open gondola door. Each test runs a
 * scene method through GameTestServer, and the scene builds blocks on a tick schedule. In its last
 * step the scene calls look, which places a mock player two blocks north of the target, points the
 * client at the test level and asks Jade for the tooltip lines. The lines and the line record go
 * into static fields that the tests read after the run returns. look is also used by
 * JadeReadoutTest.
 */
package com.obnolor.cablecars.compat.jade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnolor.cablecars.content.decor.exterior.ExteriorBlocks;
import com.obnolor.cablecars.content.decor.exterior.GondolaDoorBlock;
import com.obnolor.cablecars.content.decor.station.StationBlocks;
import com.obnolor.cablecars.content.gondola.GondolaAssembler;
import com.obnolor.cablecars.content.line.CableLineManager;
import com.obnolor.cablecars.content.wheel.CableWheelBlockEntity;
import com.obnolor.cablecars.registry.CCBlocks;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlock;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import snownee.jade.api.Accessor;
import snownee.jade.api.JadeRuntime;
import standin.GameTestServer;
import standin.Loader;

class CableCarsJadePluginTest {
    static final BlockPos WHEEL_A = new BlockPos(4, 6, 4);
    static final BlockPos WHEEL_B = new BlockPos(28, 6, 4);
    /**
     * The motor sits directly below wheel A facing up, so wheel A is the driven wheel whose
     * readout is checked.
     */
    static final BlockPos MOTOR = new BlockPos(4, 5, 4);
    /**
     * The cabin's base lies under the span between the wheels at x 16, one block south of their
     * row.
     */
    static final BlockPos BASE = new BlockPos(16, 2, 5);
    static final BlockPos DOOR = new BlockPos(10, 1, 10);

    private static List<String> lines;
    private static CableLineManager.Line line;

    @BeforeAll
    static void load() {
        Loader.start();
    }

    @Test
    void drivenWheelShowsRopeSpeedLengthAndGondolas() throws Exception {
        // 200 ticks leave room for the linking, the assembly and the 20-tick wait before the
        // readout.
        assertNull(run("drivenLine", 200));
        assertTrue(line.speed() != 0 && line.gondolaCount() == 1, "line not driven or gondola missing");
        // The speed is scaled by 20 ticks per second and printed with one decimal in the root
        // locale, so a speed of -0.4 reads as 8.0.
        String speed = String.format(Locale.ROOT, "%.1f", Math.abs(line.speed()) * 20);
        assertTrue(lines.contains("Rope: " + speed + " blocks/s at 16 RPM"), lines.toString());
        // The length is rounded to whole blocks, and a line of two wheels alone has no towers and
        // no mid stations.
        assertTrue(lines.contains("Length " + Math.round(line.loop().length()) + ", towers 0, mid stations 0"), lines.toString());
        // Only the prefixes are checked here, because the capacity and the stress figures depend
        // on values computed elsewhere.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("Gondolas: 1 of ")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("Stress: ")), lines.toString());
    }

    @Test
    void openDoorReadsOpen() throws Exception {
        assertNull(run("openDoor", 100));
        // The first tooltip line for the door is its open state.
        assertEquals("Open", lines.getFirst());
    }

    /** Runs a scene in a fresh level of the game-test server; returns why it failed, or null. */
    private static Throwable run(String scene, int timeoutTicks) throws NoSuchMethodException {
        // Scenes are looked up by name so that both tests share one runner.
        Method method = CableCarsJadePluginTest.class.getDeclaredMethod(scene, GameTestHelper.class);
        method.setAccessible(true);
        return GameTestServer.run(method, timeoutTicks);
    }

    static void drivenLine(GameTestHelper helper) {
        helper.setBlock(WHEEL_A, CCBlocks.CABLE_WHEEL.get());
        helper.setBlock(WHEEL_B, CCBlocks.CABLE_WHEEL.get());
        helper.setBlock(MOTOR, AllBlocks.CREATIVE_MOTOR.getDefaultState().setValue(CreativeMotorBlock.FACING, Direction.UP));
        helper.startSequence()
                .thenExecuteAfter(5, () -> CableWheelBlockEntity.link(helper.getLevel(),
                        helper.getBlockEntity(WHEEL_A), helper.getBlockEntity(WHEEL_B), 0))
                .thenExecuteAfter(5, () -> {
                    helper.setBlock(BASE, CCBlocks.GONDOLA_BASE.get());
                    helper.setBlock(BASE.east(), CCBlocks.GONDOLA_BASE.get());
                    helper.setBlock(BASE.above(), Blocks.OAK_PLANKS);
                    helper.setBlock(BASE.above(2), Blocks.OAK_PLANKS);
                    // The grip on top of the planks is what lets the cabin clamp onto the rope.
                    helper.setBlock(BASE.above(3), CCBlocks.CABLE_GRIP.get());
                    GondolaAssembler.assemble(helper.getLevel(), helper.absolutePos(BASE), null);
                })
                .thenExecuteAfter(20, () -> {
                    // The line record is fetched by wheel A's absolute position, 20 ticks after
                    // the gondola was assembled.
                    line = CableLineManager.get(helper.getLevel()).getLine(helper.absolutePos(WHEEL_A));
                    lines = look(helper, WHEEL_A);
                })
                .thenSucceed();
    }

    static void openDoor(GameTestHelper helper) {
        helper.setBlock(DOOR.north(), StationBlocks.PLATFORM_EDGE.get());
        helper.setBlock(DOOR.above(), ExteriorBlocks.DOOR.get());
        // The door must already read as open through its SLIDE property before Jade looks, so the
        // test checks the readout rather than the opening.
        helper.startSequence()
                .thenExecuteAfter(20, () -> helper.assertBlockProperty(DOOR.above(), GondolaDoorBlock.SLIDE, GondolaDoorBlock.OPEN))
                .thenExecute(() -> lines = look(helper, DOOR.above()))
                .thenSucceed();
    }

    /** The player stands two blocks north of {@code target}, looking at it; Jade reads it on the client from the server's data. */
    static List<String> look(GameTestHelper helper, BlockPos target) {
        BlockPos pos = helper.absolutePos(target);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // The feet are placed so that the eye sits at the block's centre height, 2 blocks north of
        // its centre at z - 1.5. Yaw 0 faces south, toward the block.
        player.moveTo(pos.getX() + 0.5, pos.getY() + 0.5 - player.getEyeHeight(), pos.getZ() - 1.5, 0, 0);
        Minecraft mc = Minecraft.getInstance();
        // Jade reads the client's level and player, so both are pointed at the test level here and
        // cleared in the finally block for the next look.
        mc.level = helper.getLevel();
        mc.player = player;
        try {
            JadeRuntime jade = JadeRuntime.load();
            // The hit is built by hand at the centre of the block's north face, so no ray is
            // traced.
            Accessor<?> accessor = jade.pick(mc.level, player, new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ()), Direction.NORTH, pos, false));
            // Fetches the server-side data for the accessor before the tooltip is built from it.
            jade.request(helper.getLevel(), accessor);
            return jade.tooltip(accessor).stream().map(Component::getString).toList();
        } finally {
            mc.level = null;
            mc.player = null;
        }
    }
}
