/*
 * Game tests for the cabin interior blocks. They check bench seating, how each piece orients from
 * the clicked face or the player's yaw, outline and collision shapes, light output, and ceiling
 * fittings that extend under top slabs. Two tests run a full cable line: buildLine places two
 * wheels and a motor, link joins the wheels, and buildFurnishedCabin builds the cabin and returns
 * the expected furniture states. Those tests then assemble the cabin into a gondola and compare
 * its contraption blocks, keyed by offset from BASE, against that map. Every position is relative
 * to the test structure and is turned into a world position through helper.absolutePos where a
 * world call needs one.
 */
package com.obnolor.cablecars.content.decor.interior;

import com.obnolor.cablecars.content.gondola.GondolaAssembler;
import com.obnolor.cablecars.content.gondola.GondolaEntity;
import com.obnolor.cablecars.content.wheel.CableWheelBlockEntity;
import com.obnolor.cablecars.registry.CCBlocks;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllTags;
import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlock;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Because the template prefix is disabled, TEMPLATE is looked up under the "cablecars" namespace
 * as given, without the class name in front.
 */
@GameTestHolder("cablecars")
@PrefixGameTestTemplate(false)
public class InteriorGameTests {

    /**
     * All tests share this one structure, so every fixed position below must fit inside its
     * bounds.
     */
    private static final String TEMPLATE = "empty_line";

    /**
     * The two wheels sit 24 blocks apart along x at the same height and depth, which gives a
     * straight cable between them.
     */
    private static final BlockPos WHEEL_A = new BlockPos(4, 6, 4);
    private static final BlockPos WHEEL_B = new BlockPos(28, 6, 4);
    /**
     * The motor is directly under WHEEL_A, and buildLine sets it to face UP toward that wheel.
     */
    private static final BlockPos MOTOR = new BlockPos(4, 5, 4);

    /**
     * BASE is the middle of the three gondola floor blocks and serves as the contraption origin.
     * Contraption lookups therefore use pos.subtract(BASE), so BENCH maps to offset (-1, 1, 0).
     */
    private static final BlockPos BASE = new BlockPos(16, 2, 5);
    /**
     * (15, 3, 5): on top of the western floor block.
     */
    private static final BlockPos BENCH = BASE.west().above();

    // a player can sit down on the bench, a second player can't, and the first one stays seated
    @GameTest(template = TEMPLATE, timeoutTicks = 60)
    public static void benchSeatsPlayers(GameTestHelper helper) {
        // This test uses its own position away from the cable line, so it needs no buildLine.
        BlockPos bench = new BlockPos(2, 2, 2);
        helper.setBlock(bench, InteriorBlocks.CABIN_BENCH.get());
        // The tag is checked first so that a seating failure below can be told apart from a
        // missing tag.
        helper.assertTrue(AllTags.AllBlockTags.SEATS.matches(helper.getBlockState(bench)),
                "bench is not in create:seats");

        Player sitter = helper.makeMockPlayer(GameType.SURVIVAL);
        Player standee = helper.makeMockPlayer(GameType.SURVIVAL);

        helper.useBlock(bench, sitter);
        // Using the bench must mount the player on a SeatEntity rather than on the bench block
        // itself.
        helper.assertTrue(sitter.getVehicle() instanceof SeatEntity, "player did not sit down");

        // The same bench is used again while it is occupied, so the second player must stay
        // unmounted.
        helper.useBlock(bench, standee);
        helper.assertTrue(standee.getVehicle() == null, "second player sat on an occupied bench");

        // After 10 ticks the first player must still ride a live seat. Dismounting before succeed
        // leaves no rider attached.
        helper.runAfterDelay(10, () -> {
            Entity vehicle = sitter.getVehicle();
            helper.assertTrue(vehicle instanceof SeatEntity seat && seat.isAlive(), "player was thrown off the bench");
            sitter.stopRiding();
            helper.succeed();
        });
    }

