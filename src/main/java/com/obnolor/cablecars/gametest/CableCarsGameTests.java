/*
 * Automated in-world tests for the cable car mod, run on an "empty_line" template. Most tests call
 * buildLine to place two cable wheels with a creative motor under the drive wheel. A timed
 * sequence then links the wheels a few ticks later, builds cabin blocks and turns them into a
 * gondola through GondolaAssembler. The checks cover wheel speeds, gondola velocity and rope
 * position, the line registry in CableLineManager, and the blocks left in the world. Test
 * positions are template-relative, so they go through helper.absolutePos before reaching mod code
 * that takes world positions. LineWatch adds a per-tick check for tests that run several gondolas
 * at once.
 */
package com.obnolor.cablecars.gametest;

import com.obnolor.cablecars.CCConfig;
import com.obnolor.cablecars.content.gondola.CableGripBlock;
import com.obnolor.cablecars.content.gondola.GondolaAssembler;
import com.obnolor.cablecars.content.gondola.GondolaEntity;
import com.obnolor.cablecars.content.line.CableLineManager;
import com.obnolor.cablecars.content.line.CableLoop;
import com.obnolor.cablecars.content.wheel.CableWheelBlockEntity;
import com.obnolor.cablecars.registry.CCBlocks;
import com.obnolor.cablecars.registry.CCItems;
import com.obnolor.cablecars.registry.CCRegistries;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlock;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests for the cable car line: rope speed follows the motor, gondolas
 * move at rope speed and keep their formation, hangers reach the rope, a broken
 * wheel stops the line, and disassembly restores the world.
 */
@GameTestHolder("cablecars")
@PrefixGameTestTemplate(false)
public class CableCarsGameTests {

    /**
     * The structure name each test loads; PrefixGameTestTemplate(false) keeps the class name out
     * of the lookup, so the name is used as written under the holder's namespace.
     */
    private static final String TEMPLATE = "empty_line";

    // Template coordinates.
    static final BlockPos WHEEL_A = new BlockPos(4, 6, 4);
    /**
     * The return wheel is 24 blocks east of the drive wheel at the same height and z, so the
     * straight spans run along the x axis.
     */
    static final BlockPos WHEEL_B = new BlockPos(28, 6, 4);
    /**
     * Directly under WHEEL_A. Tests destroy this block to take power off the line while keeping
     * the wheels and the loop.
     */
    private static final BlockPos MOTOR = new BlockPos(4, 5, 4);
    // Well inside the straight run.
    private static final BlockPos BASE = new BlockPos(16, 2, 5);

    /**
     * A pure geometry check: it builds a loop from two world positions and never reads the
     * template's blocks.
     */
    @GameTest(template = TEMPLATE)
    public static void straightLoopHasExpectedLength(GameTestHelper helper) {
        CableLoop loop = CableLoop.between(new BlockPos(0, 64, 0), new BlockPos(40, 80, 30), 1.5);
        // Straight span between the two points: sqrt(1600 + 256 + 900) = sqrt(2756), about 52.498
        // blocks.
        double straight = Math.sqrt(40 * 40 + 16 * 16 + 30 * 30);
        // The loop is modelled as two straight spans plus half a turn around each wheel, which
        // together make one full circle of radius 1.5: 104.995 + 9.425, about 114.42 blocks.
        double expected = 2 * straight + 2 * Math.PI * 1.5;
        helper.assertTrue(Math.abs(loop.length() - expected) < 1.0e-6, "unexpected loop length " + loop.length());
        helper.succeed();
    }

