/*
 * Game tests that place the exterior blocks as a player would, then read back the states their
 * neighbour logic settles on: door halves and facing, pane joins, roof edge corner shapes, hanger
 * arm axis and reach, number plate counting, and the sliding door against platform edges. The ride
 * and disassembly tests first lay a rope line with buildLine and call link a few ticks later. They
 * then build a cabin under the rope, usually through buildCabin, which settles every block and
 * returns the states the gondola must carry. GondolaAssembler lifts the cabin into a gondola,
 * which gondola() finds again at each later step. The tests then check the contraption's block
 * map, its motion on the rope, or that a sneaking interaction puts every block back.
 */
package com.obnolor.cablecars.content.decor.exterior;

import com.obnolor.cablecars.content.decor.exterior.ExteriorBlocks.Livery;
import com.obnolor.cablecars.content.decor.station.StationBlocks;
import com.obnolor.cablecars.content.gondola.CableGripBlock;
import com.obnolor.cablecars.content.gondola.GondolaAssembler;
import com.obnolor.cablecars.content.gondola.GondolaEntity;
import com.obnolor.cablecars.content.wheel.CableWheelBlockEntity;
import com.obnolor.cablecars.registry.CCBlocks;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.block.state.properties.StairsShape;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The exterior set as the player touches it: the door follows its own stack, the panel knows its
 * panes, the sign counts up and back down, and the edge tiles round the roof off. A lift built
 * from these blocks rides, carries all of them as one contraption, and returns them untouched.
 */
@GameTestHolder("cablecars")
@PrefixGameTestTemplate(false)
public class ExteriorGameTests {

    /**
     * Structure every test runs in; with prefixing turned off by the class annotation, this name
     * is looked up as it stands rather than with the class name in front of it.
     */
    private static final String TEMPLATE = "empty_line";
    /**
     * The two cable wheels sit 24 blocks apart along x at the same height and z, so the linked
     * rope runs east to west over the cabins built around x 15 to 17 between them.
     */
    private static final BlockPos WHEEL_A = new BlockPos(4, 6, 4);
    private static final BlockPos WHEEL_B = new BlockPos(28, 6, 4);
    /**
     * A creative motor directly under wheel A, turned up into it. The disassembly tests destroy it
     * right after linking and before building, then expect every block back at the position it was
     * built at.
     */
    private static final BlockPos MOTOR = new BlockPos(4, 5, 4);
    /**
     * Assembly anchor for buildCabin cabins: the middle of the north row of the 3 by 2 base at x
     * 15 to 17, z 5 to 6, with the grip five blocks above it at (16, 5, 5).
     */
    private static final BlockPos BASE = new BlockPos(16, 0, 5);

    /**
     * Places door blocks by hand and checks that each block's half follows what lies below it.
     * Each expected facing is the opposite of the direction the player looked, so looking north
     * gives a door facing south.
     */
    @GameTest(template = TEMPLATE)
    public static void doorHalvesFollowTheStack(GameTestHelper helper) {
        Player player = player(helper);
        BlockPos lower = new BlockPos(2, 1, 2);

        // three door blocks stacked bottom up
        place(helper, player, ExteriorBlocks.DOOR, lower, Direction.NORTH);
        // The first block, placed while looking north, is expected to face south; this one, placed
        // with the same look, is expected to become its upper half.
        place(helper, player, ExteriorBlocks.DOOR, lower.above(), Direction.NORTH);
        // The third block was placed looking south, so it faces north, and is still expected to be
        // an upper half where it rests on the middle block.
        place(helper, player, ExteriorBlocks.DOOR, lower.above(2), Direction.SOUTH);
        assertDoor(helper, lower, Direction.SOUTH, DoubleBlockHalf.LOWER);
        assertDoor(helper, lower.above(), Direction.SOUTH, DoubleBlockHalf.UPPER);
        assertDoor(helper, lower.above(2), Direction.NORTH, DoubleBlockHalf.UPPER);

        // a door block on a door of another facing starts a new door
        BlockPos side = new BlockPos(4, 1, 2);
        // Looking east gives a door facing west; the block put on top of it faces south, differs
        // in facing, and so is expected to be a lower half of its own.
        place(helper, player, ExteriorBlocks.DOOR, side, Direction.EAST);
        place(helper, player, ExteriorBlocks.DOOR, side.above(), Direction.NORTH);
        assertDoor(helper, side.above(), Direction.SOUTH, DoubleBlockHalf.LOWER);

        // removing the lower half turns the block above it into a lower half
        helper.destroyBlock(lower);
        // With the bottom block gone, the middle block rests on air and must become the lower
        // half, while the north-facing top block keeps its upper half.
        assertDoor(helper, lower.above(), Direction.SOUTH, DoubleBlockHalf.LOWER);
        assertDoor(helper, lower.above(2), Direction.NORTH, DoubleBlockHalf.UPPER);
        helper.succeed();
    }

