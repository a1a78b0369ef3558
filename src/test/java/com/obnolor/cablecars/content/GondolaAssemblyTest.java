/*
 * Drives gondola assembly the way a player does, by using an empty hand or a held item on a
 * gondola base, and checks the chat message and world state for each outcome. The first test walks
 * through refusals (no rope in reach, too many blocks, a held item) before a successful assembly.
 * The second checks how much rope a wide cabin claims and how spacing keeps two cabins apart. The
 * third checks which advancements stringing rope awards. Config values changed for a case are
 * restored in finally blocks, so later tests run with the defaults.
 */
package com.obnolor.cablecars.content;

import static com.obnolor.cablecars.content.Players.earned;
import static com.obnolor.cablecars.content.Players.gondolas;
import static com.obnolor.cablecars.content.Players.last;
import static com.obnolor.cablecars.content.Players.text;
import static com.obnolor.cablecars.content.Players.useOn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnolor.cablecars.CCConfig;
import com.obnolor.cablecars.content.gondola.GondolaAssembler;
import com.obnolor.cablecars.content.gondola.GondolaEntity;
import com.obnolor.cablecars.registry.CCBlocks;
import com.obnolor.cablecars.registry.CCItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Issue 7's assembly: the base click, its refusals, the rope a cabin claims, and the advancements of both. */
class GondolaAssemblyTest {

    @Test
    void anEmptyHandAssemblesAndEachRefusalIsToldAndMovesNothing() {
        DrivenLine line = new DrivenLine();
        ServerPlayer player = Players.join(line.level, GameType.SURVIVAL);
        // Twenty blocks south of the rope, this lone base has no rope within reach, so the click
        // is refused with no_rope and the configured hanger length.
        BlockPos away = DrivenLine.BASE.south(20);
        line.set(away, CCBlocks.GONDOLA_BASE.get().defaultBlockState());
        useOn(player, away, ItemStack.EMPTY);
        assertEquals(text("cablecars.gondola.no_rope", CCConfig.MAX_HANGER_LENGTH.get()), last(player));

        line.buildCabin(DrivenLine.BASE);
        // A plank is placed under the floor so the last assertion can check it stays behind when
        // the cabin lifts.
        line.set(DrivenLine.BASE.below(), Blocks.OAK_PLANKS.defaultBlockState());
        int max = CCConfig.MAX_GONDOLA_BLOCKS.get();
        // A limit of 4 is below the five blocks buildCabin places (two bases, two planks, a grip),
        // so the click is refused as too_large.
        CCConfig.MAX_GONDOLA_BLOCKS.set(4);
        try {
            useOn(player, DrivenLine.BASE, ItemStack.EMPTY);
            assertEquals(text("cablecars.gondola.too_large", 4), last(player));
        } finally {
            CCConfig.MAX_GONDOLA_BLOCKS.set(max);
        }
        // A click holding a book is refused with no message checked; the assertions below only
        // check that nothing moved.
        useOn(player, DrivenLine.BASE, new ItemStack(Items.BOOK));
        // After all three refusals there is no gondola, the lone base is still a block, and the
        // cabin's grip still sits three above its base.
        assertTrue(gondolas(line.level).isEmpty() && line.level.getBlockState(away).is(CCBlocks.GONDOLA_BASE.get())
                && line.level.getBlockState(DrivenLine.BASE.above(3)).is(CCBlocks.CABLE_GRIP.get()), "a refused cabin moved");
        // The advancement for boarding is withheld while no gondola exists.
        assertFalse(earned(player, CCAdvancements.ALL_ABOARD), "all_aboard without a gondola");

        // Only the empty-hand click assembles. The base turns to air, and the clicking player
        // earns ALL_ABOARD.
        useOn(player, DrivenLine.BASE, ItemStack.EMPTY);
        assertEquals(1, gondolas(line.level).size(), "an empty hand didn't assemble the cabin");
        assertTrue(line.level.getBlockState(DrivenLine.BASE).isAir() && earned(player, CCAdvancements.ALL_ABOARD), "not lifted or no all_aboard");
        assertTrue(line.level.getBlockState(DrivenLine.BASE.below()).is(Blocks.OAK_PLANKS), "the block under the floor went along");
    }