    /**
     * The sequence takes 50 ticks, well within the 300-tick limit.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 300)
    public static void gondolaRidesTheRope(GameTestHelper helper) {
        buildLine(helper);
        // The first delay gives the freshly placed wheels ticks before link asserts that the
        // return wheel's structure block exists.
        helper.startSequence()
                .thenExecuteAfter(5, () -> link(helper))
                .thenExecuteAfter(5, () -> {
                    CableWheelBlockEntity a = wheel(helper, WHEEL_A);
                    CableWheelBlockEntity b = wheel(helper, WHEEL_B);

                    // Exact equality is required: the rope must pass the drive wheel's speed to
                    // the return wheel with no ratio.
                    helper.assertTrue(a.getSpeed() != 0, "drive wheel is not turning");
                    helper.assertTrue(a.getSpeed() == b.getSpeed(),
                            "rope did not carry rotation to the return wheel: " + a.getSpeed() + " vs " + b.getSpeed());

                    buildCabin(helper);
                    // Assembly takes the absolute position of a gondola base block and returns
                    // null when it fails, as assemblyNeedsRope relies on.
                    GondolaEntity gondola = GondolaAssembler.assemble(helper.getLevel(), helper.absolutePos(BASE), null);
                    helper.assertTrue(gondola != null, "gondola did not assemble");
                    // Both floor blocks must become air, because they are taken into the entity,
                    // while the stone placed beside the cabin is not part of it and must stay.
                    helper.assertBlockPresent(Blocks.AIR, BASE);
                    helper.assertBlockPresent(Blocks.AIR, BASE.east());
                    helper.assertBlockPresent(Blocks.STONE, BASE.west());
                })
                .thenExecuteAfter(40, () -> {
                    // This helper also asserts that exactly one gondola exists in the test bounds.
                    GondolaEntity gondola = gondola(helper);
                    CableLoop loop = gondola.getLoop();

                    // Absolute values are compared, so the check holds whichever way the rope
                    // turns. The 1% margin means a rope speed of 2.0 requires a gondola speed
                    // above 1.98.
                    double expected = Math.abs(wheel(helper, WHEEL_A).getRopeSpeed());
                    helper.assertTrue(Math.abs(gondola.getVelocity()) > expected * 0.99,
                            "gondola is not moving at rope speed: " + gondola.getVelocity() + " vs " + expected);

                    // The grip's jaws must sit on the rope.
                    Vec3 grip = gondola.toGlobalVector(new Vec3(0.5, 4.5, 0.5), 1.0f);
                    // The local point is in the gondola's own block coordinates, with the first
                    // floor block at the origin. buildCabin puts the grip at local height 3.
                    Vec3 rope = loop.pointAt(gondola.getRopePosition());
                    helper.assertTrue(grip.distanceTo(rope) < 1.0e-3, "grip is not on the rope: " + grip + " vs " + rope);

                    // Lines are looked up by the drive wheel's absolute position.
                    CableLineManager.Line line = CableLineManager.get(helper.getLevel())
                            .getLine(helper.absolutePos(WHEEL_A));
                    // The null check comes first, so a missing line reports this message and does
                    // not throw.
                    helper.assertTrue(line != null && line.gondolaCount() == 1, "gondola is not registered on the line");
                })
                .thenSucceed();
    }

    /**
     * The return wheel is broken 20 ticks in, while the gondola is riding, and the results are
     * checked 5 ticks later.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 200)
    public static void brokenWheelStopsLine(GameTestHelper helper) {
        buildLine(helper);
        helper.startSequence()
                .thenExecuteAfter(5, () -> link(helper))
                .thenExecuteAfter(5, () -> {
                    buildCabin(helper);
                    helper.assertTrue(GondolaAssembler.assemble(helper.getLevel(), helper.absolutePos(BASE), null) != null,
                            "gondola did not assemble");
                })
                .thenExecuteAfter(10, () -> helper.getLevel().destroyBlock(helper.absolutePos(WHEEL_B), true))
                .thenExecuteAfter(5, () -> {
                    // The block north of the return wheel must be gone too, so breaking the wheel
                    // also clears what it built around itself.
                    helper.assertBlockPresent(Blocks.AIR, WHEEL_B.north());
                    // The break must reach every party: the drive wheel, the manager's registry
                    // and the gondola. The gondola must both leave the line and stop exactly.
                    helper.assertTrue(!wheel(helper, WHEEL_A).isLinked(), "drive wheel still thinks it is linked");
                    helper.assertTrue(CableLineManager.get(helper.getLevel()).getLine(helper.absolutePos(WHEEL_A)) == null,
                            "line still registered");

                    GondolaEntity gondola = gondola(helper);
                    helper.assertTrue(!gondola.isOnLine() && gondola.getVelocity() == 0, "gondola kept moving");
                })
                .thenSucceed();
    }

    /**
     * No wheels are placed here, so there is no rope to grab. Assembly must return null and leave
     * the base block where it was.
     */
    @GameTest(template = TEMPLATE)
    public static void assemblyNeedsRope(GameTestHelper helper) {
        helper.setBlock(BASE, CCBlocks.GONDOLA_BASE.get());
        helper.assertTrue(GondolaAssembler.assemble(helper.getLevel(), helper.absolutePos(BASE), null) == null,
                "gondola assembled without a rope");
        helper.assertBlockPresent(CCBlocks.GONDOLA_BASE.get(), BASE);
        helper.succeed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void ropeItemLinksWheels(GameTestHelper helper) {
        buildLine(helper);
        // A survival-mode player, so using the rope item consumes items from the stack.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        ItemStack rope = new ItemStack(CCItems.HAUL_ROPE.get(), 64);
        player.setItemInHand(InteractionHand.MAIN_HAND, rope);

        helper.startSequence()
                .thenExecuteAfter(5, () -> {
                    // The first click lands on the wheel's structure rather than the wheel block.
                    useOn(helper, player, WHEEL_A.east());
                    // After the first click the stack carries a ROPE_PATH component that records
                    // the first wheel until the second click.
                    helper.assertTrue(rope.has(CCRegistries.ROPE_PATH.get()), "first wheel not remembered");

                    useOn(helper, player, WHEEL_B);

                    // Linking is read back from both ends: the drive wheel must hold a loop and
                    // the return wheel must report itself linked.
                    CableLoop loop = wheel(helper, WHEEL_A).getLoop();
                    helper.assertTrue(loop != null && wheel(helper, WHEEL_B).isLinked(), "wheels not linked");

                    // One rope item is charged for each 16 blocks of loop, rounded up. A 50-block
                    // loop, for example, would cost ceil(50 / 16) = 4 items and leave 60 of 64.
                    int expected = (int) Math.ceil(loop.length() / 16.0);
                    helper.assertTrue(rope.getCount() == 64 - expected,
                            "expected " + expected + " rope used, " + (64 - rope.getCount()) + " were");
                    // A successful link removes the stored first-wheel selection from the stack.
                    helper.assertTrue(!rope.has(CCRegistries.ROPE_PATH.get()), "selection not cleared");
                })
                .thenSucceed();
    }

    /**
     * Two gondolas assembled close together end up more than six blocks apart
     * along the rope.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 200)
    public static void gondolasKeepTheirDistance(GameTestHelper helper) {
        // Assembled this close, the two-block cabins have only three blocks of air between them:
        // the first starts at x 16 and the second covers x 11 to 12.
        buildLine(helper);
        // Second cabin base at (11, 2, 5), on the same row as BASE.
        BlockPos second = BASE.west(5);

        helper.startSequence()
                .thenExecuteAfter(5, () -> link(helper))
                .thenExecuteAfter(5, () -> {
                    buildCabin(helper, BASE);
                    helper.assertTrue(GondolaAssembler.assemble(helper.getLevel(), helper.absolutePos(BASE), null) != null,
                            "first gondola did not assemble");
                    // Five blocks behind it.
                    buildCabin(helper, second);
                    helper.assertTrue(GondolaAssembler.assemble(helper.getLevel(), helper.absolutePos(second), null) != null,
                            "second gondola did not assemble");
                })
                .thenExecuteAfter(60, () -> {
                    List<GondolaEntity> gondolas = gondolas(helper);
                    helper.assertTrue(gondolas.size() == 2, "expected two gondolas");

                    // The order of the two gondolas along the loop is not known, so the gap is the
                    // shorter of the two forward distances.
                    CableLoop loop = gondolas.get(0).getLoop();
                    double a = gondolas.get(0).getRopePosition();
                    double b = gondolas.get(1).getRopePosition();
                    double gap = Math.min(loop.forwardDistance(a, b), loop.forwardDistance(b, a));
                    // The second condition keeps the test meaningful: it only proves spacing is
                    // enforced when the configured minimum is larger than the distance the
                    // gondolas were assembled at.
                    helper.assertTrue(gap > 6.0 && CCConfig.MIN_GONDOLA_SPACING.get() > 5.0,
                            "gondolas only " + gap + " blocks apart");
                })
                .thenSucceed();
    }

    /**
     * The mechanic running on its own: four cabins spread around the loop must
     * all come round, keep their formation and hold their spacing.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 1200)
    public static void severalGondolasShareTheLine(GameTestHelper helper) {
        // Four cabins spread along x on two rows, z 5 and z 2.
        buildLine(helper);
        List<BlockPos> bases = List.of(
                new BlockPos(9, 2, 5),
                new BlockPos(19, 2, 5),
                new BlockPos(11, 2, 2),
                new BlockPos(21, 2, 2));

        // Created before the sequence so the watch can be started from inside a step and polled
        // from a later one.
        LineWatch watch = new LineWatch(helper);
        // Order matters: the motor speed is set first, then the wheels are linked, then all cabins
        // are assembled, and only then does the watch record the starting formation.
        helper.startSequence()
                .thenExecuteAfter(2, () -> setMotorSpeed(helper, 64))
                .thenExecuteAfter(4, () -> link(helper))
                .thenExecuteAfter(2, () -> {
                    for (BlockPos base : bases) {
                        buildCabin(helper, base);
                        helper.assertTrue(GondolaAssembler.assemble(helper.getLevel(), helper.absolutePos(base), null) != null,
                                "gondola at " + base + " did not assemble");
                    }
                    // start reads the gondolas that exist at this moment and takes the first one's
                    // loop, so it must follow assembly. With no gondolas it would throw.
                    watch.start(CCConfig.MIN_GONDOLA_SPACING.get());
                })
                .thenWaitUntil(watch::assertAllLapped)
                .thenSucceed();
    }

    /**
     * Seven cabins fill the line: an eighth does not assemble and its base stays
     * in place, while the others all come round and end up spaced out.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 3000)
    public static void fullLineKeepsMoving(GameTestHelper helper) {
        // Seven cabins, five on the z 5 row and two on the z 2 row, are the most this line
        // accepts.
        buildLine(helper);
        List<BlockPos> bases = List.of(
                new BlockPos(8, 2, 5),
                new BlockPos(12, 2, 5),
                new BlockPos(16, 2, 5),
                new BlockPos(20, 2, 5),
                new BlockPos(24, 2, 5),
                new BlockPos(12, 2, 2),
                new BlockPos(20, 2, 2));
        // The eighth base, on the z 2 row between the two cabins already there.
        BlockPos extra = new BlockPos(16, 2, 2);

        LineWatch watch = new LineWatch(helper);
        helper.startSequence()
                .thenExecuteAfter(2, () -> setMotorSpeed(helper, 64))
                .thenExecuteAfter(4, () -> link(helper))
                .thenExecuteAfter(2, () -> {
                    for (BlockPos base : bases) {
                        buildCabin(helper, base);
                        helper.assertTrue(GondolaAssembler.assemble(helper.getLevel(), helper.absolutePos(base), null) != null,
                                "gondola at " + base + " did not assemble");
                    }
                    buildCabin(helper, extra);
                    // The full line must refuse the eighth cabin, returning null and leaving its
                    // base block in place.
                    helper.assertTrue(GondolaAssembler.assemble(helper.getLevel(), helper.absolutePos(extra), null) == null,
                            "an eighth gondola fitted on a full line");
                    helper.assertBlockPresent(CCBlocks.GONDOLA_BASE.get(), extra);
                    // The watch starts only after the refused assembly, so it tracks exactly seven
                    // gondolas.
                    watch.start(CCConfig.MIN_GONDOLA_SPACING.get());
                })
                .thenWaitUntil(watch::assertAllLapped)
                .thenExecute(() -> watch.assertSpacedOut(CCConfig.MIN_GONDOLA_SPACING.get()))
                .thenSucceed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void hangersReachTheRope(GameTestHelper helper) {
        helper.setBlock(WHEEL_A, CCBlocks.CABLE_WHEEL.get());
        helper.setBlock(WHEEL_B.above(2), CCBlocks.CABLE_WHEEL.get());
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        // A full cabin with a grip on top.
        BlockPos gripped = new BlockPos(13, 2, 5);
        // No grip: the hanger stands on a slab.
        BlockPos gripless = new BlockPos(20, 2, 2);
        // A grip right above the floor, well below the rope.
        BlockPos lowGrip = new BlockPos(24, 2, 5);

        // Linked directly, without the structure-block check that link(helper) performs.
        helper.startSequence()
                .thenExecuteAfter(5, () -> CableWheelBlockEntity.link(
                        helper.getLevel(), wheel(helper, WHEEL_A), wheel(helper, WHEEL_B.above(2)), 0))
                .thenExecuteAfter(2, () -> {
                    buildCabin(helper, gripped);
                    // Turned across the rope, like a player would set it, so assembly has to
                    // turn it back along the line.
                    helper.setBlock(gripped.above(3),
                            CCBlocks.CABLE_GRIP.get().defaultBlockState().setValue(CableGripBlock.AXIS, Direction.Axis.Z));

                    GondolaEntity gondola = GondolaAssembler.assemble(helper.getLevel(), helper.absolutePos(gripped), null);
                    helper.assertTrue(gondola != null, "gondola did not assemble");

                    // The grip's jaws sit on the rope, and no hanger is drawn above the grip.
                    assertOnRope(helper, gondola, new Vec3(0.5, 4.5, 0.5), "grip's jaws");
                    // Exact equality: with the grip on the rope, the hanger's top is the hang
                    // point itself, so there is no rod length.
                    helper.assertTrue(gondola.getHangerTop() == gondola.getHangPoint().y, "a hanger is drawn above the grip");

                    // The carried grip is turned along the rope.
                    Direction.Axis carried = gondola.getContraption().getBlocks().get(new BlockPos(0, 3, 0))
                            .state().getValue(CableGripBlock.AXIS);
                    // The rope runs along x, so assembly must have turned the grip from Z to X.
                    helper.assertTrue(carried == Direction.Axis.X, "grip did not turn along the rope");

                    helper.setBlock(gripless, CCBlocks.GONDOLA_BASE.get());
                    helper.setBlock(gripless.east(), CCBlocks.GONDOLA_BASE.get());
                    helper.setBlock(gripless.above(), Blocks.OAK_PLANKS);
                    // A bottom slab over one plank. The floor is at local height 0 and the plank
                    // fills 1 to 2, so the slab's top is at 2.5, the value checked below.
                    helper.setBlock(gripless.above(2), Blocks.OAK_SLAB);

                    gondola = GondolaAssembler.assemble(helper.getLevel(), helper.absolutePos(gripless), null);
                    helper.assertTrue(gondola != null, "gripless gondola did not assemble");
                    // With no grip, the hang point itself must lie on the rope.
                    assertOnRope(helper, gondola, gondola.getHangPoint(), "hanging axis");
                    // The hanger rod starts on top of the slab.
                    helper.assertTrue(gondola.getHangerTop() == 2.5,
                            "hanger rod should start on the slab, 2.5 above the floor, not " + gondola.getHangerTop());

                    helper.setBlock(lowGrip, CCBlocks.GONDOLA_BASE.get());
                    helper.setBlock(lowGrip.east(), CCBlocks.GONDOLA_BASE.get());
                    // The grip sits straight on the floor block, two blocks lower than in a normal
                    // cabin.
                    helper.setBlock(lowGrip.above(), CCBlocks.CABLE_GRIP.get());

                    gondola = GondolaAssembler.assemble(helper.getLevel(), helper.absolutePos(lowGrip), null);
                    helper.assertTrue(gondola != null, "low-grip gondola did not assemble");
                    assertOnRope(helper, gondola, gondola.getHangPoint(), "hanging axis");
                    // The hanger rod starts on the grip's clamp, and the grip stays low under the rope.
                    helper.assertTrue(gondola.getHangerTop() == 2.6875,
                            "hanger rod should start on the grip's clamp, not at " + gondola.getHangerTop());
                    // The hang point must stay more than three blocks above the hanger top, so
                    // assembly hangs the low grip from the rope and does not lift it up to it.
                    helper.assertTrue(gondola.getHangPoint().y > gondola.getHangerTop() + 3,
                            "low grip was lifted to the rope");
                })
                .thenExecuteAfter(2, () -> {
                    player.setShiftKeyDown(true);
                    // Three gondolas now exist, so the one nearest the gripped cabin's base is
                    // picked.
                    GondolaEntity gondola = gondolas(helper).stream()
                            .min(Comparator.comparingDouble(g ->
                                    g.distanceToSqr(Vec3.atCenterOf(helper.absolutePos(gripped)))))
                            .orElseThrow();
                    // Shift-interacting with a gondola on this unpowered line takes it apart.
                    gondola.handlePlayerInteraction(player, BlockPos.ZERO, Direction.UP, InteractionHand.MAIN_HAND);
                    helper.assertBlockPresent(CCBlocks.GONDOLA_BASE.get(), gripped);
                    helper.assertBlockPresent(CCBlocks.GONDOLA_BASE.get(), gripped.east());
                    // The grip goes back turned along X, the state assembly gave it, not the Z
                    // axis it was built with.
                    helper.assertBlockProperty(gripped.above(3), CableGripBlock.AXIS, Direction.Axis.X);
                })
                .thenSucceed();
    }

    /**
     * Only two ticks pass between assembly and the speed check.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 200)
    public static void gondolaSlowsInStation(GameTestHelper helper) {
        buildLine(helper);
        // Three blocks from the bullwheel, inside its station.
        BlockPos nearA = new BlockPos(7, 2, 5);

        helper.startSequence()
                .thenExecuteAfter(5, () -> link(helper))
                .thenExecuteAfter(5, () -> {
                    buildCabin(helper, nearA);
                    helper.assertTrue(GondolaAssembler.assemble(helper.getLevel(), helper.absolutePos(nearA), null) != null,
                            "gondola did not assemble");
                })
                .thenExecuteAfter(2, () -> {
                    GondolaEntity gondola = gondola(helper);
                    double rope = Math.abs(wheel(helper, WHEEL_A).getRopeSpeed());
                    double v = Math.abs(gondola.getVelocity());
                    helper.assertTrue(gondola.isInStation(), "gondola 3 blocks from the bullwheel is not in the station");
                    // The gondola must still be moving, but below 90% of rope speed. A rope speed
                    // of 2.0, for example, allows speeds strictly between 0 and 1.8.
                    helper.assertTrue(v > 0 && v < rope * 0.9, "gondola did not slow down: " + v + " vs rope " + rope);
                })
                .thenSucceed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 200)
    public static void stoppedGondolaDisassembles(GameTestHelper helper) {
        buildLine(helper);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        helper.startSequence()
                .thenExecuteAfter(5, () -> link(helper))
                .thenExecuteAfter(5, () -> {
                    buildCabin(helper, BASE);
                    helper.assertTrue(GondolaAssembler.assemble(helper.getLevel(), helper.absolutePos(BASE), null) != null,
                            "gondola did not assemble");
                })
                .thenExecuteAfter(10, () -> {
                    // Mid-span on a running rope: the cabin does not leave.
                    player.setShiftKeyDown(true);
                    // A shift-interaction on the running line must leave the gondola in place.
                    gondola(helper).handlePlayerInteraction(player, BlockPos.ZERO, Direction.UP, InteractionHand.MAIN_HAND);
                    helper.assertTrue(gondolas(helper).size() == 1, "gondola came off a running rope mid-span");

                    // Removing the motor takes power off the line without breaking the loop.
                    helper.destroyBlock(MOTOR);
                })
                .thenExecuteAfter(10, () -> {
                    // Ten ticks after the motor is removed the gondola must have stopped exactly,
                    // which lets the next shift-interaction disassemble it.
                    helper.assertTrue(gondola(helper).getVelocity() == 0, "gondola still moving without power");

                    // Shift is still held from before.
                    gondola(helper).handlePlayerInteraction(player, BlockPos.ZERO, Direction.UP, InteractionHand.MAIN_HAND);

                    helper.assertTrue(gondolas(helper).isEmpty(), "gondola did not disassemble");
                    // Both floor blocks are back in the world.
                    int bases = 0;
                    // The cabin moved before it stopped, so its floor blocks are counted over the
                    // whole 32 by 12 by 9 template region rather than looked up at BASE.
                    for (BlockPos pos : BlockPos.betweenClosed(BlockPos.ZERO, new BlockPos(31, 11, 8))) {
                        if (helper.getBlockState(pos).is(CCBlocks.GONDOLA_BASE.get())) {
                            bases++;
                        }
                    }
                    helper.assertTrue(bases == 2, "expected the two floor blocks back in the world, found " + bases);

                    CableLineManager.Line line = CableLineManager.get(helper.getLevel())
                            .getLine(helper.absolutePos(WHEEL_A));
                    // The wheels and loop remain, so the line still exists and is used without a
                    // null check. Only its gondola count must drop to zero.
                    helper.assertTrue(line.gondolaCount() == 0, "gondola still registered on the line");
                })
                .thenSucceed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void disassemblyRestoresPosition(GameTestHelper helper) {
        buildLine(helper);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        helper.startSequence()
                .thenExecuteAfter(5, () -> {
                    // The motor is removed in the same step as linking, so the gondola never moves
                    // and disassembly can be checked against its assembly position.
                    link(helper);
                    helper.destroyBlock(MOTOR);
                })
                .thenExecuteAfter(5, () -> {
                    buildCabin(helper, BASE);
                    helper.assertTrue(GondolaAssembler.assemble(helper.getLevel(), helper.absolutePos(BASE), null) != null,
                            "gondola did not assemble");
                })
                .thenExecuteAfter(2, () -> {
                    player.setShiftKeyDown(true);
                    gondola(helper).handlePlayerInteraction(player, BlockPos.ZERO, Direction.UP, InteractionHand.MAIN_HAND);

                    helper.assertTrue(gondolas(helper).isEmpty(), "gondola did not disassemble");
                    // The cabin comes back where it was assembled, grip included.
                    helper.assertBlockPresent(CCBlocks.GONDOLA_BASE.get(), BASE);
                    helper.assertBlockPresent(CCBlocks.GONDOLA_BASE.get(), BASE.east());
                    helper.assertBlockPresent(CCBlocks.CABLE_GRIP.get(), BASE.above(3));
                })
                .thenSucceed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void staleRopeSpeedIsReset(GameTestHelper helper) {
        buildLine(helper);

        helper.startSequence()
                .thenExecuteAfter(5, () -> link(helper))
                .thenExecuteAfter(5, () -> {
                    CableWheelBlockEntity b = wheel(helper, WHEEL_B);
                    // source is the position that drives this wheel's rotation, and it must be the
                    // drive wheel's absolute position.
                    helper.assertTrue(helper.absolutePos(WHEEL_A).equals(b.source), "return wheel not driven by the rope");

                    // Give the return wheel a stale speed and reattach it.
                    b.setSpeed(b.getSpeed() * 2);
                    // Reattaching with a doubled speed makes the wheel disagree with the rope for
                    // a while.
                    b.attachKinetics();
                })
                .thenExecuteAfter(5, () -> {
                    // Both wheels must still be present, so the speed mismatch did not cost either
                    // of them.
                    helper.assertBlockPresent(CCBlocks.CABLE_WHEEL.get(), WHEEL_B);
                    helper.assertBlockPresent(CCBlocks.CABLE_WHEEL.get(), WHEEL_A);
                    helper.assertTrue(wheel(helper, WHEEL_B).getSpeed() == wheel(helper, WHEEL_A).getSpeed(),
                            "return wheel kept its stale speed");
                })
                .thenSucceed();
    }

    // ---------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------

    /**
     * Watches the gondolas every tick: each must stay on the rope and keep its
     * place in line, and no gap may shrink below the smaller of the spacing and
     * the gap it had the tick before. It also tracks how far each has travelled.
     */
    static class LineWatch {
        /**
         * The watch registers its check with this helper, and each failed assertion fails the
         * test.
         */
        private final GameTestHelper helper;
        /**
         * Total distance each gondola has moved along the rope since start. Every tick adds the
         * size of its shortest move.
         */
        private final Map<UUID, Double> travelled = new HashMap<>();
        /**
         * Each gondola's rope position at the previous tick, used as the base for the next move.
         */
        private final Map<UUID, Double> lastPosition = new HashMap<>();
        /**
         * Gondola IDs in rope-position order when the watch started. This is the formation the
         * check holds them to.
         */
        private List<UUID> order = List.of();
        /**
         * Forward gap from each gondola to the next one, indexed by its place in order and
         * refreshed every tick.
         */
        private double[] gaps = new double[0];
        /**
         * The loop of the first gondola at start; every gap and distance is measured on it.
         */
        private CableLoop loop;

        LineWatch(GameTestHelper helper) {
            this.helper = helper;
        }

        /**
         * Call once, after all gondolas are assembled. Each call registers another per-tick check,
         * and the first gondola's loop is read without a check for an empty list.
         */
        void start(double spacing) {
            List<GondolaEntity> gondolas = byRopePosition();
            loop = gondolas.get(0).getLoop();
            order = gondolas.stream().map(Entity::getUUID).toList();
            gondolas.forEach(g -> {
                travelled.put(g.getUUID(), 0.0);
                lastPosition.put(g.getUUID(), g.getRopePosition());
            });
            gaps = gaps(gondolas);
            helper.onEachTick(() -> check(spacing));
        }

        /**
         * Runs every tick. It checks the count against the registry, checks the rope position,
         * adds travel, checks order and checks gaps. The first failed assertion fails the test.
         */
        private void check(double spacing) {
            List<GondolaEntity> gondolas = byRopePosition();
            helper.assertTrue(gondolas.size() == order.size(),
                    "expected " + order.size() + " gondolas, found " + gondolas.size());

            CableLineManager.Line line = CableLineManager.get(helper.getLevel())
                    .getLine(helper.absolutePos(WHEEL_A));
            helper.assertTrue(line != null && line.gondolaCount() == order.size(), "line lost track of its gondolas");

            for (GondolaEntity g : gondolas) {
                assertOnRope(helper, g, g.getHangPoint(), "gondola");
                double t = g.getRopePosition();
                // The shortest move between the previous and current rope position, taken as a
                // size, so crossing the loop's start or end does not count as a near-full lap.
                travelled.merge(g.getUUID(), Math.abs(loop.shortestDelta(lastPosition.get(g.getUUID()), t)), Double::sum);
                lastPosition.put(g.getUUID(), t);
            }

            // They never overtake one another.
            List<UUID> now = gondolas.stream().map(Entity::getUUID).toList();
            // Sorting by rope position restarts at the loop's origin, so the list is a rotation of
            // the start order. With order [A, B, C, D] and now [C, D, A, B], shift is 2, and
            // now[(2 + i) % 4] gives A, B, C, D again.
            int shift = now.indexOf(order.get(0));
            for (int i = 0; i < order.size(); i++) {
                helper.assertTrue(now.get((shift + i) % now.size()).equals(order.get(i)),
                        "gondolas overtook each other");
            }

            double[] current = gaps(gondolas);
            for (int i = 0; i < current.length; i++) {
                // current[i] is the gap after now[i], which is order[(i - shift) mod n]. With
                // shift 2 and n 4, i = 0 maps to j = 2, the gap after C.
                int j = ((i - shift) + current.length) % current.length;
                // A gap above the spacing may shrink only down to the spacing, and a gap already
                // below it may not shrink further. A gap of 8 with spacing 6 may fall to 6, and a
                // gap of 4 must stay at least 4.
                helper.assertTrue(current[i] >= Math.min(spacing, gaps[j]) - 1.0e-6,
                        "gap between gondolas shrank to " + current[i]);
                // The new gap becomes the limit for the next tick, so a short gap that grows can
                // never shrink back.
                gaps[j] = current[i];
            }
        }

        /**
         * Used with thenWaitUntil, which repeats this check until it stops failing or the test
         * times out. Every gondola must have gone at least one full loop length.
         */
        void assertAllLapped() {
            travelled.forEach((id, distance) ->
                    helper.assertTrue(distance >= loop.length(),
                            "a gondola has only gone " + Math.round(distance) + " of " + Math.round(loop.length()) + " blocks"));
        }

        /**
         * Reads the gaps from the most recent tick rather than measuring them again.
         */
        void assertSpacedOut(double spacing) {
            for (double gap : gaps) {
                helper.assertTrue(gap >= spacing - 1.0e-6, "gondolas still only " + gap + " apart");
            }
        }

        /**
         * Gap i is the forward distance from gondola i to gondola i + 1, with the last one
         * wrapping round to the first.
         */
        private double[] gaps(List<GondolaEntity> sorted) {
            double[] result = new double[sorted.size()];
            for (int i = 0; i < sorted.size(); i++) {
                result[i] = loop.forwardDistance(sorted.get(i).getRopePosition(),
                        sorted.get((i + 1) % sorted.size()).getRopePosition());
            }
            return result;
        }

        /**
         * Sorted by rope position, from low to high.
         */
        private List<GondolaEntity> byRopePosition() {
            return gondolas(helper).stream()
                    .sorted(Comparator.comparingDouble(GondolaEntity::getRopePosition))
                    .toList();
        }
    }

    /**
     * Asserts that the given point of the gondola, in its local coordinates,
     * lies on the rope.
     */
    static void assertOnRope(GameTestHelper helper, GondolaEntity gondola, Vec3 local, String what) {
        // A partial tick of 1.0 gives the gondola's position at the end of the current tick.
        Vec3 point = gondola.toGlobalVector(local, 1.0f);
        Vec3 rope = gondola.getLoop().pointAt(gondola.getRopePosition());
        // A tolerance of a thousandth of a block allows for rounding when converting coordinates.
        helper.assertTrue(point.distanceTo(rope) < 1.0e-3, what + " not on the rope: " + point + " vs " + rope);
    }

    static void setMotorSpeed(GameTestHelper helper, int rpm) {
        // Assumes MOTOR holds a creative motor, as set by buildLine.
        CreativeMotorBlockEntity motor = helper.getBlockEntity(MOTOR);
        // The scroll value of Create's creative motor sets the speed it generates, in rpm.
        motor.getBehaviour(ScrollValueBehaviour.TYPE).setValue(rpm);
    }

    /**
     * Uses the held item on the block at the given position, as a click on its
     * top face would.
     */
    private static void useOn(GameTestHelper helper, Player player, BlockPos relative) {
        // The hit point is the block's centre, so the click lands on the block's top face from
        // outside.
        BlockPos pos = helper.absolutePos(relative);
        player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
    }

    static void buildLine(GameTestHelper helper) {
        helper.setBlock(WHEEL_A, CCBlocks.CABLE_WHEEL.get());
        // The return wheel gets no motor. It turns only through the rope.
        helper.setBlock(WHEEL_B, CCBlocks.CABLE_WHEEL.get());
        // A creative motor under the drive wheel, facing up.
        helper.setBlock(MOTOR, AllBlocks.CREATIVE_MOTOR.getDefaultState().setValue(CreativeMotorBlock.FACING, Direction.UP));
    }

    private static void link(GameTestHelper helper) {
        // Linking needs the return wheel to have placed its structure block south-east of itself,
        // so this assertion fails fast if the wheels have not set up yet.
        helper.assertBlockPresent(CCBlocks.CABLE_WHEEL_STRUCTURE.get(), WHEEL_B.south().east());
        CableWheelBlockEntity.link(helper.getLevel(), wheel(helper, WHEEL_A), wheel(helper, WHEEL_B), 0);
    }

    /**
     * Builds the cabin at {@code BASE} with a stone block beside it, which must
     * stay behind when the cabin is assembled.
     */
    static void buildCabin(GameTestHelper helper) {
        // Same cabin as the two-argument version, plus the stone block that gondolaRidesTheRope
        // checks is left behind.
        buildCabin(helper, BASE);
        helper.setBlock(BASE.west(), Blocks.STONE);
    }

    /**
     * Two floor blocks run east along x. Two planks stack above the west one, and the grip sits at
     * height 3, local (0, 3, 0) once assembled.
     */
    static void buildCabin(GameTestHelper helper, BlockPos base) {
        helper.setBlock(base, CCBlocks.GONDOLA_BASE.get());
        helper.setBlock(base.east(), CCBlocks.GONDOLA_BASE.get());
        helper.setBlock(base.above(), Blocks.OAK_PLANKS);
        helper.setBlock(base.above(2), Blocks.OAK_PLANKS);
        helper.setBlock(base.above(3), CCBlocks.CABLE_GRIP.get());
    }

    static CableWheelBlockEntity wheel(GameTestHelper helper, BlockPos pos) {
        // The block entity type is taken from the caller's assignment, so a different block at pos
        // fails with a cast error.
        return helper.getBlockEntity(pos);
    }

    static List<GondolaEntity> gondolas(GameTestHelper helper) {
        // Only gondolas inside the test's bounds are returned.
        return helper.getLevel().getEntitiesOfClass(GondolaEntity.class, helper.getBounds());
    }

    private static GondolaEntity gondola(GameTestHelper helper) {
        List<GondolaEntity> gondolas = gondolas(helper);
        // Fails the test when zero or several gondolas exist, so callers can use the result
        // directly.
        helper.assertTrue(gondolas.size() == 1, "expected one gondola, found " + gondolas.size());
        return gondolas.get(0);
    }
}
