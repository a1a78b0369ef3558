/*
 * Drives one sneak-right-click through the server's normal item-use path to check that holding a
 * Medici coin sets a line's fare. The test places two cable wheels 24 blocks apart and ticks so
 * they fill their footprints. It strings them with the haul rope by clicking each wheel in turn,
 * then sneak-clicks a side block of wheel a while holding one groat. The helper click puts the
 * stack in the main hand and calls useItemOn with a hit on the block's top face, returning the
 * result.
 */
package com.obnolor.cablecars.compat.medici;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.authlib.GameProfile;
import com.obnolor.cablecars.content.line.CableLineManager;
import com.obnolor.cablecars.registry.CCBlocks;
import com.obnolor.cablecars.registry.CCItems;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Loader;

/** The fare click joins through the bus: a real right-click reaches the listener CableCars registers. */
class FareClickTest {

    @Test
    void ownersSneakClickWithCoinsSetsTheFare() {
        MinecraftServer server = Loader.start();
        ServerLevel level = server.createLevel(Level.OVERWORLD);
        BlockPos a = new BlockPos(0, 70, 0), b = new BlockPos(24, 70, 0);
        level.setBlock(a, CCBlocks.CABLE_WHEEL.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(b, CCBlocks.CABLE_WHEEL.get().defaultBlockState(), Block.UPDATE_ALL);
        // Without these ticks, a.east() would not yet belong to the wheel's footprint.
        Loader.tick(2); // the wheels fill their footprints
        ServerPlayer owner = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Owner"), ClientInformation.createDefault());

        // The owner strings the line with the haul rope, one click on each wheel.
        click(owner, a, new ItemStack(CCItems.HAUL_ROPE.get(), 64));
        // The second click reuses whatever stack the first click left in hand, so the rope carries
        // over between the two wheels.
        click(owner, b, owner.getMainHandItem());
        // The player who strung the line becomes its owner, which the fare click below requires.
        assertEquals(owner.getUUID(), CableLineManager.get(level).getLine(a).owner());

        // A sneak-click with a groat on a side block of the wheel.
        owner.setShiftKeyDown(true);
        ItemStack groat = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("medici:groat")));
        // a.east() is a footprint block, not the wheel itself, so this checks that clicks on the
        // footprint reach the line.
        assertEquals(InteractionResult.CONSUME, click(owner, a.east(), groat));
        // A single groat sets the fare to 10.
        assertEquals(10, CableLineManager.get(level).getLine(a).fare());
        // The groat is still in hand, so setting the fare uses the coin's value without taking it.
        assertEquals(1, owner.getMainHandItem().getCount());
    }

    private static InteractionResult click(ServerPlayer player, BlockPos pos, ItemStack held) {
        // Set first, because useItemOn works on the stack it is given and the game reads the same
        // stack from the hand.
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        return player.gameMode.useItemOn(player, player.level(), held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }
}