    /**
     * Checks pane joins through the four IronBarsBlock side properties. Panel panes of different
     * liveries, the window pane, a full panel and the door must all count as something to join.
     */
    @GameTest(template = TEMPLATE)
    public static void panesJoinLikeGlassPanes(GameTestHelper helper) {
        Player player = player(helper);
        BlockPos row = new BlockPos(2, 1, 2);

        // a row of panes with a corner at its end
        place(helper, player, ExteriorBlocks.PANEL_PANES.get(Livery.RED).get(), row, Direction.NORTH);
        place(helper, player, ExteriorBlocks.WINDOW_PANE.get(), row.east(), Direction.NORTH);
        place(helper, player, ExteriorBlocks.PANEL_PANES.get(Livery.BLUE).get(), row.east(2),
                Direction.NORTH);
        place(helper, player, ExteriorBlocks.PANEL_PANES.get(Livery.BLUE).get(),
                row.east(2).south(), Direction.NORTH);
        // Expected sides, in the order north, east, south, west: the red pane at the west end
        // joins only east, the window pane joins both ways, the blue pane at the end of the row
        // turns the corner to south and west, and the pane south of it joins back north.
        assertPane(helper, row, false, true, false, false);
        assertPane(helper, row.east(), false, true, false, true);
        assertPane(helper, row.east(2), false, false, true, true);
        assertPane(helper, row.east(2).south(), true, false, false, false);

        // a full panel is joined too
        BlockPos panel = new BlockPos(8, 1, 2);
        // The panel is set directly, not placed, so the pane placed west of it must detect the
        // panel at its own placement.
        helper.setBlock(panel, panel(Livery.WHITE));
        place(helper, player, ExteriorBlocks.WINDOW_PANE.get(), panel.west(), Direction.NORTH);
        assertPane(helper, panel.west(), false, true, false, false);

        // and so is the door, even once it has slid open
        BlockPos door = new BlockPos(12, 1, 2);
        // Only the lower half of the door is set; the test asks nothing of an upper half.
        helper.setBlock(door, ExteriorBlocks.DOOR.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
        place(helper, player, ExteriorBlocks.PANEL_PANES.get(Livery.RED).get(), door.west(), Direction.NORTH);
        // Sliding the door fully open changes its state in place; setting it notifies the
        // neighbouring pane, which must still keep its east side joined.
        helper.setBlock(door, helper.getBlockState(door).setValue(GondolaDoorBlock.SLIDE, GondolaDoorBlock.OPEN));
        assertPane(helper, door.west(), false, true, false, false);
        helper.succeed();
    }

    /**
     * Builds a 3 by 2 cabin with walls of panel panes and window panes and lets them join. It then
     * assembles and disassembles the cabin and compares every position with the settled state
     * recorded before assembly.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void paneCabinComesBackIntact(GameTestHelper helper) {
        // a cabin of panes assembles and is put back unchanged on disassembly
        buildLine(helper);
        // A separate mock player with no position set, used only to sneak-interact with the
        // gondola.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        Map<BlockPos, BlockState> cabin = new LinkedHashMap<>();

        helper.startSequence()
                .thenExecuteAfter(5, () -> {
                    // The wheels are linked five ticks after the line is built, and the motor is
                    // destroyed right away; the final check compares each block with the position
                    // it was built at.
                    link(helper);
                    helper.destroyBlock(MOTOR);
                })
                .thenExecuteAfter(5, () -> {
                    // Layers from y 0 up: gondola base, yellow panel panes, window panes, and roof
                    // edges facing north on the z 5 row and south on the z 6 row; the arm and grip
                    // then stand over the north row's middle. That makes 26 entries, the block
                    // count the gondola must carry.
                    for (int x = 15; x <= 17; x++) {
                        for (int z = 5; z <= 6; z++) {
                            cabin.put(new BlockPos(x, 0, z), CCBlocks.GONDOLA_BASE.get().defaultBlockState());
                            cabin.put(new BlockPos(x, 1, z), ExteriorBlocks.PANEL_PANES.get(Livery.YELLOW).get().defaultBlockState());
                            cabin.put(new BlockPos(x, 2, z), ExteriorBlocks.WINDOW_PANE.get().defaultBlockState());
                            cabin.put(new BlockPos(x, 3, z), edge(z == 5 ? Direction.NORTH : Direction.SOUTH));
                        }
                    }
                    cabin.put(new BlockPos(16, 4, 5), ExteriorBlocks.HANGER_ARM.get().defaultBlockState());
                    cabin.put(new BlockPos(16, 5, 5), CCBlocks.CABLE_GRIP.get().defaultBlockState());
                    // Blocks are set in map order; the LinkedHashMap keeps that same order for the
                    // settle pass that follows.
                    cabin.forEach(helper::setBlock);

                    // Recomputes each block from its neighbours, stores it, and records what the
                    // world now holds, so the map becomes the expected joined states rather than
                    // the defaults.
                    cabin.replaceAll((pos, state) -> {
                        helper.setBlock(pos, Block.updateFromNeighbourShapes(helper.getBlockState(pos), helper.getLevel(), helper.absolutePos(pos)));
                        return helper.getBlockState(pos);
                    });

                    // the panes have joined their neighbours
                    assertPane(helper, new BlockPos(16, 1, 5), false, true, true, true);
                    assertPane(helper, new BlockPos(15, 2, 6), true, true, false, false);

                    // Assembled from (15, 0, 5), the west end of the base, rather than from BASE.
                    // assertTrue throws on failure, so the size check below only runs when there
                    // is a gondola.
                    GondolaEntity gondola = GondolaAssembler.assemble(helper.getLevel(), helper.absolutePos(BASE.west()), null);
                    helper.assertTrue(gondola != null, "pane cabin did not assemble");
                    helper.assertTrue(gondola.getContraption().getBlocks().size() == cabin.size(),
                            "gondola carries " + gondola.getContraption().getBlocks().size() + " blocks, the cabin has " + cabin.size());
                })
                .thenExecuteAfter(2, () -> {
                    // Sneaking and interacting with the gondola is expected to disassemble it.
                    // Afterwards no gondola may remain in the test bounds, and each position must
                    // equal its recorded state exactly, properties included.
                    player.setShiftKeyDown(true);
                    gondola(helper).handlePlayerInteraction(player, BlockPos.ZERO, Direction.UP, InteractionHand.MAIN_HAND);

                    helper.assertTrue(gondolas(helper).isEmpty(), "gondola did not disassemble");
                    cabin.forEach((pos, state) -> helper.assertTrue(helper.getBlockState(pos).equals(state),
                            "at " + pos + " expected " + state + " but found " + helper.getBlockState(pos)));
                })
                .thenSucceed();
    }

    /**
     * Drives a stationary door standing on a gondola base with a platform edge placed and moved in
     * front of it. The test reads the SLIDE property over time and the collision shapes of both
     * halves.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void doorOpensAtAPlatformEdge(GameTestHelper helper) {
        // a door on a gondola base slides open while a platform edge is close in front of it
        BlockPos lower = new BlockPos(3, 2, 5);
        BlockPos upper = lower.above();
        // The edge goes one block north of the base, directly in front of and below the
        // north-facing door's lower half.
        BlockPos edge = lower.below().north();
        BlockState door = ExteriorBlocks.DOOR.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH);
        // Both halves are set directly, the upper one by changing HALF on the same state, so no
        // placement logic is involved.
        helper.setBlock(lower.below(), CCBlocks.GONDOLA_BASE.get());
        helper.setBlock(lower, door);
        helper.setBlock(upper, door.setValue(GondolaDoorBlock.HALF, DoubleBlockHalf.UPPER));

        helper.startSequence()
                .thenExecuteAfter(12, () -> {
                    // nothing there, nothing opens
                    assertSlide(helper, lower, 0);
                    // The edge is placed after twelve ticks with the door still shut. Four ticks
                    // later SLIDE must lie strictly between closed and OPEN, and eight ticks after
                    // that both halves must read OPEN.
                    helper.setBlock(edge, StationBlocks.PLATFORM_EDGE.get());
                })
                .thenExecuteAfter(4, () -> {
                    // it slides, it does not jump
                    int slide = helper.getBlockState(lower).getValue(GondolaDoorBlock.SLIDE);
                    // 0 is closed and GondolaDoorBlock.OPEN is fully open, so any value strictly
                    // between them shows the door passing through intermediate steps.
                    helper.assertTrue(slide > 0 && slide < GondolaDoorBlock.OPEN, "door did not slide gradually: " + slide);
                })
                .thenExecuteAfter(8, () -> {
                    assertSlide(helper, lower, GondolaDoorBlock.OPEN);
                    assertSlide(helper, upper, GondolaDoorBlock.OPEN);

                    // the open doorway leaves only a low sill below and the track above
                    double sill = collision(helper, lower).max(Direction.Axis.Y);
                    double track = collision(helper, upper).min(Direction.Axis.Y);
                    helper.assertTrue(sill <= 0.0625 && track >= 0.875,
                            "doorway not clear: " + sill + " / " + track);

                    // a platform one block further out keeps it open
                    helper.setBlock(edge, Blocks.AIR);
                    // With the edge two blocks in front of the door, it must stay open after
                    // twelve ticks. With the edge three blocks in front, in the next step, both
                    // halves must close within twelve ticks and the lower one must block again at
                    // full height 1.
                    helper.setBlock(edge.north(), StationBlocks.PLATFORM_EDGE.get());
                })
                .thenExecuteAfter(12, () -> {
                    assertSlide(helper, lower, GondolaDoorBlock.OPEN);

                    helper.setBlock(edge.north(), Blocks.AIR);
                    helper.setBlock(edge.north(2), StationBlocks.PLATFORM_EDGE.get());
                })
                .thenExecuteAfter(12, () -> {
                    assertSlide(helper, lower, 0);
                    assertSlide(helper, upper, 0);
                    // closed, the door blocks the way again
                    helper.assertTrue(collision(helper, lower).max(Direction.Axis.Y) == 1,
                            "closed door lets players through");
                })
                .thenSucceed();
    }

    /**
     * Puts a door on a small cab under the moving rope and watches the door's state inside the
     * contraption's block map as the gondola runs past platform rows. Each expected value is
     * waited for, within 400 ticks overall.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 400)
    public static void doorOpensWhilePassingPlatforms(GameTestHelper helper) {
        // a door carried on a moving gondola opens at the platforms it passes
        buildLine(helper);
        BlockPos base = new BlockPos(16, 2, 5);
        BlockPos lower = base.east().above();
        // Key of the door in the contraption's block map: its offset from the assembly anchor
        // base, here (1, 1, 0); local.above() addresses the upper half the same way.
        BlockPos local = lower.subtract(base);
        // one platform at the start and two stations along the line
        List<BlockPos> platforms = new ArrayList<>(List.of(lower.below().north()));
        // (17, 2, 4) sits directly in front of and below the door at the start. The two rows of
        // five, at x 6 to 10 and x 22 to 26, lie at the same z and height along the rope.
        for (int x = 6; x <= 10; x++) platforms.add(new BlockPos(x, 2, 4));
        for (int x = 22; x <= 26; x++) platforms.add(new BlockPos(x, 2, 4));

        helper.startSequence()
                .thenExecuteAfter(5, () -> link(helper))
                .thenExecuteAfter(1, () -> {
                    // The platforms go in first and the door is set in the same tick; twelve ticks
                    // later the door is expected fully open from the starting platform.
                    platforms.forEach(pos -> helper.setBlock(pos, StationBlocks.PLATFORM_EDGE.get()));

                    // a cab with a door in its side
                    helper.setBlock(base, CCBlocks.GONDOLA_BASE.get());
                    // Two bases side by side, with planks and the grip stacked over the west one,
                    // so the grip sits at y 5 as in the other cabins; the door stands on the east
                    // base.
                    helper.setBlock(base.east(), CCBlocks.GONDOLA_BASE.get());
                    helper.setBlock(base.above(), Blocks.OAK_PLANKS);
                    helper.setBlock(base.above(2), Blocks.OAK_PLANKS);
                    helper.setBlock(base.above(3), CCBlocks.CABLE_GRIP.get());
                    BlockState door = ExteriorBlocks.DOOR.get().defaultBlockState()
                            .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH);
                    helper.setBlock(lower, door);
                    helper.setBlock(lower.above(), door.setValue(GondolaDoorBlock.HALF, DoubleBlockHalf.UPPER));
                })
                .thenExecuteAfter(12, () -> {
                    // open at the starting platform before assembly
                    assertSlide(helper, lower, GondolaDoorBlock.OPEN);
                    // Assembly happens only after the door has opened, so the open state is what
                    // the contraption captures, and it must still hold right after assembly.
                    helper.assertTrue(GondolaAssembler.assemble(helper.getLevel(), helper.absolutePos(base), null) != null,
                            "gondola did not assemble");
                    // and still open once carried
                    helper.assertTrue(carriedSlide(helper, local) == GondolaDoorBlock.OPEN, "door shut on departure");
                })
                // closes on leaving, opens at the next station
                .thenWaitUntil(() -> assertCarriedSlide(helper, local, 0))
                .thenWaitUntil(() -> assertCarriedSlide(helper, local, GondolaDoorBlock.OPEN))
                // and closes again after it
                .thenWaitUntil(() -> assertCarriedSlide(helper, local, 0))
                // the upper half follows the lower one
                .thenExecute(() -> helper.assertTrue(carriedSlide(helper, local.above()) == 0,
                        "upper half did not follow"))
                .thenSucceed();
    }

    /**
     * Places eight roof edge tiles in a ring around one roof slab and checks the corner shapes
     * they take from each other. It then checks how a corner reacts to removal, re-placement,
     * rotation and mirroring.
     */
    @GameTest(template = TEMPLATE)
    public static void roofEdgesRoundTheCorners(GameTestHelper helper) {
        Player player = player(helper);

        // a ring of edge tiles around a single roof slab
        Map<BlockPos, Direction> ring = new LinkedHashMap<>();
        // Each value is the side of the ring the tile lies on and the facing the tile must get.
        // Each corner is keyed to the side running clockwise from it, so (1, 2, 1) counts as north
        // and (3, 2, 1) as east.
        ring.put(new BlockPos(1, 2, 1), Direction.NORTH);
        ring.put(new BlockPos(2, 2, 1), Direction.NORTH);
        ring.put(new BlockPos(3, 2, 1), Direction.EAST);
        ring.put(new BlockPos(3, 2, 2), Direction.EAST);
        ring.put(new BlockPos(3, 2, 3), Direction.SOUTH);
        ring.put(new BlockPos(2, 2, 3), Direction.SOUTH);
        ring.put(new BlockPos(1, 2, 3), Direction.WEST);
        ring.put(new BlockPos(1, 2, 2), Direction.WEST);
        // Each tile is placed looking toward the inside of the ring and is expected to face
        // outward, the opposite of the look, as the door does.
        ring.forEach((pos, facing) -> place(helper, player, ExteriorBlocks.ROOF_EDGE, pos, facing.getOpposite()));
        // the roof slab in the middle
        place(helper, player, ExteriorBlocks.ROOF, new BlockPos(2, 2, 2), Direction.NORTH);

        // Each of the four corners is expected as OUTER_LEFT and each middle tile as STRAIGHT.
        assertEdge(helper, new BlockPos(1, 2, 1), Direction.NORTH, StairsShape.OUTER_LEFT);
        assertEdge(helper, new BlockPos(2, 2, 1), Direction.NORTH, StairsShape.STRAIGHT);
        assertEdge(helper, new BlockPos(3, 2, 1), Direction.EAST, StairsShape.OUTER_LEFT);
        assertEdge(helper, new BlockPos(3, 2, 2), Direction.EAST, StairsShape.STRAIGHT);
        assertEdge(helper, new BlockPos(3, 2, 3), Direction.SOUTH, StairsShape.OUTER_LEFT);
        assertEdge(helper, new BlockPos(2, 2, 3), Direction.SOUTH, StairsShape.STRAIGHT);
        assertEdge(helper, new BlockPos(1, 2, 3), Direction.WEST, StairsShape.OUTER_LEFT);
        assertEdge(helper, new BlockPos(1, 2, 2), Direction.WEST, StairsShape.STRAIGHT);
        // the roof is a bottom slab
        helper.assertBlockProperty(new BlockPos(2, 2, 2), SlabBlock.TYPE, SlabType.BOTTOM);

        // removing one tile straightens the corner beside it, the other corner stays
        helper.destroyBlock(new BlockPos(2, 2, 1));
        // With the tile east of it gone, the north-west corner loses its corner shape, while the
        // north-east corner, which faces east, keeps OUTER_LEFT without its west neighbour.
        assertEdge(helper, new BlockPos(1, 2, 1), Direction.NORTH, StairsShape.STRAIGHT);
        assertEdge(helper, new BlockPos(3, 2, 1), Direction.EAST, StairsShape.OUTER_LEFT);

        // placing it again brings the corner back
        place(helper, player, ExteriorBlocks.ROOF_EDGE, new BlockPos(2, 2, 1), Direction.SOUTH);
        // Placed again looking south, the middle tile faces north, and the corner at (1, 2, 1)
        // regains OUTER_LEFT through the neighbour update.
        assertEdge(helper, new BlockPos(1, 2, 1), Direction.NORTH, StairsShape.OUTER_LEFT);

        // and a rotated corner stays a corner, the same tile opening the other way
        BlockState corner = helper.getBlockState(new BlockPos(3, 2, 3));
        // Rotation and mirroring are applied to the state only, not set in the world. Turning the
        // south-facing corner a quarter clockwise must give west with the same OUTER_LEFT, while
        // mirroring left to right must flip it to OUTER_RIGHT.
        BlockState turned = corner.rotate(helper.getLevel(),
                helper.absolutePos(new BlockPos(3, 2, 3)), Rotation.CLOCKWISE_90);
        helper.assertTrue(turned.getValue(HorizontalDirectionalBlock.FACING) == Direction.WEST
                && turned.getValue(GondolaRoofEdgeBlock.SHAPE) == StairsShape.OUTER_LEFT,
                "rotation broke the corner");
        // mirroring swaps the corner's hand
        helper.assertTrue(corner.mirror(Mirror.LEFT_RIGHT)
                        .getValue(GondolaRoofEdgeBlock.SHAPE) == StairsShape.OUTER_RIGHT,
                "mirroring kept the corner's hand");
        helper.succeed();
    }

    /**
     * Checks the hanger arm's axis and its DOWN flag. Placed on a top face, it stands on axis Y
     * and reaches down onto a roof slab or roof edge but not onto a full panel. Placed against a
     * side face, it takes that face's axis and does not reach down, even over a roof slab.
     */
    @GameTest(template = TEMPLATE)
    public static void hangerArmSitsOnSlabRoof(GameTestHelper helper) {
        Player player = player(helper);
        BlockPos roof = new BlockPos(2, 1, 2);

        // on a roof slab the arm stands upright and reaches down
        helper.setBlock(roof, ExteriorBlocks.ROOF.get());
        place(helper, player, ExteriorBlocks.HANGER_ARM, roof.above(), Direction.NORTH);
        helper.assertBlockProperty(roof.above(), GondolaHangerArmBlock.AXIS, Direction.Axis.Y);
        helper.assertBlockProperty(roof.above(), GondolaHangerArmBlock.DOWN, true);

        // on a full panel it does not reach down, on a roof edge it does
        helper.setBlock(roof, ExteriorBlocks.PANELS.get(Livery.BLUE).get());
        // Swapping the block below updates the arm already standing there; no new placement
        // happens.
        helper.assertBlockProperty(roof.above(), GondolaHangerArmBlock.DOWN, false);
        helper.setBlock(roof, ExteriorBlocks.ROOF_EDGE.get());
        helper.assertBlockProperty(roof.above(), GondolaHangerArmBlock.DOWN, true);

        // placed against a side face the arm lies along that axis
        BlockPos arm = new BlockPos(4, 2, 2);
        helper.setBlock(arm.below(), ExteriorBlocks.ROOF.get());
        // Placed through use() rather than place() so the clicked face can be EAST; the target is
        // air, so the arm lands in arm itself.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ExteriorBlocks.HANGER_ARM.get()));
        use(helper, player, arm, Direction.EAST);
        helper.assertBlockProperty(arm, GondolaHangerArmBlock.AXIS, Direction.Axis.X);
        helper.assertBlockProperty(arm, GondolaHangerArmBlock.DOWN, false);
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void numberPlateCounts(GameTestHelper helper) {
        Player player = player(helper);
        BlockPos plate = new BlockPos(2, 1, 2);
        // a wall behind, so the plate can be put on it
        helper.setBlock(plate.south(), Blocks.STONE);

        // placed on the wall, it starts at 1
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ExteriorBlocks.NUMBER_PLATE.get()));
        // Clicking the air at plate on its north face places the plate there facing north, backed
        // by the stone to the south, showing 1.
        use(helper, player, plate, Direction.NORTH);
        helper.assertBlockProperty(plate, HorizontalDirectionalBlock.FACING, Direction.NORTH);
        helper.assertBlockProperty(plate, GondolaNumberPlateBlock.NUMBER, 1);

        // with an empty hand each use counts up, wrapping from 9 to 0
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Nine uses from 1 step through 2 to 9, and the ninth wraps 9 to 0.
        for (int i = 0; i < 9; i++) helper.useBlock(plate, player);
        helper.assertBlockProperty(plate, GondolaNumberPlateBlock.NUMBER, 0);

        // sneaking counts down, wrapping from 0 to 9
        player.setShiftKeyDown(true);
        // One sneaking use from 0 wraps back down to 9.
        helper.useBlock(plate, player);
        helper.assertBlockProperty(plate, GondolaNumberPlateBlock.NUMBER, 9);
        helper.succeed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 300)
    public static void exteriorCabinRidesTheRope(GameTestHelper helper) {
        // a cabin of exterior blocks assembles whole and rides the rope
        buildLine(helper);
        Map<BlockPos, BlockState> cabin = new LinkedHashMap<>();

        helper.startSequence()
                .thenExecuteAfter(5, () -> link(helper))
                .thenExecuteAfter(5, () -> {
                    cabin.putAll(buildCabin(helper));

                    GondolaEntity gondola = GondolaAssembler.assemble(helper.getLevel(), helper.absolutePos(BASE), null);
                    helper.assertTrue(gondola != null, "cabin of exterior blocks did not assemble");

                    // no block of the cabin is left behind in the world
                    for (BlockPos pos : cabin.keySet()) {
                        // Every recorded position must be air once the blocks are taken on board.
                        helper.assertBlockPresent(Blocks.AIR, pos);
                    }

                    int carried = gondola.getContraption().getBlocks().size();
                    helper.assertTrue(carried == cabin.size(),
                            "gondola carries " + carried + " blocks, the cabin has " + cabin.size());

                    // Counts carried blocks whose registry path starts with gondola_, leaving out
                    // the base. Of the 27 cabin blocks, 6 are base and 1 is the grip, so 20 must
                    // match; that works out only if every exterior block's id has the prefix and
                    // the grip's does not.
                    long exterior = gondola.getContraption().getBlocks().values().stream()
                            .filter(info -> BuiltInRegistries.BLOCK.getKey(info.state().getBlock())
                                    .getPath().startsWith("gondola_")
                                    && !info.state().is(CCBlocks.GONDOLA_BASE.get()))
                            .count();
                    // everything but the six base blocks and the grip counts as exterior
                    helper.assertTrue(exterior == cabin.size() - 7,
                            "expected every exterior block on board, found " + exterior);
                })
                .thenExecuteAfter(40, () -> {
                    GondolaEntity gondola = gondola(helper);
                    // Rope speed is read from wheel A's block entity. Speeds are compared by
                    // magnitude, so the direction of travel doesn't matter, and the gondola must
                    // reach 99 percent of it.
                    double expected = Math.abs(wheel(helper, WHEEL_A).getRopeSpeed());
                    helper.assertTrue(Math.abs(gondola.getVelocity()) > expected * 0.99,
                            "gondola is not moving at rope speed: " + gondola.getVelocity() + " vs " + expected);
                    // the grip sits on the rope
                    Vec3 grip = gondola.toGlobalVector(new Vec3(0.5, 6.5, 0.5), 1);
                    Vec3 rope = gondola.getLoop().pointAt(gondola.getRopePosition());
                    helper.assertTrue(grip.distanceTo(rope) < 1e-3, "grip is not on the rope: " + grip + " vs " + rope);
                })
                .thenSucceed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void exteriorCabinComesBackIntact(GameTestHelper helper) {
        // disassembly puts every block back exactly as it was
        buildLine(helper);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        Map<BlockPos, BlockState> cabin = new LinkedHashMap<>();

        helper.startSequence()
                .thenExecuteAfter(5, () -> {
                    link(helper);
                    helper.destroyBlock(MOTOR);
                })
                .thenExecuteAfter(5, () -> {
                    cabin.putAll(buildCabin(helper));
                    helper.assertTrue(GondolaAssembler.assemble(helper.getLevel(), helper.absolutePos(BASE), null) != null,
                            "gondola did not assemble");
                })
                .thenExecuteAfter(2, () -> {
                    player.setShiftKeyDown(true);
                    gondola(helper).handlePlayerInteraction(player, BlockPos.ZERO, Direction.UP, InteractionHand.MAIN_HAND);

                    helper.assertTrue(gondolas(helper).isEmpty(), "gondola did not disassemble");
                    cabin.forEach((pos, state) -> helper.assertTrue(helper.getBlockState(pos).equals(state),
                            "at " + pos + " expected " + state + " but found " + helper.getBlockState(pos)));
                })
                .thenSucceed();
    }

    private static Map<BlockPos, BlockState> buildCabin(GameTestHelper helper) {
        Map<BlockPos, BlockState> cabin = new LinkedHashMap<>();
        for (int x = 15; x <= 17; x++) {
            for (int z = 5; z <= 6; z++) {
                cabin.put(new BlockPos(x, 0, z), CCBlocks.GONDOLA_BASE.get().defaultBlockState());
            }
        }

        // the front wall of coloured panels, with the door in its middle
        BlockState door = ExteriorBlocks.DOOR.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH);
        cabin.put(new BlockPos(15, 1, 5), panel(Livery.RED));
        // The lower and upper door blocks get the same state; only the settle pass turns the block
        // at (16, 2, 5) into the upper half, which the check at the end confirms.
        cabin.put(new BlockPos(16, 1, 5), door);
        cabin.put(new BlockPos(17, 1, 5), panel(Livery.BLUE));
        // the back wall of panels, and windows above both walls
        cabin.put(new BlockPos(15, 1, 6), panel(Livery.YELLOW));
        cabin.put(new BlockPos(16, 1, 6), panel(Livery.WHITE));
        cabin.put(new BlockPos(17, 1, 6), panel(Livery.RED));
        cabin.put(new BlockPos(16, 2, 5), door);
        for (BlockPos pos : List.of(new BlockPos(15, 2, 5), new BlockPos(17, 2, 5),
                                    new BlockPos(15, 2, 6), new BlockPos(16, 2, 6), new BlockPos(17, 2, 6))) {
            cabin.put(pos, ExteriorBlocks.WINDOW.get().defaultBlockState());
        }

        // the roofline: a row of edge tiles on each side
        for (int x = 15; x <= 17; x++) {
            cabin.put(new BlockPos(x, 3, 5), edge(Direction.NORTH));
            cabin.put(new BlockPos(x, 3, 6), edge(Direction.SOUTH));
        }

        cabin.put(new BlockPos(16, 4, 5), ExteriorBlocks.HANGER_ARM.get().defaultBlockState());
        // The grip is turned to axis X, the direction the rope runs between the two wheels.
        cabin.put(new BlockPos(16, 5, 5), CCBlocks.CABLE_GRIP.get().defaultBlockState()
                .setValue(CableGripBlock.AXIS, Direction.Axis.X));
        // a number plate on the west side, showing 7
        cabin.put(new BlockPos(14, 1, 5), ExteriorBlocks.NUMBER_PLATE.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.WEST)
                .setValue(GondolaNumberPlateBlock.NUMBER, 7));

