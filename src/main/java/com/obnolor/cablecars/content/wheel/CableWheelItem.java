/*
 * Refuses to place a cable wheel when CableWheelBlock.hasSpace reports too little room for the
 * wheel's size. In that case it shows the player an action-bar message with the footprint and
 * returns FAIL; otherwise placement goes ahead as normal.
 */
package com.obnolor.cablecars.content.wheel;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;

public class CableWheelItem extends BlockItem {

	private final WheelSize size;

	public CableWheelItem(CableWheelBlock block, Item.Properties properties) {
		super(block, properties);

		// The size is taken once from the block it places.
		this.size = block.size();
	}

	@Override
	public InteractionResult place(BlockPlaceContext context) {
		if (!CableWheelBlock.hasSpace(context.getLevel(), context.getClickedPos(), size)) {
			Player player = context.getPlayer();
			// The message is sent only on the server side and skipped when no player placed the
			// item.
			if (player != null && !context.getLevel().isClientSide()) {
				player.displayClientMessage(Component.translatable("cablecars.cable_wheel.not_enough_space", size.footprint())
						.withStyle(ChatFormatting.RED), true);
			}

			return InteractionResult.FAIL;
		}

		return super.place(context);
	}
}
