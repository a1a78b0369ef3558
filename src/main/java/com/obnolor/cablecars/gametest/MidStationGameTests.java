/*
 * Game tests for mid stations, checked first on bare CableLoop geometry and saved data, then in
 * live worlds. The pure tests build loops with and without a station and compare station
 * distances, anchors and the NBT and network round trips. The world tests place wheels, a creative
 * motor and a mid station, then use a tick sequence: set the motor speed, then link the loop, then
 * assemble gondolas, then check every tick through onEachTick. Single-element arrays and maps
 * carry results out of those lambdas to the final assertions. Two tests share one line built
 * through sharedLineWithMidStation, with dwell on or off.
 */
package com.obnolor.cablecars.gametest;

import com.obnolor.cablecars.CCConfig;
import com.obnolor.cablecars.content.gondola.GondolaAssembler;
import com.obnolor.cablecars.content.gondola.GondolaEntity;
import com.obnolor.cablecars.content.line.CableLineManager;
import com.obnolor.cablecars.content.line.CableLoop;
import com.obnolor.cablecars.content.post.CablePostBlockEntity;
import com.obnolor.cablecars.content.wheel.CableWheelBlockEntity;
import com.obnolor.cablecars.registry.CCBlocks;
import com.obnolor.cablecars.registry.CCItems;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlock;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * A mid station sits on a line's rope as an extra stop: gondolas pass it on both strands,
 * dwell at it when the line has a dwell time, and breaking it takes the line down.
 */
@GameTestHolder("cablecars")
@PrefixGameTestTemplate(false)
public class MidStationGameTests {

    /**
     * Structure names are used as written, because PrefixGameTestTemplate(false) stops the class
     * name being added in front of them.
     */
    private static final String TEMPLATE = "empty_line";
    private static final String LARGE = "empty_large";
    /**
     * A position relative to the test structure, like every BlockPos handed to helper; absolutePos
     * converts it before any world or loop call.
     */
    private static final BlockPos STATION = new BlockPos(16, 6, 4);
    /** How long the gondolas rest during the dwell tests. */
    private static final int DWELL_SECONDS = 1;

