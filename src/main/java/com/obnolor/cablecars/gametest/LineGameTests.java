/*
 * Game tests for cable lines. Two tests call CableLoop.build on fixed block paths with no world
 * setup. One checks that each returned loop is continuous, turns smoothly, is drawn over its whole
 * length exactly once and meets its posts correctly. The other checks that impossible paths come
 * back with the matching Problem. The remaining tests place wheels and posts, string them by
 * having a mock survival player use haul rope on each block in turn, then check linking,
 * registration, rope cost and drops, gondola motion and multiblock breaking. Each world test runs
 * as a tick-timed sequence, and values a later step needs are passed along in one-element arrays,
 * because lambdas can capture only effectively final locals.
 */
package com.obnolor.cablecars.gametest;

import com.obnolor.cablecars.content.gondola.GondolaAssembler;
import com.obnolor.cablecars.content.gondola.GondolaEntity;
import com.obnolor.cablecars.content.line.CableLineManager;
import com.obnolor.cablecars.content.line.CableLoop;
import com.obnolor.cablecars.content.post.CablePostBlockEntity;
import com.obnolor.cablecars.content.wheel.CableWheelBlockEntity;
import com.obnolor.cablecars.registry.CCBlocks;
import com.obnolor.cablecars.registry.CCItems;
import com.obnolor.cablecars.registry.CCRegistries;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlock;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The line's promises, proven in the world rather than on the drawing board.
 */
@GameTestHolder("cablecars")
@PrefixGameTestTemplate(false)
public class LineGameTests {

    /**
     * The shared template for the world tests, which need room for lines about thirty blocks long.
     */
    private static final String LARGE = "empty_large";

    // --- the exact law (plain code, no structure needed) ------------------

    /** Lines threaded through posts must be continuous, smooth and drawn in full. */
    @GameTest(template = "empty_line")
    public static void loopsWithPostsAreSmooth(GameTestHelper helper) {
        List<List<BlockPos>> paths = List.of(
                // two wheels, no posts
                List.of(new BlockPos(0, 64, 0), new BlockPos(40, 80, 30)),
                // an L around corners with posts between
                List.of(new BlockPos(0, 64, 0), new BlockPos(30, 66, 0),
                        new BlockPos(30, 66, 30), new BlockPos(64, 70, 30)),
                // a winding line with posts at different heights
                List.of(new BlockPos(0, 64, 0), new BlockPos(24, 70, 10),
                        new BlockPos(30, 60, 50), new BlockPos(0, 64, 80),
                        new BlockPos(-20, 64, 60)),
                // a straight line through its posts
                List.of(new BlockPos(0, 64, 0), new BlockPos(20, 64, 0), new BlockPos(40, 64, 0)));

        // Every path is tried at each of the three radii, giving twelve loops in all.
        for (double radius : new double[]{1.5, 2.5, 3.5}) {
            for (List<BlockPos> path : paths) {
                CableLoop.Result result = CableLoop.build(path, radius);
                helper.assertTrue(result.loop() != null,
                        "no loop for " + path + " r=" + radius + ": " + result.problem());
                checkLoop(helper, result.loop());
            }
        }
        helper.succeed();
    }

