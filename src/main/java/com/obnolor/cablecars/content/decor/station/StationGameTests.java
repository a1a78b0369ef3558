package com.obnolor.cablecars.content.decor.station;

import com.obnolor.cablecars.content.gondola.GondolaAssembler;
import com.obnolor.cablecars.content.gondola.GondolaEntity;
import com.obnolor.cablecars.content.wheel.CableWheelBlockEntity;
import com.obnolor.cablecars.registry.CCBlocks;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlock;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests for the station decor blocks.
 *
 * <p>Blocks are placed by using their item on a face of a {@link BlockHitResult}, the same way a
 * player's click places them.</p>
 */
@GameTestHolder("cablecars")
@PrefixGameTestTemplate(false)
public class StationGameTests {

    /**
     * Every test runs in the same empty template, so all positions below are relative to its
     * corner.
     */
    private static final String TEMPLATE = "empty_line";

    /**
     * The two wheels are 24 blocks apart on the same row. The motor sits directly under the first
     * wheel to drive it.
     */
    private static final BlockPos WHEEL_A = new BlockPos(4, 6, 4);
    private static final BlockPos WHEEL_B = new BlockPos(28, 6, 4);
    private static final BlockPos MOTOR = new BlockPos(4, 5, 4);

    /**
     * The cabin base sits between the wheels, at x 16. Station blocks are laid out around it.
     */
    private static final BlockPos BASE = new BlockPos(16, 2, 5);

    /**
     * Directional blocks take their facing from the player and turn with the wrench, and the
     * sign placed on a wall sits against it.
     */
    @GameTest(template = TEMPLATE)
    public static void directionalBlocksFollowThePlayer(GameTestHelper helper) {
        final Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // A yaw of -90 faces +X, which is east. Every facing asserted in this test follows from
        // that.
        player.setYRot(-90); // facing east

        // Stone floor for the edge, the railing and the tyre conveyor.
        final BlockPos floor = new BlockPos(2, 1, 2);
        // Floor blocks sit two apart, at z 2, 4 and 6, so each placed block has no station
        // neighbour that could change its state.
        for (int i = 0; i < 3; i++) {
            helper.setBlock(floor.south(2 * i), Blocks.STONE);
        }

        place(helper, player, StationBlocks.PLATFORM_EDGE, floor, Direction.UP, new Vec3(0.5, 1, 0.5));
        helper.assertBlockProperty(floor.above(), StationPlatformEdgeBlock.FACING, Direction.EAST);

        final BlockPos railing = floor.south(2).above();
        place(helper, player, StationBlocks.RAILING, floor.south(2), Direction.UP, new Vec3(0.5, 1, 0.5));
        helper.assertBlockProperty(railing, StationRailingBlock.FACING, Direction.EAST);
        // The outline must sit on the east edge of the block, and the collision must reach
        // high enough that it cannot be jumped over.
        final BlockState railingState = helper.getBlockState(railing);
        final AABB rail = railingState.getShape(helper.getLevel(), helper.absolutePos(railing)).bounds();
        // 14/16 is 0.875 and exact in float and double, so == is reliable here.
        helper.assertTrue(rail.minX == 14 / 16f && rail.maxX == 1 && rail.minZ == 0 && rail.maxZ == 1,
                "railing facing east is not on the east edge: " + rail);
        final double collisionTop = railingState.getCollisionShape(helper.getLevel(), helper.absolutePos(railing)).max(Direction.Axis.Y);
        // 1.5 is half a block above the full cube, which is the usual height that stops a jump.
        helper.assertTrue(collisionTop == 1.5, "railing can be jumped over, collision top " + collisionTop);

        // The tyre conveyor runs along the direction the player faces.
        place(helper, player, StationBlocks.TYRE_CONVEYOR, floor.south(4), Direction.UP, new Vec3(0.5, 1, 0.5));
        helper.assertBlockProperty(floor.south(4).above(), StationTyreConveyorBlock.AXIS, Direction.Axis.X);

        // The wrench turns the tyres to the other axis and the edge a quarter turn.
        final StationTyreConveyorBlock belt = StationBlocks.TYRE_CONVEYOR.get();
        // Rotating about UP swaps the tyre axis X to Z. The same rotation turns the edge from EAST
        // to SOUTH.
        final BlockState turnedBelt = belt.getRotatedBlockState(helper.getBlockState(floor.south(4).above()), Direction.UP);
        final BlockState turnedEdge = StationBlocks.PLATFORM_EDGE.get()
                .getRotatedBlockState(helper.getBlockState(floor.above()), Direction.UP);
        helper.assertTrue(turnedBelt.getValue(StationTyreConveyorBlock.AXIS) == Direction.Axis.Z, "wrench did not turn the tyres");
        helper.assertTrue(turnedEdge.getValue(StationPlatformEdgeBlock.FACING) == Direction.SOUTH, "wrench did not turn the edge");

        // Pressed against a wall, the sign must sit against it instead of a block out from it.
        final BlockPos wall = new BlockPos(8, 2, 2);
        helper.setBlock(wall, Blocks.STONE);
        // The hit at x 0 of the wall is its west face, so the sign lands one block west and faces
        // west.
        place(helper, player, StationBlocks.SIGN, wall, Direction.WEST, new Vec3(0, 0.5, 0.5));
        helper.assertBlockProperty(wall.west(), StationSignBlock.FACING, Direction.WEST);
        final AABB sign = helper.getBlockState(wall.west()).getShape(helper.getLevel(), helper.absolutePos(wall.west())).bounds();
        // 15/16 is 0.9375. A one-pixel sign pressed against the wall on its east side spans x
        // 0.9375 to 1.
        helper.assertTrue(sign.minX == 15 / 16f && sign.maxX == 1, "sign is not against the wall: " + sign);

        helper.succeed();
    }