    /**
     * Whatever the line looks like, at the mid station it's a station on both strands: the rope
     * rides a platform there (projection distance 0) and gondolas are slowed on approach and stop
     * exactly facing the sheaves, on either strand.
     */
    @GameTest(template = TEMPLATE)
    public static void midStationsSlowBothStrands(GameTestHelper helper) {
        // Three shapes, each with the station on node 1: a straight line, a right-angle turn at
        // the middle node, and a four-node path that climbs, falls and turns.
        List<List<BlockPos>> paths = List.of(
                List.<BlockPos>of(new BlockPos(0, 64, 0), new BlockPos(30, 66, 0), new BlockPos(60, 64, 0)),
                List.<BlockPos>of(new BlockPos(0, 64, 0), new BlockPos(30, 66, 0), new BlockPos(30, 66, 30)),
                List.<BlockPos>of(new BlockPos(0, 64, 0), new BlockPos(30, 70, 10), new BlockPos(40, 60, 50), new BlockPos(20, 64, 70)));
        // A plain post's anchor must be farther than this from any station, or gondolas would slow
        // there.
        double approach = CCConfig.STATION_APPROACH.get();
        // Every radius is crossed with every path, so nine loops are checked.
        for (double radius : new double[]{1.5, 2.5, 3.5}) {
            for (List<BlockPos> path : paths) {
                BlockPos station = path.get(1);
                // The same path is built twice, once naming node 1 as a mid station and once
                // without, so the two can be compared.
                CableLoop loop = CableLoop.build(path, radius, List.of(station)).loop();
                CableLoop plain = CableLoop.build(path, radius).loop();
                helper.assertTrue(loop != null && plain != null, "no loop for " + path + " r=" + radius);
                // Only index 1 may report as a mid station; the terminal nodes at 0 and size-1
                // must not.
                helper.assertTrue(loop.midStations().equals(List.of(station)) && loop.isMidStation(1)
                        && !loop.isMidStation(0) && !loop.isMidStation(path.size() - 1), "mid station not on the loop");
                // sameGeometry must differ while length matches within 1e-9: the station changes
                // how the line behaves, not where the rope runs.
                helper.assertTrue(!loop.sameGeometry(plain) && Math.abs(loop.length() - plain.length()) < 1e-9, "a mid station must not change the rope, only the line");

                // The anchors hold one rope position per strand for node 1, indexed 0 and 1 to
                // match the strand loop below.
                double[] anchors = loop.postAnchors(1);
                // The platform is half the sheave's circumference. For radius 1.5 that is about
                // 4.71 blocks, so 2.36 either side of the anchor.
                double platform = Math.PI * radius;
                for (int strand = 0; strand < 2; strand++) {
                    double anchor = anchors[strand];
                    helper.assertTrue(plain.distanceToStation(anchor) > approach, "plain post slows gondolas down");
                    // Samples run every 0.1 from just inside the platform's start to its end; the
                    // 0.01 keeps the first sample off the exact edge, and each must be exactly 0.
                    for (double d = -platform / 2 + 0.01; d < platform / 2; d += 0.1) {
                        helper.assertTrue(loop.distanceToStation(anchor + d) == 0, "strand " + (strand + 1) + " not in the station " + d + " from the sheaves");
                    }
                    // and the curve round the sheaves is platform too
                    for (CableLoop.RenderRange range : loop.renderRanges(1)) {
                        // secondStrand is true for strand index 1, so only curved ranges on the
                        // strand under test are sampled.
                        if (!range.straight() && range.secondStrand() == (strand == 1)) {
                            for (double t = range.from(); t <= range.to(); t += 0.1) {
                                helper.assertTrue(loop.distanceToStation(t) == 0, "curve at the mid station isn't platform");
                            }
                        }
                    }
                    // The point probed lies 3 blocks past the platform edge and past the curve's
                    // overhang, so its station distance must be about 3, within 0.1.
                    double outside = loop.distanceToStation(anchor + platform / 2 + 3 + curveOverhang(loop, strand));
                    helper.assertTrue(outside > 2.9 && outside < 3.1, "slow-down doesn't start 3 blocks out: " + outside);
                    // Approaching with true from one block before the anchor, and with false from
                    // one block after it, the stop must be exactly 1 block away, which puts it on
                    // the anchor.
                    helper.assertTrue(Math.abs(loop.distanceToStop(anchor - 1, true) - 1) < 1e-9
                            && Math.abs(loop.distanceToStop(anchor + 1, false) - 1) < 1e-9, "stop isn't at the sheaves");
                }
            }
        }
        helper.succeed();
    }

    /**
     * How far the strand's curve reaches past the sheaves' platform, in blocks — the outermost
     * curve point is sheaves + half the platform + this.
     */
    private static double curveOverhang(CableLoop loop, int strand) {
        // Stays 0 when node 1 has no curved range on this strand, so the caller then adds nothing.
        double extra = 0;
        for (CableLoop.RenderRange range : loop.renderRanges(1)) {
            if (!range.straight() && range.secondStrand() == (strand == 1)) {
                // Half the curve's length minus a quarter circumference. For radius 1.5 and a
                // 6-block curve: 3 − 2.356 ≈ 0.64; the largest such range wins.
                extra = Math.max(extra, (range.to() - range.from()) / 2 - Math.PI * loop.radius() / 2);
            }
        }
        return extra;
    }