    // wall and ceiling pieces face the clicked side, floor pieces and straps follow the player's look
    @GameTest(template = TEMPLATE, timeoutTicks = 60)
    public static void placementFollowsClicksAndLooks(GameTestHelper helper) {
        BlockPos wall = new BlockPos(10, 3, 4);
        BlockPos ceiling = new BlockPos(13, 5, 4);
        BlockPos floorA = new BlockPos(6, 1, 2);
        BlockPos floorB = new BlockPos(8, 1, 2);
        // ceiling.east() is a separate support, so the hand strap does not land in the same cell
        // as the ceiling light.
        for (BlockPos support : List.of(wall, ceiling, ceiling.east(), floorA, floorB))
            helper.setBlock(support, Blocks.STONE);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        // All three wall pieces click different faces of the same stone block, so they land in
        // wall.north(), wall.east() and wall.west().
        place(helper, player, InteriorBlocks.CABIN_HANDRAIL.get(), wall, Direction.NORTH);
        place(helper, player, InteriorBlocks.CABIN_ROUTE_MAP.get(), wall, Direction.EAST);
        place(helper, player, InteriorBlocks.CABIN_LIGHT_PANEL.get(), wall, Direction.WEST);
        // Clicking the DOWN face puts the panel in ceiling.below().
        place(helper, player, InteriorBlocks.CABIN_LIGHT_PANEL.get(), ceiling, Direction.DOWN);
        helper.assertBlockProperty(wall.north(), CabinHandrailBlock.FACING, Direction.NORTH);
        helper.assertBlockProperty(wall.east(), CabinRouteMapBlock.FACING, Direction.EAST);
        helper.assertBlockProperty(wall.west(), CabinLightPanelBlock.FACING, Direction.WEST);
        helper.assertBlockProperty(ceiling.below(), CabinLightPanelBlock.FACING, Direction.DOWN);

        // Yaw 180 looks north. The bench is expected to face SOUTH, toward the player, and the
        // strap to run along Z, the look axis.
        player.setYRot(180);
        place(helper, player, InteriorBlocks.CABIN_BENCH.get(), floorA, Direction.UP);
        place(helper, player, InteriorBlocks.CABIN_HAND_STRAP.get(), ceiling.east(), Direction.DOWN);
        // Yaw 270 looks east, so the floor mat is expected on the X axis.
        player.setYRot(270);
        place(helper, player, InteriorBlocks.CABIN_FLOOR_MAT.get(), floorB, Direction.UP);
        helper.assertBlockProperty(floorA.above(), CabinBenchBlock.FACING, Direction.SOUTH);
        helper.assertBlockProperty(ceiling.east().below(), CabinHandStrapBlock.AXIS, Direction.Axis.Z);
        helper.assertBlockProperty(floorB.above(), CabinFloorMatBlock.AXIS, Direction.Axis.X);

        // Shape points are local to the block, 0 to 1 on each axis. A south-facing bench must have
        // its back near the north edge (z 0.1) and not near the south edge (z 0.9).
        assertShape(helper, floorA.above(), 0.5, 0.8, 0.1, true, "bench back");
        assertShape(helper, floorA.above(), 0.5, 0.8, 0.9, false, "bench back");
        assertShape(helper, wall.north(), 0.5, 0.8, 0.8, true, "handrail bar");
        // The west-facing wall light sits against the east side of its cell, which touches the
        // stone, so x 0.95 must be covered.
        assertShape(helper, wall.west(), 0.95, 0.5, 0.5, true, "wall light");
        // The ceiling light must fill the top of its cell (y 0.9) and leave the bottom (y 0.1)
        // empty.
        assertShape(helper, ceiling.below(), 0.5, 0.9, 0.5, true, "ceiling light");
        assertShape(helper, ceiling.below(), 0.5, 0.1, 0.5, false, "ceiling light");
        // The strap may have an outline, but its collision shape must be empty.
        helper.assertTrue(helper.getBlockState(ceiling.east().below())
                        .getCollisionShape(helper.getLevel(), helper.absolutePos(ceiling.east().below())).isEmpty(),
                "hand strap blocks heads");

        // Emission must be the full 15.
        helper.assertTrue(helper.getBlockState(ceiling.below())
                        .getLightEmission(helper.getLevel(), helper.absolutePos(ceiling.below())) == 15,
                "light panel is not lit");
        // The 5-tick wait gives the lighting engine time to propagate. The cell below the panel
        // then needs at least 13, which allows a small falloff.
        helper.runAfterDelay(5, () -> {
            int light = helper.getLevel().getBrightness(LightLayer.BLOCK, helper.absolutePos(ceiling.below(2)));
            helper.assertTrue(light >= 13, "block light under the panel is only " + light);
            helper.succeed();
        });
    }

