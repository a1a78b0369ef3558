/*
 * Checks who pays, who rides free and who may change a line's settings, using a fresh overworld in
 * each test. That overworld holds four cable wheels forming two possible lines: A–B and the pair
 * 40 blocks south. Tests link wheels directly through CableWheelBlockEntity.link and set the fare,
 * venues or till with sneak-clicks holding Medici coins or tickets. Results are read back from
 * CableLineManager, the riders' wallets and the last chat message each player was shown.
 * lineWithGondola assembles a small cabin at A's station, and board puts riders on its floor and
 * ticks so the fare gate runs; newLevel must come first, since level is null until then and
 * player, link and line all use it.
 */
package com.obnolor.cablecars.compat.medici;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.obnolor.cablecars.CCConfig;
import com.obnolor.cablecars.content.CCAdvancements;
import com.obnolor.cablecars.content.gondola.GondolaAssembler;
import com.obnolor.cablecars.content.gondola.GondolaEntity;
import com.obnolor.cablecars.content.line.CableLineManager;
import com.obnolor.cablecars.content.line.CableLoop;
import com.obnolor.cablecars.content.line.LineControls;
import com.obnolor.cablecars.content.wheel.CableWheelBlockEntity;
import com.obnolor.cablecars.registry.CCBlocks;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Loader;

/** Issue 8's boarding and clock rules, through real clicks and a ticking gondola. */
class FareRulesTest {
    /**
     * Wheel positions shared by all tests; each test rebuilds the level around them.
     */
    private static final BlockPos A = new BlockPos(0, 70, 0), B = new BlockPos(24, 70, 0);
    /**
     * JUnit makes a new instance for each test by default, so the loader is started once per test.
     */
    private final MinecraftServer server = Loader.start();
    private ServerLevel level;

    @Test
    void managersAndCreativeRideFreeAndKeepTheirCoins() {
        newLevel();
        // All three should ride free: the line's owner, a creative player and an operator with
        // permission level 2.
        ServerPlayer owner = player(), creative = player(), operator = player();
        creative.setGameMode(GameType.CREATIVE);
        creative.getInventory().add(coins("penny", 12));
        operator.setPermissionLevel(2);
        operator.getInventory().add(coins("penny", 5));
        GondolaEntity gondola = lineWithGondola(owner, 3);
        // Setting a positive fare is expected to award the FARE advancement to the owner.
        assertTrue(owner.getAdvancements().getOrStartProgress(server.getAdvancements().get(CCAdvancements.id(CCAdvancements.FARE)))
                .isDone(), "a positive fare didn't award 'fare'");
        board(gondola, owner, creative, operator);
        // Each wallet still holds exactly the coins it started with: 3 pennies from the fare click
        // for the owner, 12 and 5 for the others.
        assertEquals(3, Fares.wallet(owner), "the owner paid to ride the own line");
        assertEquals(12, Fares.wallet(creative), "a creative rider paid");
        assertEquals(5, Fares.wallet(operator), "an operator paid");
        // The fare gate sets back riders who didn't pay, so all three must still be aboard.
        assertTrue(gondola.isAboard(owner) && gondola.isAboard(creative) && gondola.isAboard(operator), "a free rider was set back");
        assertTrue(line().till().isEmpty(), "free riders' coins went into the till");
    }

    @Test
    void aRiderPaysWithChangeAndTheTillGetsTheCoins() {
        newLevel();
        ServerPlayer rider = player();
        // One groat and no pennies, so paying the 3 p fare needs change.
        rider.getInventory().add(coins("groat", 1));
        GondolaEntity gondola = lineWithGondola(player(), 3);
        board(gondola, rider);
        assertTrue(gondola.isAboard(rider), "the rider who paid was set back");
        Item penny = coins("penny", 1).getItem();
        int pennies = rider.getInventory().items.stream().filter(s -> s.is(penny)).mapToInt(ItemStack::getCount).sum();
        // A groat worth 10 less the 3 p fare leaves 7 pennies, checked both by counting stacks and
        // through Fares.wallet.
        assertTrue(pennies == 7 && Fares.wallet(rider) == 7, "7 pennies of change didn't come back for a groat");
        // Fares.value gives the till's worth in pennies, here just the one fare.
        assertEquals(3, Fares.value(line().till()), "the 3 p fare isn't in the till");
    }