    /**
     * The roof panel takes the half matching the clicked face and the height of the click.
     */
    @GameTest(template = TEMPLATE)
    public static void roofPanelPicksItsHalf(GameTestHelper helper) {
        final Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // A yaw of 180 faces north, which gives the span axis Z asserted below.
        player.setYRot(180); // facing north, the span axis ends up Z

        final BlockPos ceiling = new BlockPos(10, 4, 2);
        final BlockPos floor = new BlockPos(10, 1, 4);
        final BlockPos wallLow = new BlockPos(12, 2, 6);
        final BlockPos wallHigh = new BlockPos(12, 2, 8);
        for (BlockPos pos : List.of(ceiling, floor, wallLow, wallHigh)) {
            helper.setBlock(pos, Blocks.STONE);
        }

        place(helper, player, StationBlocks.ROOF, ceiling, Direction.DOWN, new Vec3(0.5, 0, 0.5));
        place(helper, player, StationBlocks.ROOF, floor, Direction.UP, new Vec3(0.5, 1, 0.5));
        // The upper and lower half of a wall face are two different touches.
        place(helper, player, StationBlocks.ROOF, wallLow, Direction.WEST, new Vec3(0, 0.8, 0.5));
        place(helper, player, StationBlocks.ROOF, wallHigh, Direction.WEST, new Vec3(0, 0.2, 0.5));

        helper.assertBlockProperty(ceiling.below(), StationRoofBlock.HALF, Half.TOP);
        helper.assertBlockProperty(floor.above(), StationRoofBlock.HALF, Half.BOTTOM);
        helper.assertBlockProperty(wallLow.west(), StationRoofBlock.HALF, Half.TOP);
        helper.assertBlockProperty(wallHigh.west(), StationRoofBlock.HALF, Half.BOTTOM);

        // The axis follows the player's facing, and a top panel fills the upper half.
        helper.assertBlockProperty(floor.above(), StationRoofBlock.AXIS, Direction.Axis.Z);
        final AABB flat = helper.getBlockState(ceiling.below()).getShape(helper.getLevel(), helper.absolutePos(ceiling.below())).bounds();
        // A TOP panel fills y 0.5 to 1, so it sits flush against the ceiling it was placed on.
        helper.assertTrue(flat.minY == 0.5 && flat.maxY == 1, "top roof panel shape " + flat);
        helper.succeed();
    }

