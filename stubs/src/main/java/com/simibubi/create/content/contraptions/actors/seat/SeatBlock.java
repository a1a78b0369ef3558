// Stand-in for Create: a block one player at a time sits on by using it with an empty hand.
package com.simibubi.create.content.contraptions.actors.seat;

import com.simibubi.create.AllTags.AllBlockTags;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

public class SeatBlock extends Block {
    public SeatBlock(Properties properties, DyeColor color) {
        super(properties);
    }

    /** Sits the player down, unless a player already sits here; a non-player sitter is made to stand up. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (player.isShiftKeyDown())
            return InteractionResult.PASS;
        List<SeatEntity> seats = level.getEntitiesOfClass(SeatEntity.class, new AABB(pos));
        if (!seats.isEmpty()) {
            SeatEntity seat = seats.get(0);
            List<Entity> passengers = seat.getPassengers();
            if (!passengers.isEmpty() && passengers.get(0) instanceof Player)
                return InteractionResult.PASS;
            if (!level.isClientSide) {
                seat.ejectPassengers();
                player.startRiding(seat, true);
            }
            return InteractionResult.SUCCESS;
        }
        sitDown(level, pos, player);
        return InteractionResult.SUCCESS;
    }

    /** Whether {@code state} is something to sit on: a seat block or a block tagged {@code create:seats}. */
    public static boolean isSeat(BlockState state) {
        return state.getBlock() instanceof SeatBlock || AllBlockTags.SEATS.matches(state);
    }

    public static boolean isSeatOccupied(Level level, BlockPos pos) {
        return !level.getEntitiesOfClass(SeatEntity.class, new AABB(pos)).isEmpty();
    }

    /** Puts a seat entity on the block and the entity on it. */
    public static void sitDown(Level level, BlockPos pos, Entity entity) {
        if (level.isClientSide)
            return;
        SeatEntity seat = new SeatEntity(level, pos);
        seat.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        level.addFreshEntity(seat);
        entity.startRiding(seat, true);
    }
}
