/*
 * Strings haul rope through player clicks on wheels and posts in levels built by newLevel. It
 * checks the chat message for each refusal, how rope is paid from the inventory, the rope speed
 * cap, the stress a line puts on Create's kinetics, that lines are saved, and what breaking a node
 * does. Clicks go through Players.useOn with the main-hand item, so the rope stack carries the
 * selected path from one click to the next. p places every node at y 70, so distances between
 * nodes come from x and z alone. Tests that need a driven line use DrivenLine instead of newLevel.
 */
package com.obnolor.cablecars.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnolor.cablecars.CCConfig;
import com.obnolor.cablecars.content.line.CableLineManager;
import com.obnolor.cablecars.content.post.CablePostBlockEntity;
import com.obnolor.cablecars.content.wheel.CableWheelBlockEntity;
import com.obnolor.cablecars.registry.CCBlocks;
import com.obnolor.cablecars.registry.CCItems;
import com.obnolor.cablecars.registry.CCRegistries;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlock;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import standin.Loader;

/** Haul rope lines through real clicks: refusals, rope cost, speed cap, stress, saving, taking the rope down. */
class HaulRopeLineTest {
    /**
     * Each test builds its own level on this server through newLevel, or a DrivenLine.
     */
    private final MinecraftServer server = Loader.start();
    private ServerLevel level;