    /**
     * A top roof panel keeps sky light from the block below it.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void roofPanelShadesBelow(GameTestHelper helper) {
        final BlockPos roof = new BlockPos(20, 10, 2);
        // The open column is four blocks east of the roof, so it is not shaded by it. It gives the
        // sky level to compare against.
        final BlockPos unshaded = new BlockPos(24, 9, 2);

        helper.setBlock(roof, StationBlocks.ROOF.get().defaultBlockState().setValue(StationRoofBlock.HALF, Half.TOP));
        // Light is recalculated over later ticks, so the check repeats until it passes or the 100
        // tick timeout ends the test.
        helper.succeedWhen(() -> {
            final int open = helper.getLevel().getBrightness(LightLayer.SKY, helper.absolutePos(unshaded));
            final int shaded = helper.getLevel().getBrightness(LightLayer.SKY, helper.absolutePos(roof.below()));
            // This guards against a template with a cover over it, which would make the comparison
            // below meaningless.
            helper.assertTrue(open == 15, "no open sky above the test area: " + open);
            helper.assertTrue(shaded < open, "the roof lets the sky through: " + shaded);
        });
    }

    /**
     * The lamp hangs from a ceiling or stands on a floor like a lantern, gives full light, and
     * drops when its ceiling goes.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void lampHangsLikeALantern(GameTestHelper helper) {
        final Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        final BlockPos under = new BlockPos(6, 5, 6);
        final BlockPos anchor = new BlockPos(10, 1, 6);
        final BlockPos hanging = under.below();
        final BlockPos standing = anchor.above();
        helper.setBlock(under, Blocks.STONE);
        helper.setBlock(anchor, Blocks.STONE);
        helper.startSequence()
                .thenExecute(() -> {
                    // The pitch decides between a hanging and a standing lamp. -90 looks straight
                    // up and 90 straight down.
                    player.setXRot(-90); // looking up
                    place(helper, player, StationBlocks.LAMP, under, Direction.DOWN, new Vec3(0.5, 0, 0.5));
                    player.setXRot(90); // looking down
                    place(helper, player, StationBlocks.LAMP, anchor, Direction.UP, new Vec3(0.5, 1, 0.5));
                    helper.assertBlockProperty(hanging, StationLampBlock.HANGING, true);
                    helper.assertBlockProperty(standing, StationLampBlock.HANGING, false);
                })
                .thenWaitUntil(() -> {
                    final int light = helper.getLevel().getBrightness(LightLayer.BLOCK, helper.absolutePos(hanging));
                    helper.assertTrue(light == 15, "lamp gives light " + light);
                })
                .thenExecute(() -> helper.setBlock(under, Blocks.AIR))
                // Without its ceiling the hanging lamp is gone, the standing one stays.
                .thenExecuteAfter(1, () -> {
                    helper.assertBlockNotPresent(StationBlocks.LAMP.get(), hanging);
                    helper.assertBlockPresent(StationBlocks.LAMP.get(), standing);
                })
                .thenSucceed();
    }

    /**
     * A lamp on the underside of a top half roof panel hangs from it, updates when the roof
     * becomes a full block, and drops once the roof is gone.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 20)
    public static void lampHangsFromAHalfBlockRoof(GameTestHelper helper) {
        final Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        final BlockPos beam = new BlockPos(6, 6, 2);
        final BlockPos roof = beam.below();
        final BlockPos lamp = roof.below();
        helper.setBlock(beam, Blocks.STONE);
        helper.startSequence()
                .thenExecute(() -> {
                    player.setXRot(-90);
                    place(helper, player, StationBlocks.ROOF, beam, Direction.DOWN, new Vec3(0.5, 0, 0.5));
                    helper.assertBlockProperty(roof, StationRoofBlock.HALF, Half.TOP);
                    // The hit at y 0.5 is the underside of the TOP half panel, which fills the
                    // upper half of its block.
                    place(helper, player, StationBlocks.LAMP, roof, Direction.DOWN, new Vec3(0.5, 0.5, 0.5));
                    helper.assertBlockProperty(lamp, StationLampBlock.HANGING, true);
                    helper.assertBlockProperty(lamp, StationLampBlock.UP, true);
                    // Swapping the panel for a full block must clear UP on the lamp within one
                    // tick.
                    helper.setBlock(roof, Blocks.STONE); // a full block in place of the roof panel
                })
                .thenExecuteAfter(1, () -> {
                    helper.assertBlockProperty(lamp, StationLampBlock.UP, false);
                    helper.setBlock(roof, Blocks.AIR);
                })
                .thenExecuteAfter(1, () -> helper.assertBlockNotPresent(StationBlocks.LAMP.get(), lamp))
                .thenSucceed();
    }

    /**
     * A gondola leaving a station must leave the station blocks around it in place.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 200)
    public static void stationStaysBehindWhenGondolaDeparts(GameTestHelper helper) {
        buildLine(helper);

        final BlockState edge = StationBlocks.PLATFORM_EDGE.get().defaultBlockState().setValue(StationPlatformEdgeBlock.FACING, Direction.SOUTH);
        final BlockState tiles = StationBlocks.PLATFORM_TILES.get().defaultBlockState();
        final BlockState belt = StationBlocks.TYRE_CONVEYOR.get().defaultBlockState().setValue(StationTyreConveyorBlock.AXIS, Direction.Axis.X);
        final BlockState roof = StationBlocks.ROOF.get().defaultBlockState();
        final Map<BlockPos, BlockState> station = Map.of(
                BASE.north(), edge,
                BASE.east().north(), edge,
                BASE.south(), tiles,
                BASE.east().south(), tiles,
                BASE.east(2), belt,
                BASE.west(), roof);

        // A lamp standing on the cabin base, which must board the gondola.
        final BlockPos lamp = BASE.east().above();
        // A one-element array lets the lambdas below share the start position.
        final Vec3[] start = new Vec3[1];
        helper.startSequence()
                .thenExecuteAfter(5, () -> link(helper))
                .thenExecuteAfter(5, () -> {
                    buildCabin(helper, BASE);
                    station.forEach(helper::setBlock);
                    helper.setBlock(lamp, StationBlocks.LAMP.get().defaultBlockState());

                    // Assembly takes the cabin blocks out of the world. The station blocks set
                    // beside the cabin must stay where they are.
                    final GondolaEntity gondola = GondolaAssembler.assemble(helper.getLevel(), helper.absolutePos(BASE), null);
                    helper.assertTrue(gondola != null, "gondola did not assemble");
                    start[0] = gondola.position();

                    // The cabin blocks and the lamp have left the world for the gondola.
                    helper.assertBlockPresent(Blocks.AIR, BASE);
                    helper.assertBlockPresent(Blocks.AIR, BASE.east());
                    helper.assertBlockPresent(Blocks.AIR, lamp);
                    helper.assertTrue(gondola.getContraption().getBlocks().values().stream().anyMatch(info -> info.state().is(StationBlocks.LAMP.get())),
                            "the lamp did not board the gondola");

                    assertStation(helper, station);
                })
                .thenExecuteAfter(40, () -> {
                    final List<GondolaEntity> gondolas = helper.getLevel().getEntitiesOfClass(GondolaEntity.class, helper.getBounds());
                    helper.assertTrue(gondolas.size() == 1, "expected one gondola, found " + gondolas.size());
                    final double travelled = gondolas.get(0).position().distanceTo(start[0]);
                    helper.assertTrue(travelled > 2, "gondola did not leave the platform: moved " + travelled);
                    assertStation(helper, station);
                })
                .thenSucceed();
    }

    private static void assertStation(GameTestHelper helper, Map<BlockPos, BlockState> station) {
        // Block states are shared instances, so == checks that both the block and every property
        // are unchanged.
        station.forEach((pos, state) -> helper.assertTrue(helper.getBlockState(pos) == state,
                "station block at " + pos + " is now " + helper.getBlockState(pos)));
    }

    /**
     * Uses the item on the given face of a block, with the hit at the given offset inside it,
     * the way a player's click does.
     */
    private static void place(GameTestHelper helper, Player player, ItemLike item, BlockPos relative, Direction face, Vec3 hit) {
        final ItemStack stack = new ItemStack(item);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);

