/*
 * The bullwheel block, one instance per WheelSize. It is a Create kinetic block turning about Y,
 * with a shaft end on its top and bottom faces, and its CableWheelBlockEntity ticks on both sides.
 * A tick after placement it fills the free cells of its square footprint with structure blocks
 * that point back to it; on removal its block entity takes the rope down and the structure
 * blocks that no longer lead to a wheel are cleared. findCenter maps any block of a wheel to the
 * centre.
 */
package com.obnolor.cablecars.content.wheel;

import com.obnolor.cablecars.registry.CCBlocks;
import com.simibubi.create.content.kinetics.base.IRotate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A bullwheel of one size. The block sits at the centre of a square of
 * {@link CableWheelStructuralBlock}s, footprint × footprint wide.
 */
public class CableWheelBlock extends Block implements IRotate, EntityBlock {

	private final WheelSize size;

	public CableWheelBlock(WheelSize size, Properties properties) {
		super(properties);
		this.size = size;
	}

	public WheelSize size() {
		return size;
	}

	/** Whether every cell of the footprint around {@code pos}, centre included, can be built in. */
	public static boolean hasSpace(Level level, BlockPos pos, WheelSize size) {
		for (int dx = -size.halfWidth; dx <= size.halfWidth; dx++) {
			for (int dz = -size.halfWidth; dz <= size.halfWidth; dz++) {
				if (!level.getBlockState(pos.offset(dx, 0, dz)).canBeReplaced()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * The centre of the wheel that {@code pos} belongs to, or null when the block there is
	 * neither a wheel nor a structure block leading to one. Reads only block states, so it gives
	 * the same answer on the client.
	 */
	@Nullable
	public static BlockPos findCenter(Level level, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		BlockPos center = state.getBlock() instanceof CableWheelStructuralBlock
				? CableWheelStructuralBlock.getMaster(level, pos, state) : pos;
		return level.getBlockState(center).getBlock() instanceof CableWheelBlock ? center : null;
	}

	// --- Footprint -----------------------------------------------------------

	@Override
	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
		// The footprint is filled on the next tick rather than inside this block change.
		if (!oldState.is(this)) {
			level.scheduleTick(pos, this, 1);
		}
	}

	@Override
	protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		BlockState part = CCBlocks.CABLE_WHEEL_STRUCTURE.get().defaultBlockState();
		for (int dx = -size.halfWidth; dx <= size.halfWidth; dx++) {
			for (int dz = -size.halfWidth; dz <= size.halfWidth; dz++) {
				BlockPos cell = pos.offset(dx, 0, dz);
				// Occupied cells are left alone, as are the parts already in place.
				if ((dx != 0 || dz != 0) && level.getBlockState(cell).canBeReplaced()) {
					// Each part faces one step closer to the centre, first along X, then along Z.
					Direction towards = dx > 0 ? Direction.WEST : dx < 0 ? Direction.EAST
							: dz > 0 ? Direction.NORTH : Direction.SOUTH;
					level.setBlock(cell, part.setValue(CableWheelStructuralBlock.FACING, towards), Block.UPDATE_ALL);
				}
			}
		}
	}

	@Override
	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		if (!state.is(newState.getBlock())) {
			// The block entity takes the rope down before it is removed.
			if (level.getBlockEntity(pos) instanceof CableWheelBlockEntity wheel) {
				wheel.destroy();
			}
			// With the centre gone, every part in the footprint that no longer leads to a wheel is
			// cleared; parts of a neighbouring wheel still lead to theirs and stay.
			for (int dx = -size.halfWidth; dx <= size.halfWidth; dx++) {
				for (int dz = -size.halfWidth; dz <= size.halfWidth; dz++) {
					BlockPos cell = pos.offset(dx, 0, dz);
					if (level.getBlockState(cell).getBlock() instanceof CableWheelStructuralBlock && findCenter(level, cell) == null) {
						level.setBlock(cell, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
					}
				}
			}
		}
		super.onRemove(state, level, pos, newState, movedByPiston);
	}

	// --- Kinetics ------------------------------------------------------------

	@Override
	public Direction.Axis getRotationAxis(BlockState state) {
		return Direction.Axis.Y;
	}

	/** A shaft drives the wheel from above or below. */
	@Override
	public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
		return face.getAxis() == Direction.Axis.Y;
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new CableWheelBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		return (tickLevel, tickPos, tickState, be) -> ((CableWheelBlockEntity) be).tick();
	}
}