        // Blocks are set in insertion order, base first, each with neighbour updates, so a later
        // block can still change one set before it.
        cabin.forEach(helper::setBlock);
        // let every block settle against its neighbours; the settled states are what the gondola
        // has to carry
        cabin.replaceAll((pos, state) -> {
            // First pass: recompute each block from its current neighbours and store it. Writing a
            // block notifies its neighbours, which can change states already recorded earlier in
            // this pass.
            BlockState settled = Block.updateFromNeighbourShapes(helper.getBlockState(pos), helper.getLevel(), helper.absolutePos(pos));
            helper.setBlock(pos, settled);
            return settled;
        });
        // Second pass re-reads every position, so the returned map holds what the world ended up
        // with rather than what the first pass computed.
        cabin.replaceAll((pos, state) -> helper.getBlockState(pos));

        // check the settled cabin
        assertDoor(helper, new BlockPos(16, 2, 5), Direction.NORTH, DoubleBlockHalf.UPPER);
        // The corners at the west end of the north row and the east end of the south row must be
        // OUTER_LEFT, with the middle of a row STRAIGHT; the arm over the roof edge at (16, 3, 5)
        // must reach down.
        assertEdge(helper, new BlockPos(15, 3, 5), Direction.NORTH, StairsShape.OUTER_LEFT);
        assertEdge(helper, new BlockPos(16, 3, 5), Direction.NORTH, StairsShape.STRAIGHT);
        assertEdge(helper, new BlockPos(17, 3, 6), Direction.SOUTH, StairsShape.OUTER_LEFT);
        helper.assertBlockProperty(new BlockPos(16, 4, 5), GondolaHangerArmBlock.DOWN, true);
        return cabin;
    }

    private static BlockState panel(Livery livery) {
        return ExteriorBlocks.PANELS.get(livery).get().defaultBlockState();
    }

    /**
     * Roof edge tile with only its facing set; its shape is left to neighbour updates.
     */
    private static BlockState edge(Direction facing) {
        return ExteriorBlocks.ROOF_EDGE.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, facing);
    }

    private static void assertDoor(GameTestHelper helper, BlockPos pos, Direction facing, DoubleBlockHalf half) {
        helper.assertBlockProperty(pos, HorizontalDirectionalBlock.FACING, facing);
        helper.assertBlockProperty(pos, GondolaDoorBlock.HALF, half);
    }

    /**
     * Pane joins are read through the IronBarsBlock side properties, so every block checked here
     * must carry those same properties, or the assertion fails.
     */
    private static void assertPane(GameTestHelper helper, BlockPos pos, boolean north, boolean east,
                                   boolean south, boolean west) {
        helper.assertBlockProperty(pos, IronBarsBlock.NORTH, north);
        helper.assertBlockProperty(pos, IronBarsBlock.EAST, east);
        helper.assertBlockProperty(pos, IronBarsBlock.SOUTH, south);
        helper.assertBlockProperty(pos, IronBarsBlock.WEST, west);
    }

    private static void assertSlide(GameTestHelper helper, BlockPos pos, int slide) {
        helper.assertBlockProperty(pos, GondolaDoorBlock.SLIDE, slide);
    }

    /**
     * Collision shape at the block's world position; the tests read its Y extent in block units,
     * from 0 to 1.
     */
    private static VoxelShape collision(GameTestHelper helper, BlockPos pos) {
        return helper.getBlockState(pos).getCollisionShape(helper.getLevel(), helper.absolutePos(pos));
    }

    /**
     * Reads SLIDE from the door's state inside the contraption, not from the world. The map is
     * keyed by offset from the assembly anchor, so local must be a carried position.
     */
    private static int carriedSlide(GameTestHelper helper, BlockPos local) {
        return gondola(helper).getContraption().getBlocks().get(local).state().getValue(GondolaDoorBlock.SLIDE);
    }

    /**
     * Throws through assertTrue while the value differs; thenWaitUntil takes that as not yet and
     * retries each tick until it passes or the test times out.
     */
    private static void assertCarriedSlide(GameTestHelper helper, BlockPos local, int slide) {
        int now = carriedSlide(helper, local);
        helper.assertTrue(now == slide, "door on the gondola at " + now + ", waiting for " + slide);
    }

    private static void assertEdge(GameTestHelper helper, BlockPos pos, Direction facing, StairsShape shape) {
        helper.assertBlockProperty(pos, HorizontalDirectionalBlock.FACING, facing);
        helper.assertBlockProperty(pos, GondolaRoofEdgeBlock.SHAPE, shape);
    }

    /**
     * Mock survival player placed at (10.5, 1, 7.5) in test coordinates; placements set its yaw
     * and held item on each call.
     */
    private static Player player(GameTestHelper helper) {
        // a survival player at a fixed spot in the test area
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setPos(helper.absoluteVec(new Vec3(10.5, 1, 7.5)));
        return player;
    }

    /** Faces the given direction, places the item on the top face at the given position and checks its block is there. */
    private static void place(GameTestHelper helper, Player player, ItemLike item, BlockPos pos, Direction look) {
        // Placement logic that reads the player's horizontal facing sees the look direction;
        // toYRot() gives the yaw for that direction.
        player.setYRot(look.toYRot());
        // A fresh single item on each call, so a stack used up by the survival player on an
        // earlier placement doesn't matter.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        use(helper, player, pos, Direction.UP);
        // The cast requires item to be a block item; checking the block at pos confirms it went
        // into the clicked position itself.
        helper.assertBlockPresent(((BlockItem) item.asItem()).getBlock(), pos);
    }

    /**
     * Simulates a click at the centre of pos on the given face. When pos holds a replaceable block
     * such as air, vanilla block placement puts the block at pos itself instead of the neighbour
     * on that face, which is how place and the side-face tests land blocks exactly where asked.
     */
    private static void use(GameTestHelper helper, Player player, BlockPos pos, Direction face) {
        BlockPos abs = helper.absolutePos(pos);
        player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(abs), face, abs, false)));
    }

    /**
     * Two cable wheels and a creative motor facing up under wheel A; linking is left to link,
     * which the tests call some ticks later.
     */
    private static void buildLine(GameTestHelper helper) {
        helper.setBlock(WHEEL_A, CCBlocks.CABLE_WHEEL.get());
        helper.setBlock(WHEEL_B, CCBlocks.CABLE_WHEEL.get());
        helper.setBlock(MOTOR, AllBlocks.CREATIVE_MOTOR.getDefaultState()
                .setValue(CreativeMotorBlock.FACING, Direction.UP));
    }

    private static void link(GameTestHelper helper) {
        // Links wheel A to wheel B in the test level; both wheel block entities must already
        // exist, so buildLine has to run first.
        CableWheelBlockEntity.link(helper.getLevel(), wheel(helper, WHEEL_A), wheel(helper, WHEEL_B), 0);
    }

    private static CableWheelBlockEntity wheel(GameTestHelper helper, BlockPos pos) {
        // Generic getBlockEntity, with the return type fixing the cast, so the block at pos must
        // be a cable wheel.
        return helper.getBlockEntity(pos);
    }

    private static List<GondolaEntity> gondolas(GameTestHelper helper) {
        // Gondola entities found within this test's bounding box.
        return helper.getLevel().getEntitiesOfClass(GondolaEntity.class, helper.getBounds());
    }

    private static GondolaEntity gondola(GameTestHelper helper) {
        List<GondolaEntity> gondolas = gondolas(helper);
        // Fails the test unless exactly one gondola is present, so callers get either the single
        // gondola or an assertion failure.
        helper.assertTrue(gondolas.size() == 1, "expected one gondola, found " + gondolas.size());
        return gondolas.get(0);
    }
}