    /**
     * Loops saved before mid stations existed still load as before, and loops without mid stations
     * are saved as before.
     */
    @GameTest(template = TEMPLATE)
    public static void loopsSavedWithoutMidStationsStillLoad(GameTestHelper helper) {
        // Four nodes with two posts in between, so both the posts and the radius have to survive
        // the round trips.
        List<BlockPos> nodes = List.of(
                new BlockPos(0, 64, 0), new BlockPos(30, 66, 0), new BlockPos(30, 66, 30), new BlockPos(64, 70, 30));
        // Built by hand to match the older saved form: only a Nodes long array and a Radius.
        CompoundTag old = new CompoundTag();
        old.put("Nodes", new LongArrayTag(nodes.stream().mapToLong(BlockPos::asLong).toArray()));
        old.putDouble("Radius", 2.5);
        CableLoop loaded = CableLoop.read(old);
        CableLoop plain = CableLoop.build(nodes, 2.5).loop();
        helper.assertTrue(loaded != null && loaded.sameGeometry(plain) && loaded.midStations().isEmpty(),
                "a loop saved before mid stations doesn't load unchanged");
        // Exact tag equality means a loop with no mid stations writes no extra keys.
        helper.assertTrue(plain.write().equals(old), "a loop without mid stations isn't saved as before");
        // …and the very first version's two endpoint wheels, without any post at all
        CompoundTag oldest = new CompoundTag();
        // The oldest form has only two positions under A and B, and must load as a two-wheel loop
        // with no posts.
        oldest.put("A", net.minecraft.nbt.NbtUtils.writeBlockPos(nodes.get(0)));
        oldest.put("B", net.minecraft.nbt.NbtUtils.writeBlockPos(nodes.get(3)));
        CableLoop straight = CableLoop.read(oldest);
        helper.assertTrue(straight != null && straight.posts().isEmpty() && straight.midStations().isEmpty(),
                "a two-wheel loop from the first version doesn't load");

        // a loop with mid stations survives both the disk and the network round trip
        CableLoop withStation = CableLoop.build(nodes, 2.5, List.of(nodes.get(2))).loop();
        // Disk round trip: node 2 must still be the station after reading, and node 1 must still
        // be a plain post.
        CableLoop reread = CableLoop.read(withStation.write());
        helper.assertTrue(reread != null && reread.sameGeometry(withStation) && reread.isMidStation(2) && !reread.isMidStation(1),
                "mid station lost when saved");
        // Network round trip. Zero readable bytes afterwards shows that read consumes exactly what
        // write produced.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        withStation.write(buf);
        CableLoop received = CableLoop.read(buf);
        helper.assertTrue(received != null && received.sameGeometry(withStation) && buf.readableBytes() == 0,
                "mid station lost on the network");
        helper.succeed();
    }

    /**
     * End to end: one gondola circles a line with a mid station on the middle post. It passes the
     * sheaves at station speed on both strands, is never in a station between them, and reaches
     * rope speed there.
     */
    @GameTest(template = LARGE, timeoutTicks = 1200)
    public static void gondolaSlowsAtMidStationOnBothStrands(GameTestHelper helper) {
        // Both wheels and the station share y and z, with the station halfway along a 40-block
        // span; base is where the cabin is built.
        BlockPos wheelA = new BlockPos(4, 8, 8);
        BlockPos wheelB = new BlockPos(44, 8, 8);
        BlockPos station = new BlockPos(24, 8, 8);
        BlockPos base = new BlockPos(9, 4, 9);
        helper.setBlock(wheelA, CCBlocks.CABLE_WHEEL.get());
        helper.setBlock(wheelB, CCBlocks.CABLE_WHEEL.get());
        helper.setBlock(station, CCBlocks.MID_STATION.get());
        // The motor under wheelA faces up, so it drives that wheel; its speed is set two ticks in.
        helper.setBlock(wheelA.below(), AllBlocks.CREATIVE_MOTOR.getDefaultState().setValue(CreativeMotorBlock.FACING, Direction.UP));
        // Absolute centre of the station block, compared with the gondola's world position each
        // tick.
        Vec3 sheaves = Vec3.atCenterOf(helper.absolutePos(station));
        double factor = CCConfig.STATION_SPEED_FACTOR.get();
        // These holders let the tick lambda keep results. slowest is keyed by which side of the
        // sheaves' z the gondola passes, so each strand gets its own entry.
        Map<Boolean, Double> slowest = new HashMap<>(); // slowest speed by strand
        double[] fastest = new double[1];
        double[] travelled = new double[1];
        double[] last = new double[1];

        // Timeline: the motor is set after 2 ticks and the line is linked and the gondola
        // assembled 4 ticks later. The tick checks then run until one full lap.
        helper.startSequence()
                .thenExecuteAfter(2, () -> {
                    CreativeMotorBlockEntity motor = helper.getBlockEntity(wheelA.below());
                    motor.getBehaviour(ScrollValueBehaviour.TYPE).setValue(64);
                })
                .thenExecuteAfter(4, () -> {
                    // The loop is built from absolute positions and names the middle post as the
                    // mid station.
                    CableLoop loop = CableLoop.build(List.of(helper.absolutePos(wheelA), helper.absolutePos(station), helper.absolutePos(wheelB)),
                            1.5, List.of(helper.absolutePos(station))).loop();
                    helper.assertTrue(CableWheelBlockEntity.link(helper.getLevel(), loop, 0), "line did not link");
                    CableCarsGameTests.buildCabin(helper, base);
                    GondolaEntity gondola = GondolaAssembler.assemble(helper.getLevel(), helper.absolutePos(base), null);
                    helper.assertTrue(gondola != null, "gondola did not assemble");
                    // Seeding last with the starting position keeps the first tick's step from
                    // counting the distance from zero.
                    last[0] = gondola.getRopePosition();

                    helper.onEachTick(() -> {
                        GondolaEntity g = gondola(helper);
                        CableLoop l = g.getLoop();
                        double rope = Math.abs(CableCarsGameTests.wheel(helper, wheelA).getRopeSpeed());
                        double v = Math.abs(g.getVelocity());
                        Vec3 at = l.pointAt(g.getRopePosition());
                        // Absolute steps are summed each tick; once the total passes the loop's
                        // length, the wait below ends.
                        travelled[0] += Math.abs(l.shortestDelta(last[0], g.getRopePosition()));
                        last[0] = g.getRopePosition();
                        // Within 0.3 blocks of the sheaves' x the gondola must be in a station.
                        // Its speed must equal rope speed times the station factor within 1e-6.
                        if (Math.abs(at.x - sheaves.x) < 0.3) {
                            helper.assertTrue(g.isInStation(), "gondola at the mid station is not in a station");
                            helper.assertTrue(Math.abs(v - rope * factor) < 1e-6, "gondola passes the mid station at " + v + ", not " + (rope * factor));
                            // Keeps the lowest speed per side. Reaching two keys later proves both
                            // strands passed the sheaves.
                            slowest.merge(at.z > sheaves.z, v, Math::min);
                        }
                        // well clear of any station the gondola is not in one and may run at rope speed
                        if (l.distanceToStation(g.getRopePosition()) > CCConfig.STATION_APPROACH.get() + 1) {
                            helper.assertTrue(!g.isInStation(), "gondola between stations counts as in one");
                            fastest[0] = Math.max(fastest[0], v / rope);
                        }
                    });
                }).thenWaitUntil(() -> helper.assertTrue(travelled[0] > gondola(helper).getLoop().length(), "gondola has not been round yet"))
                .thenExecute(() -> {
                    // One key per strand side is needed; a single pass on one strand leaves size
                    // 1.
                    helper.assertTrue(slowest.size() == 2, "gondola didn't pass the mid station on both strands: " + slowest);
                    // The best ratio of gondola speed to rope speed between stations must reach at
                    // least 0.99.
                    helper.assertTrue(fastest[0] > 0.99, "gondola never reached rope speed between stations: " + fastest[0]);
                })
                .thenSucceed();
    }

