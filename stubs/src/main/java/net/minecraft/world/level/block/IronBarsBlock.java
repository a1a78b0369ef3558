// Stand-in for Minecraft: a pane that joins to other panes and to the sturdy faces of its horizontal neighbours.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class IronBarsBlock extends Block {
    public static final MapCodec<IronBarsBlock> CODEC = simpleCodec(IronBarsBlock::new);
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    public static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION =
            Map.of(Direction.NORTH, NORTH, Direction.EAST, EAST, Direction.SOUTH, SOUTH, Direction.WEST, WEST);
    private static final Direction[] SIDES = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
    private static final VoxelShape POST = Block.box(7, 0, 7, 9, 16, 9);
    private static final Map<Direction, VoxelShape> ARMS = Map.of(
            Direction.NORTH, Block.box(7, 0, 0, 9, 16, 9), Direction.SOUTH, Block.box(7, 0, 7, 9, 16, 16),
            Direction.WEST, Block.box(0, 0, 7, 9, 16, 9), Direction.EAST, Block.box(7, 0, 7, 16, 16, 9));

    private final VoxelShape[] shapes = new VoxelShape[16];

    public IronBarsBlock(Properties properties) {
        super(properties);
        // Only the four side properties exist here. Minecraft's bars also carry WATERLOGGED, so no
        // state of these bars holds water.
        registerDefaultState(defaultBlockState().setValue(NORTH, false).setValue(EAST, false)
                .setValue(SOUTH, false).setValue(WEST, false));
    }

    @Override
    protected MapCodec<? extends IronBarsBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, EAST, SOUTH, WEST);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = defaultBlockState();
        for (Direction direction : SIDES) {
            BlockPos neighborPos = context.getClickedPos().relative(direction);
            BlockState neighbor = context.getLevel().getBlockState(neighborPos);
            state = state.setValue(PROPERTY_BY_DIRECTION.get(direction),
                    attachsTo(neighbor, neighbor.isFaceSturdy(context.getLevel(), neighborPos, direction.getOpposite())));
        }
        return state;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (!direction.getAxis().isHorizontal()) return state;
        return state.setValue(PROPERTY_BY_DIRECTION.get(direction),
                attachsTo(neighbor, neighbor.isFaceSturdy(level, neighborPos, direction.getOpposite())));
    }

    /** Panes join panes, and any block whose facing side is sturdy. */
    public final boolean attachsTo(BlockState state, boolean solidSide) {
        // Unlike Minecraft, walls do not join bars here, and no block is excepted from joining by
        // its sturdy side; Minecraft excepts leaves and barriers, among others.
        return solidSide || state.getBlock() instanceof IronBarsBlock;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        int index = 0;
        for (int i = 0; i < 4; i++) if (state.getValue(PROPERTY_BY_DIRECTION.get(SIDES[i]))) index |= 1 << i;
        if (shapes[index] == null) {
            VoxelShape shape = POST;
            for (int i = 0; i < 4; i++) if ((index & 1 << i) != 0) shape = Shapes.or(shape, ARMS.get(SIDES[i]));
            shapes[index] = shape;
        }
        return shapes[index];
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        // This is always true in this stub. Minecraft's bars stop sky light while waterlogged.
        return true;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        BlockState result = state;
        for (Direction direction : SIDES)
            result = result.setValue(PROPERTY_BY_DIRECTION.get(rotation.rotate(direction)), state.getValue(PROPERTY_BY_DIRECTION.get(direction)));
        return result;
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        BlockState result = state;
        for (Direction direction : SIDES)
            result = result.setValue(PROPERTY_BY_DIRECTION.get(mirror.mirror(direction)), state.getValue(PROPERTY_BY_DIRECTION.get(direction)));
        return result;
    }

    @Override
    protected boolean skipRendering(BlockState state, BlockState neighbor, Direction direction) {
        if (neighbor.is(this)) {
            if (!direction.getAxis().isHorizontal()) return true;
            if (state.getValue(PROPERTY_BY_DIRECTION.get(direction)) && neighbor.getValue(PROPERTY_BY_DIRECTION.get(direction.getOpposite())))
                return true;
        }
        return super.skipRendering(state, neighbor, direction);
    }
}
