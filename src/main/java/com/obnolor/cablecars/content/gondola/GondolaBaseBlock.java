/*
 * The Gondola Base is a cabin's floor block. A right-click on it with an empty main hand asks
 * GondolaAssembler, on the server, to lift the cabin standing on this floor onto the rope above;
 * the assembler reports any refusal to the player, and a cabin that departs earns them the
 * all_aboard advancement. The client only confirms the click.
 */
package com.obnolor.cablecars.content.gondola;

import com.obnolor.cablecars.content.CCAdvancements;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Floor block of a gondola cabin; an empty-hand click assembles the cabin. */
public class GondolaBaseBlock extends Block {

    public GondolaBaseBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        // The game also lands here with an item that did nothing on the block; only an empty hand
        // assembles.
        if (!player.getMainHandItem().isEmpty()) {
            return InteractionResult.PASS;
        }
        if (level instanceof ServerLevel serverLevel && GondolaAssembler.assemble(serverLevel, pos, player) != null) {
            CCAdvancements.award(player, CCAdvancements.ALL_ABOARD);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