    private static void checkLoop(GameTestHelper helper, CableLoop loop) {
        double step = 0.05;
        // Travelling an arc of length s on a circle of radius r turns the heading by s / r
        // radians. For r = 1.5 that is 0.05 / 1.5 ≈ 0.0333 rad, about 1.9°; the extra 0.001
        // absorbs rounding.
        double maxTurn = step / loop.radius() + 1.0e-3;

        // Points one step apart along the rope may be at most one step apart in space. A larger
        // gap means the rope jumps.
        for (double t = 0; t < loop.length(); t += step) {
            double gap = loop.pointAt(t).distanceTo(loop.pointAt(t + step));
            helper.assertTrue(gap <= step + 1e-6, "rope jumps at t=" + t + " by " + gap);

            // The dot product is clamped to 1 because rounding can push it slightly above 1, which
            // would make acos return NaN.
            double turn = Math.acos(Math.min(1.0, loop.headingAt(t).dot(loop.headingAt(t + step))));
            helper.assertTrue(turn <= maxTurn,
                    "heading jumps at t=" + t + " by " + Math.toDegrees(turn) + " deg");
        }

        // a point below the line projects back onto the spot above it
        for (double t = 0.3; t < loop.length(); t += loop.length() / 23.0) {
            // Each sample point is dropped 4 blocks straight down. The loop's length divided by 23
            // spreads about 23 samples over the whole loop.
            Vec3 point = loop.pointAt(t).subtract(0, 4, 0);
            CableLoop.Projection projected = loop.project(point, 0.01);
            helper.assertTrue(projected != null
                    && Math.abs(loop.shortestDelta(t, projected.t())) < 1e-3,
                    "projection does not return to t=" + t);
        }

        // the render ranges of all nodes cover the loop exactly once, without gaps
        List<CableLoop.RenderRange> ranges = new ArrayList<>();
        for (int node = 0; node < loop.nodes().size(); node++) ranges.addAll(loop.renderRanges(node));
        // After sorting by start, each range must begin exactly where the previous one ended,
        // starting from 0. Any gap or overlap breaks the chain.
        ranges.sort(Comparator.comparingDouble(CableLoop.RenderRange::from));
        double covered = 0;
        for (CableLoop.RenderRange range : ranges) {
            helper.assertTrue(Math.abs(range.from() - covered) < 1e-9, "rope gap or overlap at t=" + covered);
            covered = range.to();
        }
        helper.assertTrue(Math.abs(covered - loop.length()) < 1e-9, "rope not drawn up to the end");

        // at every post both strands sit at its height, one gauge apart and centred on it
        for (int node = 1; node < loop.nodes().size() - 1; node++) {
            double[] anchors = loop.postAnchors(node);
            Vec3 a = loop.pointAt(anchors[0]);
            Vec3 b = loop.pointAt(anchors[1]);
            Vec3 post = Vec3.atCenterOf(loop.nodes().get(node));
            Vec3 middle = a.add(b).scale(0.5);
            double offCentre = Math.hypot(middle.x - post.x, middle.z - post.z);
            helper.assertTrue(offCentre < 0.75, "post " + node + " is " + offCentre + " blocks off the line's middle");
            // The strands are measured apart horizontally. At radius 1.5 they must sit 3 blocks
            // apart, within 0.05.
            helper.assertTrue(Math.abs(Math.hypot(a.x - b.x, a.z - b.z) - 2 * loop.radius()) < 0.05,
                    "strands at post " + node + " are not one gauge apart");
            helper.assertTrue(Math.abs(a.y - post.y) < 1e-6, "rope not at post height");
        }
    }

    // --- the fit is honest ------------------------------------------------

    /** Paths that cannot be strung are refused, with the problem that stops them. */
    @GameTest(template = "empty_line")
    public static void impossibleTurnsAreRefused(GameTestHelper helper) {
        BlockPos a = new BlockPos(0, 64, 0);
        // The path runs 30 blocks out and then back to 3 blocks beside its start, a turn of nearly
        // 180°.
        CableLoop.Result hairpin = CableLoop.build(
                List.of(a, new BlockPos(30, 64, 0), new BlockPos(0, 64, 3)), 1.5);
        helper.assertTrue(hairpin.problem() == CableLoop.Problem.TURN_TOO_SHARP, "hairpin accepted");

        // two bends only two blocks apart leave no room for either curve
        CableLoop.Result sBend = CableLoop.build(
                List.of(a, new BlockPos(20, 64, 0), new BlockPos(21, 64, 2), new BlockPos(40, 64, 2)), 1.5);
        helper.assertTrue(sBend.problem() == CableLoop.Problem.POSTS_TOO_CLOSE, "S-bend in two blocks accepted");

        // a curve needs more room than the stretch leading into it
        CableLoop.Result cramped = CableLoop.build(
                List.of(a, new BlockPos(3, 64, 0), new BlockPos(3, 64, 30)), 3.5);
        helper.assertTrue(cramped.problem() == CableLoop.Problem.POSTS_TOO_CLOSE,
                "curve wider than the stretch before it accepted");
        helper.succeed();
    }