    /**
     * A line doesn't have to be straight to have a stop in the middle: a mid station in the elbow
     * between two straights turns the line there, and gondolas round the bend at crawling speed.
     */
    @GameTest(template = LARGE, timeoutTicks = 800)
    public static void lineTurnsAtMidStation(GameTestHelper helper) {
        // wheelA and the station share z, and the station and wheelB share x, so the line turns a
        // right angle at the station, which sits one block higher.
        BlockPos wheelA = new BlockPos(8, 8, 8);
        BlockPos station = new BlockPos(36, 9, 8);
        BlockPos wheelB = new BlockPos(36, 8, 38);
        BlockPos floor = new BlockPos(14, 3, 10);
        helper.setBlock(wheelA, CCBlocks.LARGE_CABLE_WHEEL.get());
        helper.setBlock(wheelB, CCBlocks.LARGE_CABLE_WHEEL.get());
        helper.setBlock(station, CCBlocks.MID_STATION.get());
        helper.setBlock(wheelA.below(), AllBlocks.CREATIVE_MOTOR.getDefaultState().setValue(CreativeMotorBlock.FACING, Direction.UP));

        // A survival mock player holding 64 Haul Rope strings the line by clicking, the same way a
        // player would.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CCItems.HAUL_ROPE.get(), 64));
        double factor = CCConfig.STATION_SPEED_FACTOR.get();
        boolean[] slowInCurve = new boolean[1];

        helper.startSequence()
                .thenExecuteAfter(2, () -> {
                    CreativeMotorBlockEntity motor = helper.getBlockEntity(wheelA.below());
                    motor.getBehaviour(ScrollValueBehaviour.TYPE).setValue(64);
                })
                .thenExecuteAfter(4, () -> {
                    // Clicking wheel, station, then wheel in that order strings the line; the
                    // first click lands at an offset from wheelA.
                    useOn(helper, player, wheelA.offset(2, 0, 1));
                    useOn(helper, player, station);
                    useOn(helper, player, wheelB);
                    CableWheelBlockEntity a = helper.getBlockEntity(wheelA);
                    CablePostBlockEntity post = helper.getBlockEntity(station);
                    helper.assertTrue(a.isLinked() && post.isLinked(), "line through the mid station not strung");
                    helper.assertTrue(a.getLoop().midStations().equals(List.of(helper.absolutePos(station))),
                            "the Haul Rope didn't make the Mid Station a station");
                    // The gondola checks below rely on the motor turning the line forwards.
                    helper.assertTrue(a.getSpeed() > 0, "expected the motor to turn the line forwards");
                })
                .thenExecuteAfter(2, () -> {
                    // Cabin built by hand: a gondola base, three planks above it, and a cable grip
                    // on top at four blocks up.
                    helper.setBlock(floor, CCBlocks.GONDOLA_BASE.get());
                    for (int y = 1; y <= 3; y++) {
                        helper.setBlock(floor.above(y), Blocks.OAK_PLANKS);
                    }
                    helper.setBlock(floor.above(4), CCBlocks.CABLE_GRIP.get());
                    helper.assertTrue(GondolaAssembler.assemble(helper.getLevel(), helper.absolutePos(floor), null) != null,
                            "gondola did not assemble");

                    helper.onEachTick(() -> {
                        GondolaEntity g = gondola(helper);
                        CableLoop loop = g.getLoop();
                        double t = g.getRopePosition();
                        // On every tick the grip's hang point must stay on the rope, through the
                        // bend too.
                        CableCarsGameTests.assertOnRope(helper, g, g.getHangPoint(), "grip");
                        double rope = Math.abs(CableCarsGameTests.wheel(helper, wheelA).getRopeSpeed());
                        // Only curved ranges at node 1 are checked, and the gondola must be at
                        // least one block inside each end, which keeps out the entry and exit of
                        // the bend.
                        for (CableLoop.RenderRange range : loop.renderRanges(1)) {
                            if (range.straight() || t < range.from() + 1. || t > range.to() - 1.) {
                                continue;
                            }
                            helper.assertTrue(g.isInStation(), "gondola in the mid station's curve is not in a station");
                            // Inside the curve the speed must be rope speed times the station
                            // factor within 1e-6, whichever way the velocity's sign points.
                            helper.assertTrue(Math.abs(Math.abs(g.getVelocity()) - rope * factor) < 1e-6, "gondola goes round the mid station at " + g.getVelocity() + ", not " + (rope * factor));
                            slowInCurve[0] = true;
                        }
                    });
                })
                .thenWaitUntil(() -> {
                    GondolaEntity g = gondola(helper);
                    // A heading with z above 0.99 means the gondola runs along +z toward wheelB.
                    // Together with slowInCurve this shows it went through the whole bend slowly.
                    Vec3 heading = g.getLoop().headingAt(g.getRopePosition());
                    helper.assertTrue(slowInCurve[0] && heading.z > 0.99, "gondola has not come round the mid station yet: heading " + heading);
                })
                .thenSucceed();
    }

