/*
 * Fills the footprint of a bullwheel around its centre block. Each part faces one step closer to
 * the centre, so following FACING from part to part ends at the wheel: getMaster does that walk.
 * The wheel's renderer draws the rotor over the parts, which are invisible themselves. A part
 * drops nothing; removing one breaks the wheel it leads to, which drops the wheel item once and
 * clears the other parts.
 */
package com.obnolor.cablecars.content.wheel;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/**
 * One cell of a bullwheel's footprint other than its centre. FACING points
 * towards the next cell on the way to the centre.
 */
public class CableWheelStructuralBlock extends HorizontalDirectionalBlock {

	public static final MapCodec<CableWheelStructuralBlock> CODEC = simpleCodec(CableWheelStructuralBlock::new);

	public CableWheelStructuralBlock(Properties properties) {
		super(properties);
	}

	@Override
	protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
		return CODEC;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
	}

	/**
	 * The position where the chain of parts starting at {@code pos} ends: the wheel's centre
	 * while the wheel stands, otherwise the first cell that is not a part.
	 */
	public static BlockPos getMaster(BlockGetter level, BlockPos pos, BlockState state) {
		// Every step brings the chain one block closer to the centre, so it ends after at most
		// twice the largest half width; the bound only guards against parts set by hand.
		int steps = 2 * WheelSize.HUGE.halfWidth;
		while (steps-- > 0 && state.getBlock() instanceof CableWheelStructuralBlock) {
			pos = pos.relative(state.getValue(FACING));
			state = level.getBlockState(pos);
		}
		return pos;
	}

	@Override
	protected RenderShape getRenderShape(BlockState state) {
		return RenderShape.INVISIBLE;
	}

	@Override
	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		if (!state.is(newState.getBlock())) {
			// The chain is followed from this part's own state, since the world already holds the
			// new one here.
			BlockPos master = getMaster(level, pos, state);
			if (level.getBlockState(master).getBlock() instanceof CableWheelBlock) {
				level.destroyBlock(master, true);
			}
		}
		super.onRemove(state, level, pos, newState, movedByPiston);
	}
}