    @Test
    void theClockAnswersThoseWhoMayNotSetTheDwell() {
        newLevel();
        ServerPlayer owner = player(), stranger = player();
        link(A, B, owner);
        // The southern pair is linked with a null owner, giving the ownerless line clicked below.
        link(A.south(40), B.south(40), null);
        // The dwell is set through the manager, so the clicks below only read it or try to change
        // it.
        CableLineManager.get(level).setDwell(line(), 5);
        ItemStack clock = new ItemStack(Items.CLOCK);

        // A stranger's clock click answers with the dwell text instead of changing it.
        click(stranger, A.east(), clock);
        assertEquals(LineControls.dwellText(5).getString(), lastMessage(stranger), "a stranger isn't told the dwell");
        click(stranger, A.south(40).east(), clock);
        assertEquals(text("cablecars.line.no_owner"), lastMessage(stranger), "an ownerless line doesn't say so");

        // MAX_STATION_DWELL is shared config, so the old cap is saved and restored in finally to
        // keep it from leaking into later tests.
        int cap = CCConfig.MAX_STATION_DWELL.get();
        CCConfig.MAX_STATION_DWELL.set(0);
        try {
            click(owner, A.east(), clock);
            assertEquals(text("cablecars.dwell.off_on_server"), lastMessage(owner), "a cap of 0 doesn't turn dwell off");
            // With a cap of 0, even the owner's click leaves the dwell at 5.
            assertEquals(5, line().dwell(), "the owner's clock changed the dwell with a cap of 0");
        } finally {
            CCConfig.MAX_STATION_DWELL.set(cap);
        }
    }

    @Test
    void onlyASneakingManagerSetsTheFareLinksVenuesOrTakesTheTill() {
        newLevel();
        ServerPlayer owner = player(), stranger = player();
        link(A, B, owner);
        UUID venue = UUID.randomUUID();
        // A sneaking owner holding a ticket links the ticket's venue under its venue_name.
        click(owner, A.east(), ticket(venue));
        assertEquals("Lift to the Pass", line().venues().get(venue), "the owner's ticket didn't link its venue");
        click(owner, A.east(), coins("penny", 3));
        // The groat click is made without sneaking, so the fare must stay at the 3 set just
        // before.
        click(owner, A.east(), coins("groat", 1), false);
        assertEquals(3, line().fare(), "a click without sneaking set the fare");

        // Two groats go straight into the till, worth 20 pennies.
        CableLineManager.get(level).addToTill(line(), List.of(coins("groat", 2)));
        // A sneaking empty-hand click by a non-manager must leave the till alone.
        click(stranger, A.east(), ItemStack.EMPTY);
        assertEquals(0, Fares.wallet(stranger), "a stranger's empty hand took the till");
        assertEquals(20, Fares.value(line().till()), "the till changed");
        // Instead, the stranger's last message is the fare text and the ticket venues, joined by a
        // space.
        assertEquals(Component.translatable("cablecars.goggles.fare", Fares.format(3)).getString() + " "
                + Component.translatable("cablecars.goggles.tickets", "Lift to the Pass").getString(),
                lastMessage(stranger), "the stranger isn't told the fare and the tickets");
    }

    /** A line whose owner sets the fare with a sneak-click holding that many pennies, and a gondola in its station. */
    private GondolaEntity lineWithGondola(ServerPlayer owner, int fare) {
        link(A, B, owner);
        // The click helper sneaks by default, so this sets the fare to the number of pennies held.
        click(owner, A.east(), coins("penny", fare));
        assertEquals(fare, line().fare(), "the owner's coins didn't set the fare");
        // The column's top, base.above(3), is A.offset(3, -1, 1), one block below wheel A's level.
        BlockPos base = A.offset(3, -4, 1); // two bases, two planks, the grip under the rope
        List<Block> frame = List.of(CCBlocks.GONDOLA_BASE.get(), Blocks.OAK_PLANKS, Blocks.OAK_PLANKS, CCBlocks.CABLE_GRIP.get());
        for (int y = 0; y < 4; y++) level.setBlock(base.above(y), frame.get(y).defaultBlockState(), Block.UPDATE_ALL);
        // A second base east of the first gives the cabin a two-block floor.
        level.setBlock(base.east(), frame.get(0).defaultBlockState(), Block.UPDATE_ALL);
        GondolaEntity gondola = GondolaAssembler.assemble(level, base, null);
        // A gondola that assembles outside its station would not run the boarding gate the tests
        // rely on.
        assertTrue(gondola != null && gondola.isInStation(), "gondola did not assemble");
        return gondola;
    }