    // --- in the world -----------------------------------------------------

    /** A driven gondola keeps its grip on the rope through the bend at a post. */
    @GameTest(template = LARGE, timeoutTicks = 400)
    public static void gondolaTurnsAtPost(GameTestHelper helper) {
        BlockPos wheelA = new BlockPos(8, 8, 8);
        BlockPos post = new BlockPos(36, 9, 8);
        // The post is one block higher than the wheels. The line runs from wheel A along +x to the
        // post, then along +z to wheel B.
        BlockPos wheelB = new BlockPos(36, 8, 38);
        BlockPos floor = new BlockPos(14, 3, 10);
        helper.setBlock(wheelA, CCBlocks.LARGE_CABLE_WHEEL.get());
        helper.setBlock(wheelB, CCBlocks.LARGE_CABLE_WHEEL.get());
        helper.setBlock(post, CCBlocks.CABLE_POST.get());
        // A creative motor facing up sits under wheel A and drives the line.
        helper.setBlock(wheelA.below(), AllBlocks.CREATIVE_MOTOR.getDefaultState()
                .setValue(CreativeMotorBlock.FACING, Direction.UP));

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CCItems.HAUL_ROPE.get(), 64));
        // This value appears only in the failure message of the final step.
        double[] start = new double[1];

        helper.startSequence()
                .thenExecuteAfter(5, () -> {
                    // the first wheel is clicked off its centre block
                    useOn(helper, player, wheelA.offset(2, 0, 1));
                    // Clicking wheel A, the post and wheel B in that order threads one post into
                    // the line. The first check below expects exactly one post.
                    useOn(helper, player, post);
                    useOn(helper, player, wheelB);
                    CableWheelBlockEntity a = helper.getBlockEntity(wheelA);
                    CablePostBlockEntity p = helper.getBlockEntity(post);
                    helper.assertTrue(a.isLinked() && p.isLinked() && a.getLoop().posts().size() == 1,
                            "line through the post not strung");
                    helper.assertTrue(CableLineManager.get(helper.getLevel()).getLine(helper.absolutePos(wheelA)) != null,
                            "line not registered");
                    helper.assertTrue(a.getSpeed() > 0.0F, "expected the motor to turn the line forwards");
                })
                .thenExecuteAfter(5, () -> {
                    helper.setBlock(floor, CCBlocks.GONDOLA_BASE.get());
                    // The gondola is a base, three planks of cabin and a grip on top, which
                    // GondolaAssembler then turns into an entity.
                    for (int y = 1; y <= 3; y++) helper.setBlock(floor.above(y), Blocks.OAK_PLANKS);
                    helper.setBlock(floor.above(4), CCBlocks.CABLE_GRIP.get());

                    GondolaEntity gondola = GondolaAssembler.assemble(
                            helper.getLevel(), helper.absolutePos(floor), null);
                    helper.assertTrue(gondola != null, "gondola did not assemble");
                    start[0] = gondola.getRopePosition();
                })
                .thenExecuteFor(170, () -> {
                    GondolaEntity gondola = gondola(helper);
                    Vec3 grip = gondola.toGlobalVector(gondola.getHangPoint(), 1.0F);
                    Vec3 rope = gondola.getLoop().pointAt(gondola.getRopePosition());
                    helper.assertTrue(grip.distanceTo(rope) < 0.001,
                            "grip left the rope at t=" + gondola.getRopePosition());
                })
                .thenExecute(() -> {
                    GondolaEntity gondola = gondola(helper);
                    Vec3 heading = gondola.getLoop().headingAt(gondola.getRopePosition());
                    // After the post the rope runs from (36, 9, 8) to (36, 8, 38), almost exactly
                    // along +z. A heading with z above 0.99 shows the gondola has come through the
                    // bend.
                    helper.assertTrue(heading.z > 0.99,
                            "gondola is not heading for the far wheel after the post: " + heading
                                    + " at t=" + gondola.getRopePosition() + " (started at " + start[0] + ")");
                })
                .thenSucceed();
    }

    /** Breaking a post unstrings the line and drops all the rope it cost. */
    @GameTest(template = LARGE, timeoutTicks = 100)
    public static void breakingPostTakesRopeDown(GameTestHelper helper) {
        BlockPos wheelA = new BlockPos(6, 8, 6);
        BlockPos post = new BlockPos(23, 10, 9);
        BlockPos wheelB = new BlockPos(40, 8, 6);
        helper.setBlock(wheelA, CCBlocks.CABLE_WHEEL.get());
        helper.setBlock(wheelB, CCBlocks.CABLE_WHEEL.get());
        helper.setBlock(post, CCBlocks.CABLE_POST.get());

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // The test keeps a reference to the same stack the player holds, so its count and RopePath
        // component show what each click consumed.
        ItemStack rope = new ItemStack(CCItems.HAUL_ROPE.get(), 64);
        player.setItemInHand(InteractionHand.MAIN_HAND, rope);
        int[] used = new int[1];

        helper.startSequence()
                .thenExecuteAfter(5, () -> {
                    useOn(helper, player, wheelA);
                    useOn(helper, player, post);
                    helper.assertTrue(rope.get(CCRegistries.ROPE_PATH.get()).posts().size() == 1,
                            "post not added");
                    useOn(helper, player, wheelB);
                    CableWheelBlockEntity a = helper.getBlockEntity(wheelA);
                    helper.assertTrue(a.isLinked(), "line not strung");
                    // one rope item per started 16 blocks of loop
                    used[0] = 64 - rope.getCount();
                    // Rope is charged per started 16 blocks of loop. A 40-block loop costs ceil(40
                    // / 16) = 3 items, for example.
                    helper.assertTrue(used[0] == (int) Math.ceil(a.getLoop().length() / 16.0),
                            "rope cost " + used[0] + " for a " + a.getLoop().length() + " block loop");
                })
                .thenExecuteAfter(5, () -> helper.getLevel().destroyBlock(helper.absolutePos(post), false))
                .thenExecuteAfter(2, () -> {
                    CableWheelBlockEntity a = helper.getBlockEntity(wheelA);
                    CableWheelBlockEntity b = helper.getBlockEntity(wheelB);
                    helper.assertTrue(!a.isLinked() && !b.isLinked(), "wheels still roped after the post broke");
                    helper.assertTrue(CableLineManager.get(helper.getLevel()).getLine(helper.absolutePos(wheelA)) == null,
                            "line still registered");
                    // Dropped haul rope is counted within 3 blocks of the post, and the total must
                    // equal exactly what stringing the line cost.
                    int dropped = helper.getLevel()
                            .getEntitiesOfClass(ItemEntity.class, new AABB(helper.absolutePos(post)).inflate(3.0))
                            .stream()
                            .filter(e -> e.getItem().is(CCItems.HAUL_ROPE.get()))
                            .mapToInt(e -> e.getItem().getCount())
                            .sum();
                    helper.assertTrue(dropped == used[0], "dropped " + dropped + " rope, expected " + used[0]);
                })
                .thenSucceed();
    }

    /** Wheels of different sizes cannot be roped together. */
    @GameTest(template = LARGE, timeoutTicks = 60)
    public static void wheelSizesMustMatch(GameTestHelper helper) {
        BlockPos small = new BlockPos(6, 8, 6);
        BlockPos large = new BlockPos(36, 8, 8);
        helper.setBlock(small, CCBlocks.CABLE_WHEEL.get());
        helper.setBlock(large, CCBlocks.LARGE_CABLE_WHEEL.get());

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CCItems.HAUL_ROPE.get(), 64));

        helper.startSequence()
                .thenExecuteAfter(5, () -> {
                    useOn(helper, player, small);
                    useOn(helper, player, large);
                    CableWheelBlockEntity a = helper.getBlockEntity(small);
                    CableWheelBlockEntity b = helper.getBlockEntity(large);
                    // Neither wheel may end up linked, so a refused pairing leaves no half-strung
                    // state on either side.
                    helper.assertTrue(!a.isLinked() && !b.isLinked(), "wheels of different sizes were roped together");
                })
                .thenSucceed();
    }

    /**
     * The huge wheel fills a 7x7 square with structure blocks; breaking any of
     * them removes the whole wheel and drops it once.
     */
    @GameTest(template = LARGE, timeoutTicks = 60)
    public static void hugeWheelFillsSevenBySeven(GameTestHelper helper) {
        BlockPos centre = new BlockPos(24, 8, 24);
        helper.setBlock(centre, CCBlocks.HUGE_CABLE_WHEEL.get());

        helper.startSequence()
                .thenExecuteAfter(3, () -> {
                    // The loops cover the 48 cells around the centre. The centre itself holds the
                    // wheel block rather than a structure block.
                    for (int dx = -3; dx <= 3; dx++) {
                        for (int dz = -3; dz <= 3; dz++) {
                            if (dx != 0 || dz != 0) {
                                helper.assertBlockPresent(CCBlocks.CABLE_WHEEL_STRUCTURE.get(), centre.offset(dx, 0, dz));
                            }
                        }
                    }
                    // The cell four blocks out must still be air, so the wheel stops at exactly
                    // three blocks from its centre.
                    helper.assertBlockPresent(Blocks.AIR, centre.offset(4, 0, 0));
                    // Breaking one corner, with drops, must bring down the whole wheel, including
                    // the far corner checked below.
                    helper.getLevel().destroyBlock(helper.absolutePos(centre.offset(-3, 0, 3)), true);
                })
                .thenExecuteAfter(15, () -> {
                    helper.assertBlockPresent(Blocks.AIR, centre);
                    helper.assertBlockPresent(Blocks.AIR, centre.offset(3, 0, -3));
                    // Huge wheel items are counted within 6 blocks of the centre, so a drop from
                    // any of the 49 cells is seen. More than one means several cells dropped the
                    // wheel.
                    long wheels = helper.getLevel()
                            .getEntitiesOfClass(ItemEntity.class, new AABB(helper.absolutePos(centre)).inflate(6.0))
                            .stream()
                            .filter(e -> e.getItem().is(CCItems.HUGE_CABLE_WHEEL.get()))
                            .count();
                    helper.assertTrue(wheels == 1L,
                            "expected the huge bullwheel to drop once, got " + wheels + "; items: "
                                    + helper.getLevel().getEntitiesOfClass(ItemEntity.class, helper.getBounds()).stream()
                                            .map(e -> e.getItem() + "@" + e.blockPosition()).toList());
                })
                .thenSucceed();
    }

    // --- helpers ----------------------------------------------------------

    private static GondolaEntity gondola(GameTestHelper helper) {
        List<GondolaEntity> gondolas =
                helper.getLevel().getEntitiesOfClass(GondolaEntity.class, helper.getBounds());
        // Fails unless exactly one gondola is inside the test bounds, so a missing or duplicated
        // gondola is caught before its position is read.
        helper.assertTrue(gondolas.size() == 1, "expected one gondola, found " + gondolas.size());
        return gondolas.get(0);
    }

    private static InteractionResult useOn(GameTestHelper helper, Player player, BlockPos relative) {
        BlockPos pos = helper.absolutePos(relative);
        // Simulates a click on the top face at the block's centre by calling the held item's useOn
        // directly with a built hit result.
        return player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
    }
}
