/*
 * Checks how decor blocks are placed, supported, rotated and mirrored, and how a door carried by a
 * moving gondola behaves. Both tests use one DrivenLine whose level and ticking they share. The
 * first test places blocks with a fake player clicking the top face of a stone row, so each block
 * lands one above the clicked position, then runs turn on each block's axis or facing. The second
 * test builds and assembles a gondola with a door, then ticks up to 3000 times. It watches the
 * door's SLIDE value inside the contraption until the door is open while the gondola has turned
 * round.
 */
package com.obnolor.cablecars.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.obnolor.cablecars.content.decor.exterior.ExteriorBlocks;
import com.obnolor.cablecars.content.decor.exterior.GondolaDoorBlock;
import com.obnolor.cablecars.content.decor.exterior.GondolaHangerArmBlock;
import com.obnolor.cablecars.content.decor.exterior.GondolaRoofEdgeBlock;
import com.obnolor.cablecars.content.decor.interior.CabinBenchBlock;
import com.obnolor.cablecars.content.decor.interior.CabinFloorMatBlock;
import com.obnolor.cablecars.content.decor.interior.CabinHandStrapBlock;
import com.obnolor.cablecars.content.decor.interior.CabinLightPanelBlock;
import com.obnolor.cablecars.content.decor.interior.InteriorBlocks;
import com.obnolor.cablecars.content.decor.station.StationBlocks;
import com.obnolor.cablecars.content.decor.station.StationLampBlock;
import com.obnolor.cablecars.content.decor.station.StationRoofBlock;
import com.obnolor.cablecars.content.decor.station.StationTyreConveyorBlock;
import com.obnolor.cablecars.content.gondola.GondolaAssembler;
import com.obnolor.cablecars.content.gondola.GondolaEntity;
import com.obnolor.cablecars.registry.CCBlocks;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Direction.Axis;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.StairsShape;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;

import org.junit.jupiter.api.Test;

/** Issue 4's decor rules the decor game tests leave open: placement, support, turning, the carried door. */
class DecorRulesTest {
    /**
     * JUnit creates a new instance per test, so each test gets its own line and level.
     */
    private final DrivenLine line = new DrivenLine();

    @Test
    void blocksPlaceRestAndTurnByTheirRules() {
        FakePlayer player = new FakePlayer(line.level, new GameProfile(UUID.randomUUID(), "Decorator"));
        BlockPos floor = new BlockPos(0, 64, 0);
        // A stone row at x 0 to 11, y 64, to click on; placed blocks go at y 65.
        for (int x = 0; x < 12; x++) line.set(floor.east(x), Blocks.STONE.defaultBlockState());

        // a tile put at a row's open end is a corner at once; one of another facing doesn't count
        player.setYRot(Direction.SOUTH.toYRot());
        click(player, floor.east(2), ExteriorBlocks.ROOF_EDGE);
        // The tile at x 1 joins the south-facing tile at x 2 at the row's open end, so it must be
        // OUTER_LEFT as soon as it is placed.
        click(player, floor.east(1), ExteriorBlocks.ROOF_EDGE);
        BlockState corner = at(floor.east(1).above());
        assertEquals(StairsShape.OUTER_LEFT, corner.getValue(GondolaRoofEdgeBlock.SHAPE), "no corner at the row's end");
        player.setYRot(Direction.NORTH.toYRot());
        // A north-facing tile at x 0 beside the corner must leave the corner's state unchanged.
        click(player, floor, ExteriorBlocks.ROOF_EDGE);
        assertEquals(corner, at(floor.east(1).above()), "another facing closed the corner");
        // Mirroring left-right twice must give back the same state.
        assertEquals(corner, corner.mirror(Mirror.LEFT_RIGHT).mirror(Mirror.LEFT_RIGHT), "mirrored twice, the corner changed");

        // the look picks a lamp's way when both hold; a lamp that can't hang stands, and needs its floor
        line.set(floor.east(6).above(2), Blocks.STONE.defaultBlockState());
        // A negative pitch looks up, so where hanging and standing are both possible, the lamp
        // should hang.
        player.setXRot(-60);
        click(player, floor.east(6), StationBlocks.LAMP);
        click(player, floor.east(7), StationBlocks.LAMP);
        assertEquals(true, at(floor.east(6).above()).getValue(StationLampBlock.HANGING), "looking up placed a standing lamp");
        BlockState standing = at(floor.east(7).above());
        assertTrue(standing.is(StationBlocks.LAMP.get()) && !standing.getValue(StationLampBlock.HANGING), "a bare floor got " + standing);
        // Removing the floor under the standing lamp must break it.
        line.set(floor.east(7), Blocks.AIR.defaultBlockState());
        assertTrue(at(floor.east(7).above()).isAir(), "a standing lamp stayed without its floor");

        // a platform edge placed 2 blocks east of a resting door facing east wakes it
        BlockPos door = floor.east(8).above(2);
        line.set(door.below(), Blocks.STONE.defaultBlockState());
        door(door, Direction.EAST);
        // The door settles over these ticks before the edge is placed, and the ticks after give it
        // time to step open.
        line.tick(12);
        click(player, floor.east(10), StationBlocks.PLATFORM_EDGE);
        line.tick(12);
        assertEquals(GondolaDoorBlock.OPEN, at(door).getValue(GondolaDoorBlock.SLIDE), "the door stayed shut");

        // Each axis block should swap X and Z on a quarter turn and keep its axis on a half turn;
        // the floor mat is tested starting from Z.
        turn(ExteriorBlocks.HANGER_ARM.get(), GondolaHangerArmBlock.AXIS, Axis.X, Axis.Z, Axis.X);
        turn(StationBlocks.ROOF.get(), StationRoofBlock.AXIS, Axis.X, Axis.Z, Axis.X);
        turn(StationBlocks.TYRE_CONVEYOR.get(), StationTyreConveyorBlock.AXIS, Axis.X, Axis.Z, Axis.X);
        turn(InteriorBlocks.CABIN_FLOOR_MAT.get(), CabinFloorMatBlock.AXIS, Axis.Z, Axis.X, Axis.Z);
        turn(InteriorBlocks.CABIN_HAND_STRAP.get(), CabinHandStrapBlock.AXIS, Axis.X, Axis.Z, Axis.X);
        // Facing blocks: WEST turns to NORTH on a quarter turn and to EAST on a half turn, and
        // turn also checks that mirroring gives EAST.
        turn(InteriorBlocks.CABIN_BENCH.get(), CabinBenchBlock.FACING, Direction.WEST, Direction.NORTH, Direction.EAST);
        turn(InteriorBlocks.CABIN_LIGHT_PANEL.get(), CabinLightPanelBlock.FACING, Direction.WEST, Direction.NORTH, Direction.EAST);
    }

