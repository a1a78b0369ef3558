// Stand-in for Create: the stress lines of a kinetic block's item tooltip.
package com.simibubi.create.foundation.item;

import com.simibubi.create.api.stress.BlockStressValues;
import com.simibubi.create.content.kinetics.base.IRotate;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

public class KineticStats implements TooltipModifier {
    protected final Block block;

    public KineticStats(Block block) {
        this.block = block;
    }

    /** Stats for the item's block if it is a kinetic block, else null. */
    @Nullable
    public static KineticStats create(Item item) {
        return item instanceof BlockItem blockItem && blockItem.getBlock() instanceof IRotate ? new KineticStats(blockItem.getBlock()) : null;
    }

    /** The stress impact and the capacity provided, each per RPM, when the block has one. */
    @Override
    public void modify(ItemStack stack, List<Component> tooltip) {
        double impact = BlockStressValues.getImpact(block);
        double capacity = BlockStressValues.getCapacity(block);
        if (impact > 0)
            tooltip.add(Component.translatable("create.tooltip.stressImpact").append(": " + impact + "x RPM").withStyle(ChatFormatting.GRAY));
        if (capacity > 0)
            tooltip.add(Component.translatable("create.tooltip.capacityProvided").append(": " + capacity + "x RPM").withStyle(ChatFormatting.GRAY));
    }
}