    // under a top slab the light panel and the hand strap reach up to the slab
    @GameTest(template = TEMPLATE, timeoutTicks = 20)
    public static void ceilingFittingsReachUpToSlabs(GameTestHelper helper) {
        BlockPos slab = new BlockPos(13, 5, 6);
        // A top slab fills only the upper half of its cell, leaving a half-block gap above the
        // fittings placed under it.
        BlockState topSlab = Blocks.STONE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP);
        helper.setBlock(slab, topSlab);
        helper.setBlock(slab.east(), topSlab);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        place(helper, player, InteriorBlocks.CABIN_LIGHT_PANEL.get(), slab, Direction.DOWN);
        place(helper, player, InteriorBlocks.CABIN_HAND_STRAP.get(), slab.east(), Direction.DOWN);

        BlockPos light = slab.below();
        BlockPos strap = slab.east().below();
        // Both fittings must set UP when placed under a top slab.
        helper.assertBlockProperty(light, CabinLightPanelBlock.UP, true);
        helper.assertBlockProperty(strap, CabinHandStrapBlock.UP, true);

        // A y of 1.45 lies in the cell above, inside the slab's empty lower half, so the raised
        // shape must reach that high. It must also no longer cover 0.9, its normal ceiling height.
        assertShape(helper, light, 0.5, 1.45, 0.5, true, "raised ceiling light");
        assertShape(helper, light, 0.5, 0.9, 0.5, false, "raised ceiling light");
        assertShape(helper, strap, 0.5, 1.45, 0.5, true, "raised hand strap");