    @Test
    void refusedClicksSayWhyAndChangeNothing() {
        // The wheels come in rows at z 0, 20, 40, 60 and 80, each row used for a different
        // refusal.
        List<BlockPos> wheels = List.of(p(0, 0), p(20, 0), p(0, 20), p(34, 20), p(0, 40), p(4, 40), p(0, 60), p(0, 63), p(0, 80), p(16, 80));
        newLevel(wheels, p(10, 0), p(12, 20), p(40, 20), p(16, 60));
        ServerPlayer player = player(GameType.SURVIVAL, 64);
        ItemStack rope = player.getMainHandItem();
        int maxSpan = CCConfig.MAX_SPAN.get();
        // A span limit of 20 makes the 28- and 22-block spans below too far, while the 10-block
        // spans of the first line pass.
        CCConfig.MAX_SPAN.set(20);
        try {
            // Wheel, post, wheel along z 0 strings the first line and uses up post (10, 0).
            click(player, p(0, 0), p(10, 0), p(20, 0));
            assertTrue(wheel(p(0, 0)).isLinked(), "the first line wasn't strung");
            // A wheel that already holds a rope cannot start a new line.
            click(player, p(20, 0));
            said(player, "cablecars.rope.already_linked");
            // A selection must begin at a wheel, so a post clicked first is refused.
            click(player, p(12, 20));
            said(player, "cablecars.rope.start_at_wheel");
            // After selecting wheel (0, 20), the post already used by the first line is refused as
            // post_in_use.
            click(player, p(0, 20), p(10, 0));
            said(player, "cablecars.rope.post_in_use");
            // The first click adds post (12, 20) and the second is refused as a duplicate, leaving
            // the path below with just that post.
            click(player, p(12, 20), p(12, 20));
            said(player, "cablecars.rope.post_already_added");
            // From (12, 20), the post at x 40 is 28 blocks away; the message gives the distance,
            // then the limit of 20.
            click(player, p(40, 20));
            said(player, "cablecars.rope.too_far", 28, 20);
            assertEquals(List.of(p(12, 20)), rope.get(CCRegistries.ROPE_PATH.get()).posts());
            // Wheel (34, 20) is 22 blocks from the last post, so it is refused the same way.
            click(player, p(34, 20));
            said(player, "cablecars.rope.too_far", 22, 20);
            // Clicking the start wheel again clears the selection.
            click(player, p(0, 20));
            said(player, "cablecars.rope.selection_cleared");
            // Wheels 4 blocks apart are refused as too_close, reporting 6.
            click(player, p(0, 40), p(4, 40));
            said(player, "cablecars.rope.too_close", 6);
            player.setShiftKeyDown(true);
            // Sneak-using the rope in the air clears the stored path.
            rope.getItem().use(level, player, InteractionHand.MAIN_HAND);
            assertFalse(rope.has(CCRegistries.ROPE_PATH.get()), "sneak-use in the air kept the selection");
            player.setShiftKeyDown(false);
            click(player, p(0, 60), p(16, 60), p(0, 63)); // out to the post and back beside the start
            said(player, "cablecars.rope.turn_too_sharp");
            // Clicking the start wheel drops the refused path before the cost case.
            click(player, p(0, 60));
            rope.setCount(1);
            click(player, p(0, 80), p(16, 80)); // about 41 blocks of loop: 3 items
            // A loop of about 41 blocks costs 3 rope, and with only 1 held nothing is taken.
            said(player, "cablecars.rope.not_enough", 3, 1);
            assertEquals(1, rope.getCount());
            // Only the first line was strung; every wheel from index 2 on stays unlinked.
            wheels.subList(2, wheels.size()).forEach(w -> assertFalse(wheel(w).isLinked(), "strung at " + w));
        } finally {
            CCConfig.MAX_SPAN.set(maxSpan);
        }
        player.setShiftKeyDown(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CLOCK));
        click(player, p(0, 80));
        said(player, "cablecars.goggles.no_rope");
        player.setShiftKeyDown(false);
        // Stone under p(50, 0) gives the wheel something to be placed on, and stone at p(51, 0)
        // fills part of its footprint.
        for (BlockPos stone : List.of(p(50, 0).below(), p(51, 0))) level.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CCItems.CABLE_WHEEL.get()));
        // Placing on top of the lower stone aims the wheel at p(50, 0), which is refused with
        // not_enough_space and 3.
        click(player, p(50, 0).below());
        said(player, "cablecars.cable_wheel.not_enough_space", 3);
        assertTrue(level.getBlockState(p(50, 0)).isAir(), "a wheel was placed without room");
    }

    @Test
    void ropeIsCountedOverTheInventoryCreativeStringsForFreeAndTheLineIsSaved() {
        newLevel(List.of(p(0, 0), p(16, 0), p(0, 20), p(16, 20)));
        ServerPlayer owner = player(GameType.SURVIVAL, 2);
        owner.getInventory().setItem(5, new ItemStack(CCItems.HAUL_ROPE.get(), 5));
        // The line costs 3 rope: the 2 in the hand are spent first, then 1 from the stack in slot
        // 5.
        click(owner, p(0, 0), p(16, 0)); // needs 3: 2 from the hand, 1 from the other stack
        assertTrue(wheel(p(0, 0)).isLinked(), "rope in two stacks wasn't counted");
        assertEquals(0, owner.getMainHandItem().getCount());
        // Slot 5 started at 5 and gave up one item.
        assertEquals(4, owner.getInventory().getItem(5).getCount());
        assertTrue(Players.earned(owner, CCAdvancements.STRUNG), "no 'strung' advancement");
        level.getDataStorage().save();
        // After saving, a newly created overworld must still know the line at p(0, 0).
        assertTrue(CableLineManager.get(server.createLevel(Level.OVERWORLD)).getLine(p(0, 0)) != null, "line not saved");
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CLOCK));
        click(owner, p(0, 0));
        // A clock click without sneaking must leave the line's dwell at 0.
        assertEquals(0, wheel(p(0, 0)).getLine().dwell(), "a clock click without sneaking set the dwell");

        ServerPlayer creative = player(GameType.CREATIVE, 1);
        // A creative player holding a single rope strings a line that costs 3 and keeps the item.
        click(creative, p(0, 20), p(16, 20));
        assertTrue(wheel(p(0, 20)).isLinked() && creative.getMainHandItem().getCount() == 1, "creative paid rope");
        level.destroyBlock(p(16, 20), false);
        // With drops off for the block, no item entities may appear within 3 blocks, so rope
        // strung in creative is not dropped either.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(p(16, 20)).inflate(3)).isEmpty(), "creative rope dropped");
    }

    @Test
    void ropeSpeedIsCappedBothWaysAndGondolasLoadTheFirstWheel() {
        DrivenLine line = new DrivenLine();
        // A second wheel entity at the same position receives wheel A's saved tag, standing in for
        // a chunk reload.
        CableWheelBlockEntity a = line.wheel(DrivenLine.WHEEL_A), saved = new CableWheelBlockEntity(DrivenLine.WHEEL_A, a.getBlockState());
        // These are the stress of a bare wheel, and of a wheel carrying one gondola.
        double base = CCConfig.WHEEL_STRESS.get(), loaded = base + CCConfig.GONDOLA_STRESS.get();
        line.addGondola();
        line.tick(2);
        assertEquals(loaded, a.calculateStressApplied(), 1e-5, "the gondola isn't on the first wheel's stress");
        // The gondola adds stress only to the first wheel of the line, not to wheel B.
        assertEquals(base, line.wheel(DrivenLine.WHEEL_B).calculateStressApplied(), 1e-5, "counted on the second wheel");
        saved.setLevel(line.level); // as a chunk saved and loaded again
        // A round trip through the saved tag must keep the gondola's share of stress.
        saved.loadWithComponents(a.saveWithoutMetadata(line.level.registryAccess()), line.level.registryAccess());
        assertEquals(loaded, saved.calculateStressApplied(), 1e-5, "a saved first wheel lost its gondolas");

        BlockPos large = new BlockPos(4, 70, 40); // driven from above
        line.set(large, CCBlocks.LARGE_CABLE_WHEEL.get().defaultBlockState());
        line.set(large.above(), AllBlocks.CREATIVE_MOTOR.getDefaultState().setValue(CreativeMotorBlock.FACING, Direction.DOWN));
        line.tick(2);
        assertTrue(line.wheel(large).getSpeed() != 0, "a motor above doesn't turn the wheel");
        // The large wheel's expected stress is the base value scaled by 2.5 / 1.5, so it must cost
        // more than a small wheel.
        assertEquals(base * 2.5 / 1.5, line.wheel(large).calculateStressApplied(), 1e-5, "stress doesn't grow with size");

        CablePostBlockEntity post = (CablePostBlockEntity) line.level.getBlockEntity(DrivenLine.POST);
        CreativeMotorBlockEntity motor = (CreativeMotorBlockEntity) line.level.getBlockEntity(DrivenLine.WHEEL_A.below());
        // Both 256 and -256 RPM exceed the cap, so the line speed is clamped to plus or minus
        // MAX_ROPE_SPEED / 20 per tick; a cap of 10 would give 0.5.
        for (int rpm : new int[]{256, -256}) {
            motor.getBehaviour(ScrollValueBehaviour.TYPE).setValue(rpm);
            assertEquals(Math.signum(rpm) * CCConfig.MAX_ROPE_SPEED.get() / 20, a.getLine().speed(), 1e-9, rpm + " RPM");
            // The post on the line must report the same clamped speed as the line.
            assertEquals(a.getLine().speed(), post.getRopeSpeed(), 1e-9, "the post didn't get the rope speed");
        }
    }

    @Test
    void takingTheRopeDownStopsTheFarWheelAndFreesThePostAtOnce() {
        // Two separate fixtures, so cutting at the post and breaking a wheel do not affect each
        // other.
        DrivenLine cut = new DrivenLine(), broken = new DrivenLine();
        // Breaking the post cuts the rope: wheel B must stop, while wheel A keeps turning from its
        // motor.
        cut.level.destroyBlock(DrivenLine.POST, false);
        cut.tick(2);
        assertEquals(0, cut.wheel(DrivenLine.WHEEL_B).getSpeed(), "the far wheel turns on without the rope");
        assertTrue(cut.wheel(DrivenLine.WHEEL_A).getSpeed() != 0, "the motor's wheel stopped");
        broken.level.destroyBlock(DrivenLine.WHEEL_B, false);
        // The post must lose its link straight away, with no tick run in between.
        assertFalse(((CablePostBlockEntity) broken.level.getBlockEntity(DrivenLine.POST)).isLinked(), "post kept the rope");
    }

    private void newLevel(List<BlockPos> wheels, BlockPos... posts) {
        // Clearing saved data first keeps lines saved by an earlier test out of the new level.
        server.savedDataFiles(Level.OVERWORLD).clear();
        level = server.createLevel(Level.OVERWORLD);
        for (BlockPos w : wheels) level.setBlock(w, CCBlocks.CABLE_WHEEL.get().defaultBlockState(), 3);
        for (BlockPos post : posts) level.setBlock(post, CCBlocks.CABLE_POST.get().defaultBlockState(), 3);
        Loader.tick(2); // the wheels fill their footprints
    }

    private ServerPlayer player(GameType mode, int rope) {
        ServerPlayer player = Players.join(level, mode);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CCItems.HAUL_ROPE.get(), rope));
        return player;
    }

    /**
     * Every click uses whatever is in the main hand at that moment, so the stack changed by one
     * click carries into the next.
     */
    private static void click(ServerPlayer player, BlockPos... blocks) {
        for (BlockPos pos : blocks) Players.useOn(player, pos, player.getMainHandItem());
    }

    /**
     * The cast assumes a wheel block entity sits at pos.
     */
    private CableWheelBlockEntity wheel(BlockPos pos) {
        return (CableWheelBlockEntity) level.getBlockEntity(pos);
    }

    /**
     * Compares the player's last chat message with the translated key and its arguments.
     */
    private static void said(ServerPlayer player, String key, Object... args) {
        assertEquals(Players.text(key, args), Players.last(player));
    }

    /**
     * Every node sits at y 70, so callers give only x and z.
     */
    private static BlockPos p(int x, int z) {
        return new BlockPos(x, 70, z);
    }
}