    /** The loop is 73 blocks; a cabin claims at least twice its reach from the grip plus one. */
    @Test
    void aCabinClaimsItsOwnReachOfRopeWhenThatIsMoreThanTheSpacing() {
        DrivenLine line = new DrivenLine();
        ServerPlayer player = Players.join(line.level, GameType.SURVIVAL);
        GondolaEntity rear = line.addGondola();
        BlockPos wide = new BlockPos(26, 66, 5); // 24 bases across the rope: it claims 48 blocks, room for one
        line.buildCabin(wide);
        // Extends the floor 23 bases south of the first, so the cabin is 24 bases across the rope,
        // as the comment above counts.
        for (int z = 1; z < 24; z++) line.set(wide.south(z), CCBlocks.GONDOLA_BASE.get().defaultBlockState());
        useOn(player, wide, ItemStack.EMPTY);
        // The refusal is reported as line_full with the argument 1, and the wide cabin stays as
        // blocks.
        assertEquals(text("cablecars.gondola.line_full", 1), last(player));
        assertTrue(line.level.getBlockState(wide).is(CCBlocks.GONDOLA_BASE.get()), "the refused cabin moved");

        double spacing = CCConfig.MIN_GONDOLA_SPACING.get();
        // Setting the spacing to 2.0 leaves each cabin's own reach, 2 * 1.58 + 1 = 4.16 blocks, as
        // the claim that keeps the two apart.
        CCConfig.MIN_GONDOLA_SPACING.set(2.0); // below a two-base cabin's own 2 * 1.58 + 1
        try {
            // Three blocks east of the first cabin's base puts this cabin ahead of it on the rope.
            BlockPos ahead = DrivenLine.BASE.east(3);
            line.buildCabin(ahead);
            GondolaEntity front = GondolaAssembler.assemble(line.level, ahead, null);
            line.tick(1);
            // With the front cabin only 3 blocks ahead, inside its 4.16-block claim, the rear
            // cabin must still be waiting after one tick.
            assertTrue(front != null && front.getVelocity() > 0 && rear.getVelocity() == 0, "the rear cabin 3 blocks behind moved up");
            line.tick(40);
            // The gap is measured along the loop, forward from the rear cabin's rope position to
            // the front's. It must exceed 4.1 before the rear moves.
            double gap = rear.getLoop().forwardDistance(rear.getRopePosition(), front.getRopePosition());
            assertTrue(rear.getVelocity() > 0 && gap > 4.1, "the rear cabin closed in to " + gap);
        } finally {
            CCConfig.MIN_GONDOLA_SPACING.set(spacing);
        }
    }

    @Test
    void stringingAwardsOverTheTowersOnlyForARopeOverAPost() {
        DrivenLine line = new DrivenLine();
        ServerPlayer player = Players.join(line.level, GameType.SURVIVAL);
        // A separate setup 40 and 80 blocks south of the fixture's line: a and b form a bare pair
        // 32 blocks apart, while a.south(40), the post and b.south(40) form a line over a post.
        BlockPos a = DrivenLine.WHEEL_A.south(40), b = DrivenLine.WHEEL_B.south(40), post = DrivenLine.POST.south(80);
        for (BlockPos wheel : new BlockPos[] {a, b, a.south(40), b.south(40)})
            line.set(wheel, CCBlocks.CABLE_WHEEL.get().defaultBlockState());
        line.set(post, CCBlocks.CABLE_POST.get().defaultBlockState());
        // Two ticks let the new wheels settle before they are clicked.
        line.tick(2);
        ItemStack rope = new ItemStack(CCItems.HAUL_ROPE.get(), 64);
        // Stringing a straight to b links them and earns STRUNG, but a rope with no post must not
        // award OVER_THE_TOWERS.
        useOn(player, a, rope);
        useOn(player, b, rope);
        assertTrue(line.wheel(a).isLinked() && earned(player, CCAdvancements.STRUNG), "no strung for a linked rope");
        assertFalse(earned(player, CCAdvancements.OVER_THE_TOWERS), "over_the_towers for a rope without a post");
        for (BlockPos node : new BlockPos[] {a.south(40), post, b.south(40)})
            useOn(player, node, rope);
        // The wheel at post.west(16) is a.south(40), the first wheel of the line strung over the
        // post.
        assertTrue(line.wheel(post.west(16)).isLinked() && earned(player, CCAdvancements.OVER_THE_TOWERS), "no over_the_towers over a post");
    }
}