        // Swapping the slabs for full stone must clear UP again, so the fittings react to
        // neighbour changes and not only to placement.
        helper.setBlock(slab, Blocks.STONE);
        helper.setBlock(slab.east(), Blocks.STONE);
        helper.assertBlockProperty(light, CabinLightPanelBlock.UP, false);
        helper.assertBlockProperty(strap, CabinHandStrapBlock.UP, false);
        helper.succeed();
    }

    // a furnished cabin assembles with all its furniture, rides at rope speed and keeps the bench as a seat
    @GameTest(template = TEMPLATE, timeoutTicks = 300)
    public static void furnishedGondolaRides(GameTestHelper helper) {
        buildLine(helper);

        // LinkedHashMap keeps placement order for the checks. It is filled inside a later step, so
        // the lambdas share one final reference.
        Map<BlockPos, BlockState> interior = new LinkedHashMap<>();
        // Five ticks after buildLine the wheels are linked, and five ticks later the cabin is
        // built and assembled.
        helper.startSequence()
                .thenExecuteAfter(5, () -> link(helper))
                .thenExecuteAfter(5, () -> {
                    interior.putAll(buildFurnishedCabin(helper));
                    // Assembly starts from the absolute position of the centre floor block.
                    GondolaEntity gondola = GondolaAssembler.assemble(helper.getLevel(), helper.absolutePos(BASE), null);
                    helper.assertTrue(gondola != null, "furnished gondola did not assemble");
                    for (Map.Entry<BlockPos, BlockState> entry : interior.entrySet()) {
                        // Each furniture cell must now be air in the world, and the same state
                        // must appear in the contraption at its offset from BASE.
                        helper.assertBlockPresent(net.minecraft.world.level.block.Blocks.AIR, entry.getKey());
                        var info = gondola.getContraption().getBlocks().get(entry.getKey().subtract(BASE));
                        helper.assertTrue(info != null && info.state().equals(entry.getValue()),
                                "gondola did not take " + entry.getValue() + " along");
                    }
                    // Seats are stored as offsets, so the bench is looked up at BENCH minus BASE.
                    helper.assertTrue(gondola.getContraption().getSeats().contains(BENCH.subtract(BASE)),
                            "the bench is not a seat on the gondola");
                })
                .thenExecuteAfter(40, () -> {
                    GondolaEntity gondola = gondola(helper);
                    // Absolute values make the check independent of direction. The gondola must
                    // reach at least 99% of the rope speed.
                    double rope = Math.abs(wheel(helper, WHEEL_A).getRopeSpeed());
                    helper.assertTrue(Math.abs(gondola.getVelocity()) > rope * 0.99, "furnished gondola is not moving");
                    // The 6 is the three floor blocks, the two oak planks and the cable grip.
                    // Together with the six interior pieces this expects 12 blocks.
                    helper.assertTrue(gondola.getContraption().getBlocks().size() == interior.size() + 6,
                            "blocks fell off the gondola");
                    helper.assertTrue(helper.getLevel().getEntitiesOfClass(ItemEntity.class, helper.getBounds()).isEmpty(),
                            "something dropped as an item");

                    Player rider = helper.makeMockPlayer(GameType.SURVIVAL);
                    // The interaction targets the bench's local offset. It must report handled and
                    // seat the player on the gondola entity itself.
                    helper.assertTrue(gondola.handlePlayerInteraction(rider, BENCH.subtract(BASE), Direction.UP,
                            InteractionHand.MAIN_HAND), "the bench did not react");
                    helper.assertTrue(rider.getVehicle() == gondola, "player is not seated on the gondola");
                    rider.stopRiding();
                })
                .thenSucceed();
    }

    // disassembling a furnished gondola puts every piece of furniture back as it was
    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void interiorComesBackUnchanged(GameTestHelper helper) {
        buildLine(helper);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        Map<BlockPos, BlockState> interior = new LinkedHashMap<>();

        helper.startSequence()
                .thenExecuteAfter(5, () -> {
                    link(helper);
                    // The motor is removed right after linking, unlike in furnishedGondolaRides,
                    // before the cabin is assembled.
                    helper.destroyBlock(MOTOR);
                })
                .thenExecuteAfter(5, () -> {
                    interior.putAll(buildFurnishedCabin(helper));
                    helper.assertTrue(GondolaAssembler.assemble(helper.getLevel(), helper.absolutePos(BASE), null) != null,
                            "furnished gondola did not assemble");
                })
                .thenExecuteAfter(2, () -> {
                    // Sneaking while interacting at BlockPos.ZERO, which is BASE in local terms,
                    // is expected to disassemble the gondola. The next assertion then requires
                    // that no GondolaEntity is left in bounds.
                    player.setShiftKeyDown(true);
                    gondola(helper).handlePlayerInteraction(player, BlockPos.ZERO, Direction.UP, InteractionHand.MAIN_HAND);
                    helper.assertTrue(helper.getLevel().getEntitiesOfClass(GondolaEntity.class, helper.getBounds()).isEmpty(),
                            "gondola did not disassemble");
                    // Every furniture cell must return with exactly the state it had before
                    // assembly, including facing, axis and UP.
                    for (Map.Entry<BlockPos, BlockState> entry : interior.entrySet())
                        helper.assertTrue(helper.getBlockState(entry.getKey()).equals(entry.getValue()),
                                "expected " + entry.getValue() + " back at " + entry.getKey()
                                        + ", found " + helper.getBlockState(entry.getKey()));
                    helper.assertTrue(helper.getLevel().getEntitiesOfClass(ItemEntity.class, helper.getBounds()).isEmpty(),
                            "something dropped as an item");
                })
                .thenSucceed();
    }

    // builds a cabin hanging from a cable grip, places the furniture and returns its states by position
    private static Map<BlockPos, BlockState> buildFurnishedCabin(GameTestHelper helper) {
        // Three floor blocks at x 15 to 17 form the cabin floor.
        for (BlockPos floor : List.of(BASE.west(), BASE, BASE.east()))
            helper.setBlock(floor, CCBlocks.GONDOLA_BASE.get());
        // Two planks stacked above the eastern floor block carry the cable grip at (17, 5, 5).
        BlockPos hanger = BASE.east().above();
        helper.setBlock(hanger, Blocks.OAK_PLANKS);
        helper.setBlock(hanger.above(), Blocks.OAK_PLANKS);
        helper.setBlock(hanger.above(2), CCBlocks.CABLE_GRIP.get());

        Map<BlockPos, BlockState> interior = new LinkedHashMap<>();
        // Resulting layout: bench at (15,3,5) facing east, mat at (16,3,5), handrail at (16,4,5),
        // strap at (15,4,5) above the bench, light panel at (16,5,5), and route map at (17,4,4) on
        // the north side of the upper plank.
        interior.put(BENCH, facing(InteriorBlocks.CABIN_BENCH.get(), Direction.EAST));
        interior.put(BASE.above(), InteriorBlocks.CABIN_FLOOR_MAT.get().defaultBlockState()
                .setValue(CabinFloorMatBlock.AXIS, Direction.Axis.X));
        interior.put(BASE.above(2), facing(InteriorBlocks.CABIN_HANDRAIL.get(), Direction.WEST));
        interior.put(BENCH.above(), InteriorBlocks.CABIN_HAND_STRAP.get().defaultBlockState()
                .setValue(CabinHandStrapBlock.AXIS, Direction.Axis.X));
        interior.put(BASE.above(3), InteriorBlocks.CABIN_LIGHT_PANEL.get().defaultBlockState()
                .setValue(CabinLightPanelBlock.FACING, Direction.DOWN));
        interior.put(hanger.above().north(), facing(InteriorBlocks.CABIN_ROUTE_MAP.get(), Direction.NORTH));
        // The states are written to the world in insertion order only after the whole map is
        // built, and the same map is returned as the expected result.
        interior.forEach(helper::setBlock);
        return interior;
    }

    /**
     * This only works for blocks that have HORIZONTAL_FACING; otherwise setValue fails.
     */
    private static BlockState facing(Block block, Direction facing) {
        return block.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facing);
    }

    private static void place(GameTestHelper helper, Player player, Block block, BlockPos support, Direction face) {
        // UseOnContext works in world coordinates, so the support position is made absolute first.
        BlockPos pos = helper.absolutePos(support);
        ItemStack stack = new ItemStack(block);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // hit the middle of the clicked face of the support block
        Vec3 hit = Vec3.atCenterOf(pos).relative(face, 0.5);
        // Using the stack runs the item's own placement logic against the support's face. The
        // block goes to support.relative(face) with the player's current rotation.
        stack.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, pos, false)));
    }

    // checks whether the outline shape contains the given point
    private static void assertShape(GameTestHelper helper, BlockPos pos, double x, double y, double z,
                                    boolean inside, String what) {
        // The outline shape from getShape is checked, not the collision shape, so the coordinates
        // are block-local.
        VoxelShape shape = helper.getBlockState(pos).getShape(helper.getLevel(), helper.absolutePos(pos));
        // A shape can be made of several boxes, so the point counts as inside if any one of them
        // contains it.
        boolean found = shape.toAabbs().stream().anyMatch(box -> box.contains(x, y, z));
        helper.assertTrue(found == inside, what + " shape " + (inside ? "misses " : "covers ") + x + ", " + y + ", " + z);
    }

    private static void buildLine(GameTestHelper helper) {
        helper.setBlock(WHEEL_A, CCBlocks.CABLE_WHEEL.get());
        helper.setBlock(WHEEL_B, CCBlocks.CABLE_WHEEL.get());
        // Facing UP points the motor at WHEEL_A, which sits one block above it.
        helper.setBlock(MOTOR, AllBlocks.CREATIVE_MOTOR.getDefaultState().setValue(CreativeMotorBlock.FACING, Direction.UP));
    }

    private static void link(GameTestHelper helper) {
        // The wheel's structure block at WHEEL_B.south().east() must already be in place before
        // the wheels are linked.
        helper.assertBlockPresent(CCBlocks.CABLE_WHEEL_STRUCTURE.get(), WHEEL_B.south().east());
        CableWheelBlockEntity.link(helper.getLevel(), wheel(helper, WHEEL_A), wheel(helper, WHEEL_B), 0);
    }

    private static CableWheelBlockEntity wheel(GameTestHelper helper, BlockPos pos) {
        return helper.getBlockEntity(pos);
    }

    private static GondolaEntity gondola(GameTestHelper helper) {
        // Only entities inside this test's bounds are counted, so gondolas from other tests are
        // ignored.
        AABB bounds = helper.getBounds();
        List<GondolaEntity> gondolas = helper.getLevel().getEntitiesOfClass(GondolaEntity.class, bounds);
        // Exactly one gondola must exist; zero or several fail the test before get(0).
        helper.assertTrue(gondolas.size() == 1, "expected one gondola, found " + gondolas.size());
        return gondolas.get(0);
    }
}