        final BlockPos pos = helper.absolutePos(relative);
        // The hit is an offset inside the block. For example, (0, 0.5, 0.5) on the WEST face is
        // the centre of that face.
        final Vec3 location = Vec3.atLowerCornerOf(pos).add(hit);
        stack.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(location, face, pos, false)));
    }

    private static void buildLine(GameTestHelper helper) {
        // Setting the wheels here and linking them five ticks later gives their block entities
        // time to exist.
        helper.setBlock(WHEEL_A, CCBlocks.CABLE_WHEEL.get());
        helper.setBlock(WHEEL_B, CCBlocks.CABLE_WHEEL.get());
        helper.setBlock(MOTOR, AllBlocks.CREATIVE_MOTOR.getDefaultState().setValue(CreativeMotorBlock.FACING, Direction.UP));
    }

    private static void link(GameTestHelper helper) {
        final CableWheelBlockEntity a = helper.getBlockEntity(WHEEL_A);
        final CableWheelBlockEntity b = helper.getBlockEntity(WHEEL_B);
        CableWheelBlockEntity.link(helper.getLevel(), a, b, 0);
    }

    /**
     * A small cabin: two gondola bases, two planks on the first and a cable grip on top.
     */
    private static void buildCabin(GameTestHelper helper, BlockPos base) {
        helper.setBlock(base, CCBlocks.GONDOLA_BASE.get());
        helper.setBlock(base.east(), CCBlocks.GONDOLA_BASE.get());
        helper.setBlock(base.above(), Blocks.OAK_PLANKS);
        helper.setBlock(base.above(2), Blocks.OAK_PLANKS);
        helper.setBlock(base.above(3), CCBlocks.CABLE_GRIP.get());
    }
}