    /**
     * Breaking the line at a mid station takes it down: the rope comes back as drops, and the
     * line's till is kept for the owner rather than dropped on the post that was broken.
     */
    @GameTest(template = LARGE, timeoutTicks = 100)
    public static void breakingMidStationTakesRopeDown(GameTestHelper helper) {
        // The station is raised two blocks and set off in z from the wheels, so the rope bends at
        // it.
        BlockPos wheelA = new BlockPos(6, 8, 6);
        BlockPos station = new BlockPos(23, 10, 9);
        BlockPos wheelB = new BlockPos(40, 8, 6);
        helper.setBlock(wheelA, CCBlocks.CABLE_WHEEL.get());
        helper.setBlock(wheelB, CCBlocks.CABLE_WHEEL.get());
        helper.setBlock(station, CCBlocks.MID_STATION.get());
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // The stack is kept so its count can be read after stringing; used is how much rope the
        // line took.
        ItemStack rope = new ItemStack(CCItems.HAUL_ROPE.get(), 64);
        player.setItemInHand(InteractionHand.MAIN_HAND, rope);
        int[] used = new int[1];

        helper.startSequence()
                .thenExecuteAfter(5, () -> {
                    useOn(helper, player, wheelA);
                    useOn(helper, player, station);
                    useOn(helper, player, wheelB);
                    CableWheelBlockEntity a = helper.getBlockEntity(wheelA);
                    helper.assertTrue(a.isLinked() && a.getLoop().isMidStation(1), "line through the mid station not strung");
                    // The same stack is in the player's hand, so the drop in its count is the rope
                    // the three clicks used.
                    used[0] = 64 - rope.getCount();
                    // money made on the line — the owner must get this back, not have it dropped
                    CableLineManager manager = CableLineManager.get(helper.getLevel());
                    // Seven gold nuggets go into the line's till. They must reach the owner, not
                    // the ground.
                    manager.addToTill(manager.getLine(helper.absolutePos(wheelA)), List.of(new ItemStack(Items.GOLD_NUGGET, 7)));
                })
                .thenExecuteAfter(5, () -> helper.getLevel().destroyBlock(helper.absolutePos(station), false))
                .thenExecuteAfter(2, () -> {
                    CableWheelBlockEntity a = helper.getBlockEntity(wheelA);
                    CableWheelBlockEntity b = helper.getBlockEntity(wheelB);
                    // Breaking the station alone must unlink both end wheels and remove the line
                    // from the manager.
                    helper.assertTrue(!a.isLinked() && !b.isLinked(), "wheels still roped after the mid station broke");
                    helper.assertTrue(CableLineManager.get(helper.getLevel()).getLine(helper.absolutePos(wheelA)) == null, "line still registered");
                    // Drops are gathered within 3 blocks around the broken station.
                    List<net.minecraft.world.entity.item.ItemEntity> drops = helper.getLevel().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                            new net.minecraft.world.phys.AABB(helper.absolutePos(station)).inflate(3));
                    int ropes = drops.stream().filter(e -> e.getItem().is(CCItems.HAUL_ROPE.get())).mapToInt(e -> e.getItem().getCount()).sum();
                    int coins = drops.stream().filter(e -> e.getItem().is(Items.GOLD_NUGGET)).mapToInt(e -> e.getItem().getCount()).sum();
                    // All the rope used to string the line must come back, no more and no less.
                    helper.assertTrue(ropes == used[0], "dropped " + ropes + " rope, expected " + used[0]);
                    helper.assertTrue(coins == 0, "the owner's till dropped where the mid station was broken: " + coins);
                    // The player who strung the line is its owner here, and takeUnclaimed for that
                    // UUID must return exactly the 7 nuggets.
                    int kept = CableLineManager.get(helper.getLevel()).takeUnclaimed(player.getUUID()).stream().mapToInt(ItemStack::getCount).sum();
                    helper.assertTrue(kept == 7, "the till wasn't kept for the line's owner: " + kept);
                })
                .thenSucceed();
    }

    /**
     * Gondolas keep {@link CCConfig#MIN_GONDOLA_SPACING} from each other on a line with a mid
     * station while every one of them goes round.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 1500)
    public static void gondolasKeepTheirSpacingThroughMidStation(GameTestHelper helper) {
        // Null turns off dwell and the stop counting; only spacing and laps are checked.
        sharedLineWithMidStation(helper, null);
    }

    /**
     * The same line, but the gondolas stop in the stations: they rest for
     * {@link #DWELL_SECONDS} at the mid station on both strands and at the terminals, while
     * keeping the spacing.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 3000)
    public static void gondolasDwellInStationsAndKeepTheirSpacing(GameTestHelper helper) {
        // One counter array per gondola UUID, created when that gondola is first seen stopped.
        Map<java.util.UUID, int[]> standing = new HashMap<>(); // ticks spent stationary: mid 0, mid 1, terminal
        sharedLineWithMidStation(helper, standing);
    }

    /**
     * Builds the shared line with a mid station at STATION and sets dwell on or off. It runs four
     * gondolas until all have lapped, and counts stops when standing is given.
     */
    private static void sharedLineWithMidStation(GameTestHelper helper, Map<java.util.UUID, int[]> standing) {
        CableCarsGameTests.buildLine(helper);
        helper.setBlock(STATION, CCBlocks.MID_STATION.get());
        List<BlockPos> bases = List.of(new BlockPos(9, 2, 5), new BlockPos(19, 2, 5), new BlockPos(11, 2, 2), new BlockPos(21, 2, 2));
        CableCarsGameTests.LineWatch watch = new CableCarsGameTests.LineWatch(helper);
        Vec3 sheaves = Vec3.atCenterOf(helper.absolutePos(STATION));
        // Seconds become ticks at 20 per second, so DWELL_SECONDS = 1 expects 20 ticks at each
        // stop.
        int dwell = standing == null ? 0 : DWELL_SECONDS * 20;
        helper.startSequence()
                .thenExecuteAfter(2, () -> CableCarsGameTests.setMotorSpeed(helper, 64))
                .thenExecuteAfter(4, () -> {
                    CableLoop loop = CableLoop.build(List.of(helper.absolutePos(CableCarsGameTests.WHEEL_A),
                            helper.absolutePos(STATION), helper.absolutePos(CableCarsGameTests.WHEEL_B)), 1.5, List.of(helper.absolutePos(STATION))).loop();
                    helper.assertTrue(CableWheelBlockEntity.link(helper.getLevel(), loop, 0), "line did not link");
                    CableLineManager.Line line = CableLineManager.get(helper.getLevel()).getLine(helper.absolutePos(CableCarsGameTests.WHEEL_A));
                    // Dwell is set in seconds (1 or 0), and the line must report it as 20 or 0
                    // ticks.
                    CableLineManager.get(helper.getLevel()).setDwell(line, standing == null ? 0 : 1);
                    helper.assertTrue(line.dwellTicks() == dwell, "the line's dwell is " + line.dwellTicks() + " ticks, not " + dwell);
                })
                .thenExecuteAfter(2, () -> {
                    // Four cabins at different bases, each assembled straight away; a failed
                    // assembly fails the test.
                    for (BlockPos base : bases) {
                        CableCarsGameTests.buildCabin(helper, base);
                        helper.assertTrue(GondolaAssembler.assemble(helper.getLevel(), helper.absolutePos(base), null) != null,
                                "gondola at " + base + " did not assemble");
                    }
                    // The watch checks MIN_GONDOLA_SPACING between gondolas until assertAllLapped
                    // passes.
                    watch.start(CCConfig.MIN_GONDOLA_SPACING.get());
                    // Without a standing map no stop counting is registered, so the spacing test
                    // sees no dwell checks.
                    if (standing == null) return;
                    // count the ticks spent stopped, and where: the mid station on either strand or a terminal
                    helper.onEachTick(() -> {
                        for (GondolaEntity g : CableCarsGameTests.gondolas(helper)) {
                            double t = g.getRopePosition();
                            // Measuring from 0.001 behind t with a 0.002 tolerance counts a
                            // gondola as at a stop when it sits on the stop point.
                            boolean atStop = g.getLoop().distanceToStop(t - 0.001, true) < 0.002;
                            if (atStop && g.getVelocity() == 0) {
                                Vec3 at = g.getLoop().pointAt(t);
                                // More than one block off the sheaves' x counts as a terminal,
                                // index 2. Otherwise the side of z picks mid-station slot 0 or 1.
                                int where = Math.abs(at.x - sheaves.x) > 1 ? 2 : (at.z > sheaves.z ? 0 : 1);
                                standing.computeIfAbsent(g.getUUID(), id -> new int[3])[where]++;
                            }
                        }
                    });
                })
                .thenWaitUntil(watch::assertAllLapped)
                .thenExecute(() -> {
                    if (standing == null) return;
                    // Every one of the four gondolas must have stopped at least once.
                    helper.assertTrue(standing.size() == bases.size(), "not every gondola stopped in a station");
                    for (int[] ticks : standing.values()) {
                        // Both terminals share index 2, so at least twice the dwell is required
                        // there, while each mid-station side needs one dwell.
                        helper.assertTrue(ticks[0] >= dwell && ticks[1] >= dwell && ticks[2] >= 2 * dwell,
                                "a gondola didn't dwell at every stop: mid station " + ticks[0] + " / " + ticks[1] + " ticks, terminals " + ticks[2] + ", dwell " + dwell);
                    }
                }).thenSucceed();
    }

    private static GondolaEntity gondola(GameTestHelper helper) {
        List<GondolaEntity> gondolas = CableCarsGameTests.gondolas(helper);
        // Fails the current check unless exactly one gondola exists, so the single-gondola tests
        // catch stray or missing gondolas.
        helper.assertTrue(gondolas.size() == 1, "expected one gondola, found " + gondolas.size());
        return gondolas.get(0);
    }

    private static void useOn(GameTestHelper helper, Player player, BlockPos relative) {
        // Simulates clicking the top face of the block's centre with the held item, which strings
        // the Haul Rope in the tests above.
        BlockPos pos = helper.absolutePos(relative);
        player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
    }
}