    /** Puts the riders on the floor; the gondola's ticks run its fare gate. */
    private void board(GondolaEntity gondola, ServerPlayer... riders) {
        // A point in the gondola's own frame, turned into world coordinates with a partial tick of
        // 1.0.
        Vec3 floor = gondola.toGlobalVector(new Vec3(1.5, 1.0, 0.5), 1.0F);
        for (ServerPlayer rider : riders) {
            rider.teleportTo(floor.x, floor.y, floor.z);
            // Marked on the ground, since nothing ticks these players to fall onto the floor.
            rider.setOnGround(true);
        }
        // Three ticks let the fare gate check each rider; one who doesn't pay is set back, which
        // the tests see through isAboard.
        Loader.tick(3);
    }

    private void newLevel() {
        // Clears the saved line data so CableLineManager starts empty instead of keeping lines
        // from an earlier test.
        server.savedDataFiles(Level.OVERWORLD).clear();
        level = server.createLevel(Level.OVERWORLD);
        for (BlockPos wheel : List.of(A, B, A.south(40), B.south(40)))
            level.setBlock(wheel, CCBlocks.CABLE_WHEEL.get().defaultBlockState(), Block.UPDATE_ALL);
        // Until these ticks run, clicks on A.east() would not reach wheel A's line.
        Loader.tick(2); // the wheels fill their footprints
    }

    private void link(BlockPos a, BlockPos b, ServerPlayer owner) {
        // The rope radius comes from wheel A's size, and the loop between the two wheels is built
        // with it.
        double radius = ((CableWheelBlockEntity) level.getBlockEntity(a)).getSize().ropeRadius();
        assertTrue(CableWheelBlockEntity.link(level, CableLoop.between(a, b, radius), 0, owner), "wheels did not link");
    }

    private CableLineManager.Line line() {
        // Looked up by wheel A, so this is always the A–B line.
        return CableLineManager.get(level).getLine(A);
    }

    private ServerPlayer player() {
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "rider"), ClientInformation.createDefault());
        // Survival is set so that only the players a test changes on purpose have creative rights.
        player.setGameMode(GameType.SURVIVAL);
        level.addNewPlayer(player);
        return player;
    }

    /** A sneak-click on a block, as the game hands it on. */
    private void click(ServerPlayer player, BlockPos pos, ItemStack held) {
        click(player, pos, held, true);
    }

    private void click(ServerPlayer player, BlockPos pos, ItemStack held, boolean sneak) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        // Sneaking is switched on only for the call and off again after, so later ticks see a
        // standing player.
        player.setShiftKeyDown(sneak);
        player.gameMode.useItemOn(player, level, held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        player.setShiftKeyDown(false);
    }

    private static String lastMessage(ServerPlayer player) {
        List<ServerPlayer.Message> shown = player.shownMessages();
        // Gives an empty string when no message was shown, so assertEquals fails with a readable
        // message instead of an index error.
        return shown.isEmpty() ? "" : shown.get(shown.size() - 1).text().getString();
    }

    private static String text(String key) {
        return Component.translatable(key).getString();
    }

    /** A single-ride ticket of the venue, as Medici saves it. */
    private ItemStack ticket(UUID venue) {
        // Builds the item's saved form: an id, a count and a components map whose medici:ticket
        // entry holds the venue, its name and the kind.
        CompoundTag ticket = new CompoundTag(), components = new CompoundTag(), item = new CompoundTag();
        ticket.putUUID("venue", venue);
        ticket.putString("venue_name", "Lift to the Pass");
        ticket.putString("kind", "SINGLE");
        components.put("medici:ticket", ticket);
        item.putString("id", "medici:ticket");
        item.putInt("count", 1);
        item.put("components", components);
        // Parsing needs the level's registries to resolve the id and component; orElseThrow fails
        // the test if the tag doesn't parse.
        return ItemStack.parse(level.registryAccess(), item).orElseThrow();
    }

    private static ItemStack coins(String coin, int count) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("medici", coin)), count);
    }
}