    @Test
    void aCarriedDoorStepsAndTurnsWithTheGondola() {
        // a 2 by 2 floor, its door facing south from the back row: turned round a wheel, it sees the
        // platforms 2 blocks north
        for (int x : new int[] {6, 7, 8, 9, 27, 28, 29, 30})
            for (int z : new int[] {0, 8}) line.set(new BlockPos(x, 66, z), StationBlocks.PLATFORM_EDGE.get().defaultBlockState());
        BlockPos base = DrivenLine.BASE;
        for (BlockPos floor : new BlockPos[] {base, base.east(), base.south(), base.south().east()})
            line.set(floor, CCBlocks.GONDOLA_BASE.get().defaultBlockState());
        for (int y = 1; y <= 2; y++) line.set(base.above(y), Blocks.OAK_PLANKS.defaultBlockState());
        // Planks at heights 1 and 2 over the first base, with the grip at height 3.
        line.set(base.above(3), CCBlocks.CABLE_GRIP.get().defaultBlockState());
        // The door's lower half stands over the south-east floor cell and faces south.
        door(base.south().east().above(), Direction.SOUTH);
        // A null gondola here would fail the assertion below before the loop runs.
        GondolaEntity gondola = GondolaAssembler.assemble(line.level, base, null);
        assertTrue(gondola != null, "gondola did not assemble");

        // The door's lower half in the contraption's local coordinates; its upper half is one
        // above.
        BlockPos lower = new BlockPos(1, 1, 1);
        int slide = 0, lastStep = 0;
        for (int tick = 1; tick <= 3000; tick++) {
            line.tick(1);
            int now = slide(gondola, lower);
            // Both halves must show the same slide value on every tick.
            assertEquals(now, slide(gondola, lower.above()), "the upper half left the lower one at tick " + tick);
            if (now != slide) {
                // Each change moves one step and comes at least STEP_TICKS after the previous one;
                // since lastStep starts at 0, the first step can't come before tick STEP_TICKS.
                assertTrue(Math.abs(now - slide) == 1 && tick - lastStep >= GondolaDoorBlock.STEP_TICKS,
                        "the door went " + slide + " to " + now + " " + (tick - lastStep) + " ticks after its last step");
                slide = now;
                lastStep = tick;
            }
            // Stops once the door is open while the view yaw is beyond 170 degrees, so the gondola
            // has turned about a half turn.
            if (slide == GondolaDoorBlock.OPEN && Math.abs(gondola.getViewYaw(1)) > 170)
                return;
        }
        // Reached only if 3000 ticks pass without that condition.
        throw new AssertionError("the turned gondola's door never opened at a platform");
    }

    private void door(BlockPos lower, Direction facing) {
        BlockState door = ExteriorBlocks.DOOR.get().defaultBlockState().setValue(GondolaDoorBlock.FACING, facing);
        line.set(lower, door);
        line.set(lower.above(), door.setValue(GondolaDoorBlock.HALF, DoubleBlockHalf.UPPER));
    }

    private BlockState at(BlockPos pos) {
        return line.level.getBlockState(pos);
    }

    private static int slide(GondolaEntity gondola, BlockPos local) {
        // Reads the state held in the contraption's block map, not in the world.
        return gondola.getContraption().getBlocks().get(local).state().getValue(GondolaDoorBlock.SLIDE);
    }

    /** Places the item on the top face of the block at {@code pos}. */
    private static void click(FakePlayer player, BlockPos pos, ItemLike item) {
        ItemStack held = new ItemStack(item);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        // The hit point is the center of the top face, so the placed block goes above pos.
        player.gameMode.useItemOn(player, player.serverLevel(), held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false));
    }

    /** A quarter turn swaps a lying axis and turns a facing, a half turn keeps an axis; a facing also mirrors. */
    private static <T extends Comparable<T>> void turn(Block block, Property<T> property, T from, T quarter, T half) {
        BlockState start = block.defaultBlockState().setValue(property, from);
        assertEquals(quarter, start.rotate(Rotation.CLOCKWISE_90).getValue(property), start + " after a quarter turn");
        assertEquals(half, start.rotate(Rotation.CLOCKWISE_180).getValue(property), start + " after a half turn");
        // Only directional properties are mirrored: front-to-back turns WEST into EAST, the same
        // result as a half turn.
        if (from instanceof Direction)
            assertEquals(half, start.mirror(Mirror.FRONT_BACK).getValue(property), start + " mirrored");
    }
}
