/*
 * Implements a two-block sliding door whose lower half drives the motion through scheduled ticks.
 * A newly placed lower half, an upper half that lost its lower half, or checkPlatform schedules a
 * tick. Each tick looks for a platform edge ahead and one level down, moves SLIDE one step with
 * step(), plays a sound when leaving fully closed or fully open, and reschedules until the slide
 * stops changing. The upper half never acts on its own: updateShape copies SLIDE from the door
 * below whenever that block changes.
 */
package com.obnolor.cablecars.content.decor.exterior;

import com.mojang.serialization.MapCodec;
import com.obnolor.cablecars.content.decor.station.StationBlocks;
import com.simibubi.create.content.equipment.wrench.IWrenchable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A sliding door, two blocks tall, that opens while a platform edge is in front of it.
 *
 * <p>{@link #SLIDE} goes in five steps from closed (0) to {@link #OPEN}. Only the lower half
 * ticks; the upper half copies its slide from the block below.
 */
public class GondolaDoorBlock extends HorizontalDirectionalBlock implements IWrenchable {
    public static final MapCodec<GondolaDoorBlock> CODEC = simpleCodec(GondolaDoorBlock::new);

    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
    /**
     * Must run from 0 to OPEN: getShape indexes SHAPES by this value, and shapes() builds exactly
     * OPEN + 1 entries.
     */
    public static final IntegerProperty SLIDE = IntegerProperty.create("slide", 0, 4);
    public static final int OPEN = 4;

    /**
     * From closed with a platform present, steps happen at ticks t, t+2, t+4 and t+6, reaching
     * OPEN at t+6. The tick at t+8 finds nothing to change and stops rescheduling.
     */
    public static final int STEP_TICKS = 2;

    /** How many blocks in front, one level down, to look for a platform edge. */
    public static final int REACH = 2;

    /**
     * Indexed as half, then slide, then facing, with 0 for the lower half and 1 for the upper;
     * built once at class load.
     */
    private static final List<List<Map<Direction, VoxelShape>>> SHAPES =
            List.of(shapes(true), shapes(false));

    public GondolaDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState()
                .setValue(FACING, Direction.NORTH)
                .setValue(HALF, DoubleBlockHalf.LOWER)
                .setValue(SLIDE, 0));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, HALF, SLIDE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite());
        // Placing on top of a door on the same axis yields an upper half that starts at that
        // door's slide.
        return withHalf(state, context.getLevel(), context.getClickedPos());
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor,
        LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (direction == Direction.DOWN) {
            // Re-evaluate the half and copy the slide from a door below. An upper half left
            // without its lower half becomes one, and re-checks for a platform like a placed door.
            BlockState updated = withHalf(state, level, pos);
            if (state.getValue(HALF) == DoubleBlockHalf.UPPER && updated.getValue(HALF) == DoubleBlockHalf.LOWER) {
                level.scheduleTick(pos, this, 1);
            }
            return updated;
        }
        return state;
    }

    private BlockState withHalf(BlockState state, BlockGetter level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        // Pairing compares axes, not directions, so a north-facing door on a south-facing one
        // still forms an upper half.
        boolean paired = below.is(this) && below.getValue(FACING).getAxis() == state.getValue(FACING).getAxis();
        return state.setValue(HALF, paired ? DoubleBlockHalf.UPPER : DoubleBlockHalf.LOWER)
                .setValue(SLIDE, paired ? below.getValue(SLIDE) : state.getValue(SLIDE));
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Each slide step also calls onPlace with the same block, so this guard limits the extra
        // tick to a newly placed lower half.
        if (!state.is(oldState.getBlock()) && state.getValue(HALF) == DoubleBlockHalf.LOWER) {
            level.scheduleTick(pos, this, 1);
        }
    }

    /** Schedules a tick on a lower door half at {@code pos} so it re-checks for a platform. */
    public static void checkPlatform(LevelAccessor level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof GondolaDoorBlock door && state.getValue(HALF) == DoubleBlockHalf.LOWER) {
            level.scheduleTick(pos, door, 1);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (state.getValue(HALF) != DoubleBlockHalf.LOWER) {
            return;
        }
        int slide = state.getValue(SLIDE);
        boolean platform = platformInFront(level, pos, state.getValue(FACING));
        int next = step(slide, platform);

        // At rest (fully open with a platform, or closed without one), no tick is rescheduled, and
        // the door stays idle until something schedules a new one.
        if (next == slide) {
            return;
        }
        // UPDATE_ALL sends the change to clients and runs shape updates on neighbours, so the
        // upper half sees its DOWN neighbour change and copies the new slide.
        level.setBlock(pos, state.setValue(SLIDE, next), Block.UPDATE_ALL);
        // Only a move away from a rest position plays a sound: 0 to 1 gives the open sound, 4 to 3
        // the close sound. Steps mid-travel, including a reversal, stay silent.
        if (slide == 0 || slide == OPEN) {
            playSound(level, Vec3.atCenterOf(pos), next > slide);
        }
        level.scheduleTick(pos, this, STEP_TICKS);
    }

    /** Moves one step toward open when a platform is in front, otherwise one step toward closed. */
    public static int step(int slide, boolean platformInFront) {
        // For example, slide 2 with a platform gives 3, slide 4 with one stays 4, and slide 0
        // without one stays 0, which tick treats as rest.
        return platformInFront ? Math.min(OPEN, slide + 1) : Math.max(0, slide - 1);
    }

    /** Looks for a platform edge up to {@link #REACH} blocks in front, one level below the door. */
    private static boolean platformInFront(BlockGetter level, BlockPos pos, Direction facing) {
        // A door at y=64 facing north checks y=63 one and two blocks north; the first edge found
        // ends the search.
        BlockPos row = pos.below();
        for (int depth = 1; depth <= REACH; depth++) {
            if (isPlatformEdge(level.getBlockState(row.relative(facing, depth)))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPlatformEdge(BlockState below) {
        return below.is(StationBlocks.PLATFORM_EDGE.get());
    }

    /**
     * Plays the iron door sound, quieter and higher pitched.
     */
    public static void playSound(Level level, Vec3 pos, boolean opening) {
        level.playSound(null, pos.x, pos.y, pos.z,
                opening ? SoundEvents.IRON_DOOR_OPEN : SoundEvents.IRON_DOOR_CLOSE,
                SoundSource.BLOCKS, 0.5F, 1.3F);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        int half = state.getValue(HALF) == DoubleBlockHalf.LOWER ? 0 : 1;
        return SHAPES.get(half).get(state.getValue(SLIDE)).get(state.getValue(FACING));
    }

    private static List<Map<Direction, VoxelShape>> shapes(boolean lower) {
        // A one-pixel-deep strip along the north face: one pixel tall at the bottom of the lower
        // half, two at the top of the upper half.
        VoxelShape frame = lower ? box(0, 0, 0, 16, 1, 1) : box(0, 14, 0, 16, 16, 1);
        List<Map<Direction, VoxelShape>> shapes = new ArrayList<>();
        for (int slide = 0; slide <= OPEN; slide++) {
            // Each step widens the central gap by two pixels per side: slide 1 gives panels 0–6
            // and 10–16, and slide 3 gives 0–2 and 14–16. Closed is a full block, and open is the
            // frame alone.
            int gap = 2 * slide;
            VoxelShape north = slide == 0
                    ? Shapes.block()
                    : slide == OPEN
                            ? frame
                            : Shapes.or(frame, box(0, 0, 0, 8 - gap, 16, 1), box(8 + gap, 0, 0, 16, 16, 1));
            shapes.add(ExteriorShapes.horizontal(north));
        }
        return shapes;
    }

    @Override
    protected VoxelShape getBlockSupportShape(BlockState state, BlockGetter level, BlockPos pos) {
        // Support checks see a full block in every slide state, even when the outline is only the
        // frame.
        return Shapes.block();
    }

    @Override
    protected boolean skipRendering(BlockState state, BlockState neighbor, Direction direction) {
        // Faces that touch another door block, such as the seam between the two halves, are
        // skipped.
        return neighbor.is(this) || super.skipRendering(state, neighbor, direction);
    }
}
