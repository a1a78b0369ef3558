/*
 * Builds the fixture most content tests share: a fresh overworld with two cable wheels 32 blocks
 * apart on x, a post midway between them, and a creative motor under wheel A. A fake player then
 * strings wheel A, the post and wheel B with haul rope, in that order. The constructor ticks the
 * server before and after stringing, and asserts the line is linked and turning, so every test
 * starts from a running line. addGondola and buildCabin place cabins under the rope, and set,
 * wheel and tick are small helpers the test classes call on the fixture's level and server.
 */
package com.obnolor.cablecars.content;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.obnolor.cablecars.content.gondola.GondolaAssembler;
import com.obnolor.cablecars.content.gondola.GondolaEntity;
import com.obnolor.cablecars.content.wheel.CableWheelBlockEntity;
import com.obnolor.cablecars.registry.CCBlocks;
import com.obnolor.cablecars.registry.CCItems;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlock;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.world.chunk.TicketController;

import standin.Loader;

/** A fresh overworld where a player strings two small bullwheels over one post with haul rope; a creative motor drives wheel A. */
final class DrivenLine {
    /**
     * All three nodes share y 70 and z 4, so the rope runs straight along x: 16 blocks from wheel
     * A to the post, then 16 more to wheel B.
     */
    static final BlockPos WHEEL_A = new BlockPos(4, 70, 4);
    static final BlockPos POST = new BlockPos(20, 70, 4);
    static final BlockPos WHEEL_B = new BlockPos(36, 70, 4);
    /** Under the strand at z = 5.5, between wheel A and the post. */
    static final BlockPos BASE = new BlockPos(12, 66, 5);

    /**
     * The server comes from Loader.start(), and the constructor then makes a new overworld on it.
     */
    final MinecraftServer server = Loader.start();
    final ServerLevel level;

    DrivenLine() {
        // Clearing the overworld's saved data files before creating the level keeps lines and
        // chunk tickets saved by an earlier fixture out of this one.
        server.savedDataFiles(Level.OVERWORLD).clear();
        level = server.createLevel(Level.OVERWORLD);
        // Registers the new level with the chunk ticket controller, as the reload in the chunk
        // ticket test does for its recreated level.
        TicketController.levelLoaded(level);
        set(WHEEL_A, CCBlocks.CABLE_WHEEL.get().defaultBlockState());
        set(WHEEL_B, CCBlocks.CABLE_WHEEL.get().defaultBlockState());
        set(POST, CCBlocks.CABLE_POST.get().defaultBlockState());
        set(WHEEL_A.below(), AllBlocks.CREATIVE_MOTOR.getDefaultState().setValue(CreativeMotorBlock.FACING, Direction.UP));
        // Five ticks let the placed wheels and post settle before any rope is strung.
        tick(5);
        FakePlayer player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "Stringer"));
        // A full stack of 64 haul rope covers the cost of this loop.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CCItems.HAUL_ROPE.get(), 64));
        // Clicking wheel A, then the post, then wheel B builds the path on the rope item, and the
        // final wheel click strings the line.
        for (BlockPos pos : List.of(WHEEL_A, POST, WHEEL_B))
            player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
        // Five more ticks let the rope link and the motor's speed reach wheel A before the check
        // below.
        tick(5);
        assertTrue(wheel(WHEEL_A).isLinked() && wheel(WHEEL_A).getSpeed() != 0, "line not strung or not driven");
    }

    /** Builds a cabin (two bases, two planks, a grip) under the rope and assembles it onto the line. */
    GondolaEntity addGondola() {
        buildCabin(BASE);
        // Assembles directly instead of through a player click, and the assertion fails the test
        // if assembly returns null.
        GondolaEntity gondola = GondolaAssembler.assemble(level, BASE, null);
        assertNotNull(gondola, "gondola did not assemble");
        return gondola;
    }

    /** Two bases at {@code base} and east of it, two planks and a grip above it. */
    void buildCabin(BlockPos base) {
        set(base, CCBlocks.GONDOLA_BASE.get().defaultBlockState());
        set(base.east(), CCBlocks.GONDOLA_BASE.get().defaultBlockState());
        set(base.above(), Blocks.OAK_PLANKS.defaultBlockState());
        set(base.above(2), Blocks.OAK_PLANKS.defaultBlockState());
        set(base.above(3), CCBlocks.CABLE_GRIP.get().defaultBlockState());
    }

    /**
     * The cast assumes a wheel block entity sits at pos; any other block entity throws
     * ClassCastException.
     */
    CableWheelBlockEntity wheel(BlockPos pos) {
        return (CableWheelBlockEntity) level.getBlockEntity(pos);
    }

    void set(BlockPos pos, BlockState state) {
        // UPDATE_ALL notifies neighbours and sends the change to clients, so placed blocks react
        // as they would to normal placement.
        level.setBlock(pos, state, Block.UPDATE_ALL);
    }

    void tick(int ticks) {
        // Each call runs one full server tick, and the always-true supplier tells tickServer it
        // still has time left in the tick.
        for (int i = 0; i < ticks; i++) server.tickServer(() -> true);
    }
}
