/*
 * Drives the cable-car fare, ticket, till and dwell rules end to end inside game tests. Each test
 * places two cable wheels in the empty_line template, links them into a line through
 * CableWheelBlockEntity.link, and then acts on that line the way a player would. Owner actions are
 * simulated by building a RightClickBlock event and passing it straight to FareControls or
 * LineControls. Riders are server players with embedded connections, teleported onto an assembled
 * gondola's floor. Every assertion reads state back from CableLineManager by the absolute position
 * of the first wheel, and coin amounts are measured in pence with Fares.wallet and Fares.value;
 * every test that creates players removes them as its last step.
 */
package com.obnolor.cablecars.gametest;

import com.mojang.authlib.GameProfile;
import com.obnolor.cablecars.compat.medici.FareControls;
import com.obnolor.cablecars.compat.medici.Fares;
import com.obnolor.cablecars.content.gondola.GondolaAssembler;
import com.obnolor.cablecars.content.gondola.GondolaEntity;
import com.obnolor.cablecars.content.line.CableLineManager;
import com.obnolor.cablecars.content.line.CableLoop;
import com.obnolor.cablecars.content.line.LineControls;
import com.obnolor.cablecars.content.wheel.CableWheelBlockEntity;
import com.obnolor.cablecars.registry.CCBlocks;
import com.obnolor.cablecars.registry.CCItems;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests for line ownership, fares, tickets, tills and the dwell clock, run against linked wheels
 * and an assembled gondola. Most of them only run when Medici's fares or tickets are available.
 */
@GameTestHolder("cablecars")
@PrefixGameTestTemplate(false)
public class FareGameTests {

    /**
     * Every test runs in this template; the positions below are relative to it and become world
     * positions through helper.absolutePos before they reach the mod's code.
     */
    private static final String TEMPLATE = "empty_line";
    /**
     * Both wheels sit at the same height and z, 24 blocks apart along x, so CableLoop.between
     * spans a straight run from here to WHEEL_B; line(helper) always looks the line up by this
     * wheel.
     */
    private static final BlockPos WHEEL_A = new BlockPos(4, 6, 4);
    private static final BlockPos WHEEL_B = new BlockPos(28, 6, 4);
    /**
     * Lowest block of the gondola frame: two gondola bases at BASE and BASE.east(), two planks
     * above them, and a cable grip three blocks up at (7, 5, 5).
     */
    private static final BlockPos BASE = new BlockPos(7, 2, 5);
    /**
     * One block north of the base, at (7, 2, 4); tests that need a platform put stone here and use
     * the bottom centre of the block above it as the spot where a turned-away rider must end up.
     */
    private static final BlockPos PLATFORM = BASE.north();

    /**
     * Uses a mock player rather than player(helper, players), so nothing needs removing
     * afterwards, and it needs no Medici content, so it runs unconditionally.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void ropeMakesItsStringerTheOwner(GameTestHelper helper) {
        placeWheels(helper);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // The rope goes in the main hand because useOn reads getMainHandItem.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CCItems.HAUL_ROPE.get(), 64));

        helper.startSequence()
                .thenExecuteAfter(5, () -> {
                    // Clicking wheel A and then wheel B with the rope is expected to produce a
                    // linked line owned by this player.
                    useOn(helper, player, WHEEL_A);
                    useOn(helper, player, WHEEL_B);
                    CableLineManager.Line line = line(helper);
                    helper.assertTrue(line != null, "wheels not linked");
                    helper.assertTrue(player.getUUID().equals(line.owner()),
                            "the player who strung the rope doesn't own the line");
                    // A freshly strung line must start with a fare of 0 and an empty till.
                    helper.assertTrue(line.fare() == 0 && line.till().isEmpty(), "a new line isn't free");
                })
                .thenSucceed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void ownerSetsTheFareWithCoins(GameTestHelper helper) {
        // Without Medici's fares the test passes at once rather than failing on coin items it
        // can't get; the other fare tests gate the same way.
        if (!Fares.enabled()) {
            helper.succeed();
            return;
        }
        // Collects every player made by player(...) so that remove(players) can take them all out
        // of the level at the end.
        List<ServerPlayer> players = new ArrayList<>();
        ServerPlayer owner = player(helper, players);
        ServerPlayer stranger = player(helper, players);
        placeWheels(helper);

        helper.startSequence()
                .thenExecuteAfter(5, () -> link(helper, owner))
                .thenExecute(() -> {
                    // The stranger goes first, so a fare still at 0 shows that a non-owner's coins
                    // are ignored.
                    sneakUseWheel(helper, stranger, coins("groat", 1));
                    helper.assertTrue(line(helper).fare() == 0, "a stranger set the owner's fare");

                    // a groat is 10 p
                    sneakUseWheel(helper, owner, coins("groat", 1));
                    helper.assertTrue(line(helper).fare() == 10,
                            "a groat didn't set the fare to 10 p: " + line(helper).fare());

                    // Three pennies replace the 10 p fare with 3 p, so the coins set the price
                    // outright rather than adding to it.
                    sneakUseWheel(helper, owner, coins("penny", 3));
                    helper.assertTrue(line(helper).fare() == 3, "three pennies didn't set the fare to 3 p");

                    // the same amount again puts the price back to nothing
                    sneakUseWheel(helper, owner, coins("penny", 3));
                    helper.assertTrue(line(helper).fare() == 0, "the same amount again didn't make the line free");
                })
                .thenExecute(() -> remove(players))
                .thenSucceed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 200)
    public static void ridersPayTheFareOnceAndTheOwnerCollects(GameTestHelper helper) {
        if (!Fares.enabled()) {
            helper.succeed();
            return;
        }
        List<ServerPlayer> players = new ArrayList<>();
        ServerPlayer owner = player(helper, players);
        ServerPlayer rider = player(helper, players);
        // Twelve pennies cover two 5 p fares with 2 p left over, which the later wallet checks of
        // 7 and 2 trace.
        rider.getInventory().add(coins("penny", 12));

        placeWheels(helper);
        helper.startSequence()
                .thenExecuteAfter(5, () -> {
                    link(helper, owner);
                    // The fare is set directly through CableLineManager, so the boarding checks
                    // don't depend on the coin-click handler.
                    CableLineManager.get(helper.getLevel()).setFare(line(helper), 5);
                    // Assembles the gondola in the station; standOn later finds it again by
                    // scanning the test bounds.
                    gondola(helper, true);
                    // The owner boards too but has no coins, so the owner's wallet reads 0 until
                    // the till is collected.
                    standOn(helper, owner);
                    standOn(helper, rider);
                })
                .thenExecuteAfter(3, () -> {
                    // boarding takes the fare the moment they step on
                    helper.assertTrue(Fares.wallet(owner) == 0 && Fares.wallet(rider) == 7,
                            "rider should have paid 5 of 12 p, has " + Fares.wallet(rider));
                    // The till's coin value equals one fare, showing that the rider's 5 p went to
                    // the line.
                    helper.assertTrue(Fares.value(line(helper).till()) == 5, "the fare isn't in the till");
                })
                .thenExecuteAfter(10, () -> {
                    // staying aboard is not paying again
                    helper.assertTrue(Fares.wallet(rider) == 7, "a rider who stayed aboard paid twice");
                    // get off - the next boarding is the next fare
                    rider.teleportTo(rider.getX(), rider.getY() + 20, rider.getZ());
                })
                .thenExecuteAfter(65, () -> standOn(helper, rider))
                .thenExecuteAfter(2, () -> {
                    // Second boarding: 7 - 5 = 2 p left.
                    helper.assertTrue(Fares.wallet(rider) == 2, "boarding again didn't cost a second fare");
                    // the owner collects with an empty hand
                    sneakUseWheel(helper, owner, ItemStack.EMPTY);
                    // Collecting pays out both fares, 5 + 5 = 10 p, and must leave the till empty.
                    helper.assertTrue(Fares.wallet(owner) == 10, "the owner collected " + Fares.wallet(owner) + " p, not 10");
                    helper.assertTrue(line(helper).till().isEmpty(), "the till wasn't emptied");
                })
                .thenExecute(() -> remove(players))
                .thenSucceed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void riderWhoCantPayIsSetBackOnThePlatform(GameTestHelper helper) {
        if (!Fares.enabled()) {
            helper.succeed();
            return;
        }
        List<ServerPlayer> players = new ArrayList<>();
        ServerPlayer owner = player(helper, players);
        ServerPlayer rider = player(helper, players);
        // Two pennies fall short of the 5 p fare, so boarding must fail without any coins moving.
        rider.getInventory().add(coins("penny", 2));

        placeWheels(helper);
        helper.setBlock(PLATFORM, Blocks.STONE);
        // The bottom centre of the block above the stone is where the rider stands and where the
        // test expects them to be returned.
        Vec3 platform = Vec3.atBottomCenterOf(helper.absolutePos(PLATFORM.above()));

        helper.startSequence()
                .thenExecuteAfter(5, () -> {
                    link(helper, owner);
                    CableLineManager.get(helper.getLevel()).setFare(line(helper), 5);
                    gondola(helper, true);
                    // Putting the rider on the platform, on the ground, two ticks before boarding
                    // makes this the spot they stepped from; the later check compares against it
                    // within 0.01 blocks.
                    rider.teleportTo(platform.x, platform.y, platform.z);
                    rider.setOnGround(true);
                })
                .thenExecuteAfter(2, () -> standOn(helper, rider))
                .thenExecuteAfter(2, () -> {
                    helper.assertTrue(rider.position().distanceTo(platform) < 0.01,
                            "rider without the fare wasn't set back on the platform: " + rider.position());
                    // isAboard being false confirms the rider was taken off the gondola, not only
                    // moved.
                    helper.assertTrue(!gondola(helper, false).isAboard(rider), "rider is still aboard");
                    helper.assertTrue(Fares.wallet(rider) == 2 && line(helper).till().isEmpty(), "coins moved");
                })
                .thenExecute(() -> remove(players))
                .thenSucceed();
    }

    /**
     * A rider who can't pay at a mid station is set back on that station's platform.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void riderWhoCantPayIsSetBackAtAMidStation(GameTestHelper helper) {
        if (!Fares.enabled()) {
            helper.succeed();
            return;
        }
        List<ServerPlayer> players = new ArrayList<>();
        ServerPlayer owner = player(helper, players);
        ServerPlayer rider = player(helper, players);
        rider.getInventory().add(coins("penny", 2));

        placeWheels(helper);
        // a mid station at x=16, with a platform beside the gondola's base
        BlockPos station = new BlockPos(16, 6, 4);
        BlockPos base = new BlockPos(15, 2, 5);
        helper.setBlock(station, CCBlocks.MID_STATION.get());
        helper.setBlock(base.north(), Blocks.STONE);
        Vec3 platform = Vec3.atBottomCenterOf(helper.absolutePos(base.north().above()));

        helper.startSequence()
                .thenExecuteAfter(5, () -> {
                    // CableLoop.build gets the three points in rope order, a rope radius of 1.5,
                    // and a list holding the mid station's position again; link then ties the
                    // resulting loop to a line owned by owner.
                    CableLoop loop = CableLoop.build(
                            List.of(helper.absolutePos(WHEEL_A), helper.absolutePos(station), helper.absolutePos(WHEEL_B)),
                            1.5, List.of(helper.absolutePos(station))).loop();
                    helper.assertTrue(CableWheelBlockEntity.link(helper.getLevel(), loop, 0, owner), "wheels did not link");
                    CableLineManager.get(helper.getLevel()).setFare(line(helper), 5);

                    // The same frame that gondola(helper, true) builds at BASE, placed here so
                    // that isInStation must hold at the mid station.
                    helper.setBlock(base, CCBlocks.GONDOLA_BASE.get());
                    helper.setBlock(base.east(), CCBlocks.GONDOLA_BASE.get());
                    helper.setBlock(base.above(), Blocks.OAK_PLANKS);
                    helper.setBlock(base.above(2), Blocks.OAK_PLANKS);
                    helper.setBlock(base.above(3), CCBlocks.CABLE_GRIP.get());
                    GondolaEntity gondola = GondolaAssembler.assemble(helper.getLevel(), helper.absolutePos(base), null);
                    helper.assertTrue(gondola != null && gondola.isInStation(), "gondola did not assemble in the mid station");

                    // As in the previous test, the platform becomes the rider's last standing spot
                    // just before the boarding step.
                    rider.teleportTo(platform.x, platform.y, platform.z);
                    rider.setOnGround(true);
                })
                .thenExecuteAfter(2, () -> standOn(helper, rider))
                .thenExecuteAfter(2, () -> {
                    // back on the platform they boarded from
                    helper.assertTrue(rider.position().distanceTo(platform) < 0.01,
                            "rider without the fare wasn't set back on the mid station's platform: " + rider.position());
                    helper.assertTrue(Fares.wallet(rider) == 2 && line(helper).till().isEmpty(), "coins moved");
                })
                .thenExecute(() -> remove(players))
                .thenSucceed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void brokenWheelDropsTheTill(GameTestHelper helper) {
        if (!Fares.enabled()) {
            helper.succeed();
            return;
        }
        placeWheels(helper);
        helper.startSequence()
                .thenExecuteAfter(5, () -> {
                    // Linking with a null owner gives a line that nobody owns, the case in which
                    // the till is expected to drop.
                    link(helper, null);
                    // Four groats put 40 p in the till without any rider paying.
                    CableLineManager.get(helper.getLevel()).addToTill(line(helper), List.of(coins("groat", 4)));
                    // Breaking with drops off means the wheel block drops no item, so every
                    // ItemEntity counted below comes from the till.
                    helper.getLevel().destroyBlock(helper.absolutePos(WHEEL_A), false);
                })
                .thenExecuteAfter(2, () -> {
                    // a line without an owner drops its till where the wheel broke
                    long dropped = helper.getLevel().getEntitiesOfClass(ItemEntity.class, helper.getBounds()).stream()
                            .mapToLong(item -> Fares.value(item.getItem())).sum();
                    helper.assertTrue(dropped == 40, "the till's 40 p didn't drop with the rope: " + dropped);
                })
                .thenSucceed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void ownerLinksAVenueWithItsTicket(GameTestHelper helper) {
        // Gated on ticket support rather than fares, since the ticket item comes from Medici.
        if (!Fares.tickets()) {
            helper.succeed();
            return;
        }
        List<ServerPlayer> players = new ArrayList<>();
        ServerPlayer owner = player(helper, players);
        ServerPlayer stranger = player(helper, players);
        // One venue id shared by every ticket in this test, so the owner's second click is seen as
        // the same venue.
        UUID venue = UUID.randomUUID();

        placeWheels(helper);
        helper.startSequence()
                .thenExecuteAfter(5, () -> link(helper, owner))
                .thenExecute(() -> {
                    // a stranger's ticket doesn't link a venue
                    sneakUseWheel(helper, stranger, ticket(helper, venue, "SINGLE", 1));
                    helper.assertTrue(line(helper).venues().isEmpty(), "a stranger linked a venue to the owner's line");

                    // the owner's ticket links its venue to the line
                    sneakUseWheel(helper, owner, ticket(helper, venue, "SINGLE", 1));
                    // The line stores the venue under its id, with the name carried in the
                    // ticket's data, which ticket(...) always sets to this string.
                    helper.assertTrue("Lift to the Pass".equals(line(helper).venues().get(venue)),
                            "the owner's ticket didn't link its venue");
                    // Fares.charges must report true while the fare is still 0, so a linked venue
                    // alone makes the line take payment.
                    helper.assertTrue(Fares.charges(line(helper)), "a line taking tickets is free");

                    // another ticket of the same venue unlinks it
                    sneakUseWheel(helper, owner, ticket(helper, venue, "DAY", 1));
                    // A DAY ticket of the same venue toggles it off, so linking goes by venue id,
                    // not by ticket kind.
                    helper.assertTrue(line(helper).venues().isEmpty(), "another ticket of the venue didn't unlink it");
                })
                .thenExecute(() -> remove(players))
                .thenSucceed();
    }

    /**
     * A ticket holder steps on and is punched, not charged; a rider without a ticket pays the fare; a
     * rider with neither is set back on the platform. With the fare then set to 0 the line takes
     * tickets only: the second ride punches the second ticket and a rider without one isn't let on.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 200)
    public static void ticketHoldersRideAndOthersPayTheFare(GameTestHelper helper) {
        if (!Fares.tickets()) {
            helper.succeed();
            return;
        }
        List<ServerPlayer> players = new ArrayList<>();
        ServerPlayer owner = player(helper, players);
        ServerPlayer holder = player(helper, players);
        ServerPlayer payer = player(helper, players);
        ServerPlayer stranded = player(helper, players);
        UUID venue = UUID.randomUUID();

        // Slot 9 is the first main-inventory slot above the hotbar, so the ticket is in neither
        // hand when the holder boards; a stack of two singles lets the test see exactly one
        // punched off.
        holder.getInventory().setItem(9, ticket(helper, venue, "SINGLE", 2));
        holder.getInventory().add(coins("penny", 12)); // coins too, so the ticket is used instead of them
        payer.getInventory().add(coins("penny", 12));

        placeWheels(helper);
        helper.setBlock(PLATFORM, Blocks.STONE);
        Vec3 platform = Vec3.atBottomCenterOf(helper.absolutePos(PLATFORM.above()));

        helper.startSequence()
                .thenExecuteAfter(5, () -> {
                    link(helper, owner);
                    // toggleVenue links the venue directly, as the owner's ticket click would, and
                    // the 5 p fare is set after it, so at first the line takes both tickets and
                    // coins.
                    CableLineManager.get(helper.getLevel()).toggleVenue(line(helper), venue, "Lift to the Pass");
                    CableLineManager.get(helper.getLevel()).setFare(line(helper), 5);
                    gondola(helper, true);

                    standOn(helper, holder);
                    standOn(helper, payer);
                    // neither ticket nor coins: set back on the platform
                    stranded.teleportTo(platform.x, platform.y, platform.z);
                    stranded.setOnGround(true);
                })
                .thenExecuteAfter(2, () -> standOn(helper, stranded))
                .thenExecuteAfter(3, () -> {
                    helper.assertTrue(Fares.wallet(holder) == 12, "the ticket holder paid coins: " + Fares.wallet(holder));
                    // Punching one ticket from the stack of two should leave one punched and one
                    // unpunched, counted across all stacks by countTickets.
                    helper.assertTrue(punched(helper, holder) == 1 && unpunched(helper, holder) == 1,
                            "one single ticket punched off the holder's two");
                    // 12 - 5 = 7 p for the rider without a ticket.
                    helper.assertTrue(Fares.wallet(payer) == 7, "the rider without a ticket didn't pay the fare");
                    helper.assertTrue(stranded.position().distanceTo(platform) < 0.01,
                            "a rider with neither stayed aboard");

                    // tickets only from now on; both riders get off
                    CableLineManager.get(helper.getLevel()).setFare(line(helper), 0);
                    // Lifting riders 20 blocks takes them off the floor, so their next standOn
                    // counts as a new boarding.
                    holder.teleportTo(holder.getX(), holder.getY() + 20, holder.getZ());
                    payer.teleportTo(payer.getX(), payer.getY() + 20, payer.getZ());
                })
                .thenExecuteAfter(65, () -> {
                    // the second ride punches the second ticket
                    standOn(helper, holder);
                    // a rider with coins but no ticket may not board a tickets-only line
                    payer.teleportTo(platform.x, platform.y, platform.z);
                    payer.setOnGround(true);
                })
                .thenExecuteAfter(2, () -> standOn(helper, payer))
                .thenExecuteAfter(2, () -> {
                    // A count of 2 means both singles are now punched.
                    helper.assertTrue(punched(helper, holder) == 2, "the second ride didn't punch the second ticket");
                    // 7 p is what the payer had after the first fare, so no coin was taken for the
                    // refused boarding.
                    helper.assertTrue(Fares.wallet(payer) == 7
                                    && payer.position().distanceTo(platform) < 0.01,
                            "on a tickets-only line a rider without one was let on or charged");
                })
                .thenExecute(() -> remove(players))
                .thenSucceed();
    }

    /**
     * Not gated: the dwell clock goes through LineControls and needs no Medici content.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void ownerSetsTheDwellWithAClock(GameTestHelper helper) {
        List<ServerPlayer> players = new ArrayList<>();
        ServerPlayer owner = player(helper, players);
        ServerPlayer stranger = player(helper, players);
        placeWheels(helper);

        helper.startSequence()
                .thenExecuteAfter(5, () -> link(helper, owner))
                .thenExecute(() -> {
                    // One template clock; useClock gives each click a copy, so whatever the
                    // handler does to the held stack never carries into the next click.
                    ItemStack clock = new ItemStack(Items.CLOCK);
                    // a stranger's clock doesn't change the owner's dwell
                    useClock(helper, stranger, clock);
                    helper.assertTrue(line(helper).dwell() == 0, "a stranger changed the owner's dwell");

                    useClock(helper, owner, clock);
                    // 2 s is 40 ticks at the standard 20 ticks per second.
                    helper.assertTrue(line(helper).dwell() == 2 && line(helper).dwellTicks() == 40,
                            "first step isn't 2 s");
                    useClock(helper, owner, clock);
                    helper.assertTrue(line(helper).dwell() == 5, "second step isn't 5 s");
                    // the steps run up to the server's cap, and past it back to 0
                    for (int i = 0; i < 4; i++) useClock(helper, owner, clock);
                    // Four more clicks from 5 s land exactly on the 30 s cap.
                    helper.assertTrue(line(helper).dwell() == 30, "steps stop at the server's 30 s cap: " + line(helper).dwell());
                    useClock(helper, owner, clock);
                    helper.assertTrue(line(helper).dwell() == 0, "past the cap it goes back to rolling through");

                    // a dwell set above the cap is held to it
                    CableLineManager.get(helper.getLevel()).setDwell(line(helper), 45);
                    // dwellTicks reports 600, which is 30 s x 20 ticks, so the 45 s request is
                    // clamped to the cap.
                    helper.assertTrue(line(helper).dwellTicks() == 600, "a dwell above the cap is held to it");

                    // a cap between the steps, or below the first, is the last step
                    helper.assertTrue(LineControls.nextDwell(20, 25) == 25
                                    && LineControls.nextDwell(25, 25) == 0
                                    && LineControls.nextDwell(0, 1) == 1,
                            "a cap between the steps (or below the first) isn't the last step");
                })
                .thenExecute(() -> remove(players))
                .thenSucceed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void aBrokenLinesTillIsKeptForItsOwner(GameTestHelper helper) {
        if (!Fares.enabled()) {
            helper.succeed();
            return;
        }
        List<ServerPlayer> players = new ArrayList<>();
        ServerPlayer owner = player(helper, players);
        placeWheels(helper);

        helper.startSequence()
                .thenExecuteAfter(5, () -> {
                    link(helper, owner);
                    // The same 40 p as the ownerless case, but this time the line has an owner.
                    CableLineManager.get(helper.getLevel()).addToTill(line(helper), List.of(coins("groat", 4)));
                    // broken with drops on - the line is torn down
                    helper.getLevel().destroyBlock(helper.absolutePos(WHEEL_A), true);
                })
                .thenExecuteAfter(2, () -> {
                    long dropped = helper.getLevel().getEntitiesOfClass(ItemEntity.class, helper.getBounds()).stream()
                            .mapToLong(item -> Fares.value(item.getItem())).sum();
                    // Drops are on, so the wheel block may come out as an item, but the coin-value
                    // sum must be 0: the till's coins are held back.
                    helper.assertTrue(dropped == 0, "the owner's till dropped for whoever broke the wheel: " + dropped);

                    // the owner still collects the till with a sneak-click at the surviving wheel
                    BlockPos pos = helper.absolutePos(WHEEL_B);
                    // The empty hand plus sneaking is the collect gesture that sneakUseWheel also
                    // makes; it is built by hand here because the click goes to the surviving
                    // WHEEL_B rather than beside WHEEL_A.
                    owner.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                    owner.setShiftKeyDown(true);
                    PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(
                            owner, InteractionHand.MAIN_HAND, pos,
                            new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
                    // The handler is called directly, outside the event bus, so its effect is
                    // visible to the very next assertion.
                    FareControls.onRightClickBlock(event);
                    owner.setShiftKeyDown(false);
                    helper.assertTrue(Fares.wallet(owner) == 40,
                            "the owner collected " + Fares.wallet(owner) + " p, not the till's 40");
                })
                .thenExecute(() -> remove(players))
                .thenSucceed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void aFareSetLaterDoesntChargeThoseAboard(GameTestHelper helper) {
        if (!Fares.enabled()) {
            helper.succeed();
            return;
        }
        List<ServerPlayer> players = new ArrayList<>();
        ServerPlayer owner = player(helper, players);
        ServerPlayer rider = player(helper, players);
        rider.getInventory().add(coins("penny", 12));

        placeWheels(helper);
        helper.startSequence()
                .thenExecuteAfter(5, () -> {
                    link(helper, owner);
                    gondola(helper, true);
                    standOn(helper, rider);   // aboard while the line is still free
                })
                .thenExecuteAfter(2, () -> CableLineManager.get(helper.getLevel()).setFare(line(helper), 5))
                // flicking the price off and on again while they ride is not charging them either
                .thenExecuteAfter(2, () -> CableLineManager.get(helper.getLevel()).setFare(line(helper), 0))
                .thenExecuteAfter(1, () -> CableLineManager.get(helper.getLevel()).setFare(line(helper), 5))
                .thenExecuteAfter(3, () -> {
                    // Stepping on the floor again while already aboard must not count as a fresh
                    // boarding, even now that the fare is 5 p.
                    standOn(helper, rider);
                    // 12 p untouched across the 5, 0, 5 fare changes.
                    helper.assertTrue(Fares.wallet(rider) == 12, "a rider aboard paid a fare set mid-ride: " + Fares.wallet(rider));
                })
                .thenExecute(() -> remove(players))
                .thenSucceed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void aRiderWhoJumpsInIsSetBackOnSolidGround(GameTestHelper helper) {
        if (!Fares.enabled()) {
            helper.succeed();
            return;
        }
        List<ServerPlayer> players = new ArrayList<>();
        ServerPlayer owner = player(helper, players);
        ServerPlayer rider = player(helper, players); // no coins

        placeWheels(helper);
        helper.setBlock(PLATFORM, Blocks.STONE);
        helper.startSequence()
                .thenExecuteAfter(5, () -> {
                    link(helper, owner);
                    CableLineManager.get(helper.getLevel()).setFare(line(helper), 5);
                    gondola(helper, true);
                    // The rider goes from the start position straight onto the floor and never
                    // stands on the platform, so the test checks only that they land on a block
                    // with a sturdy top face.
                    standOn(helper, rider);
                })
                .thenExecuteAfter(2, () -> {
                    GondolaEntity gondola = gondola(helper, false);
                    helper.assertTrue(!gondola.isAboard(rider), "a rider who jumped in without the fare rode for free");
                    // blockPosition().below() is the block under the rider's feet; a sturdy UP
                    // face there is what counts as solid ground in this check.
                    BlockPos below = rider.blockPosition().below();
                    helper.assertTrue(helper.getLevel().getBlockState(below)
                                    .isFaceSturdy(helper.getLevel(), below, Direction.UP),
                            "the rider wasn't set down on solid ground: " + rider.position());
                    helper.assertTrue(line(helper).till().isEmpty(), "coins moved");
                })
                .thenExecute(() -> remove(players))
                .thenSucceed();
    }

    // -- the owner's clock -----------------------------------------------

    private static void useClock(GameTestHelper helper, ServerPlayer player, ItemStack clock) {
        player.setItemInHand(InteractionHand.MAIN_HAND, clock.copy());
        player.setShiftKeyDown(true);
        // Clicks target the block just east of wheel A, the same spot sneakUseWheel uses.
        BlockPos pos = helper.absolutePos(WHEEL_A.east());
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(
                player, InteractionHand.MAIN_HAND, pos,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        LineControls.onRightClickBlock(event);
        // Sneaking is switched on only around the handler call and off again afterwards, so the
        // player isn't left sneaking in the steps that follow.
        player.setShiftKeyDown(false);
    }

    // -- tickets ---------------------------------------------------------

    private static ItemStack ticket(GameTestHelper helper, UUID venue, String kind, int count) {
        // The ticket's component data: the venue id, the venue name that linked lines record, and
        // the ticket kind.
        CompoundTag data = new CompoundTag();
        data.putUUID("venue", venue);
        data.putString("venue_name", "Lift to the Pass");
        data.putString("kind", kind);
        CompoundTag components = new CompoundTag();
        components.put("medici:ticket", data);

        // Item NBT in id/count/components form; ItemStack.parse reads it with the level's
        // registries, and orElseThrow fails the test if the ticket can't be parsed.
        CompoundTag itemTag = new CompoundTag();
        itemTag.putString("id", "medici:ticket");
        itemTag.putInt("count", count);
        itemTag.put("components", components);
        return ItemStack.parse(helper.getLevel().registryAccess(), itemTag).orElseThrow();
    }

    private static int punched(GameTestHelper helper, ServerPlayer player) {
        return countTickets(helper, player, true);
    }

    private static int unpunched(GameTestHelper helper, ServerPlayer player) {
        return countTickets(helper, player, false);
    }

    /**
     * Walks the inventory's items list (hotbar and main slots), skips empty stacks and anything
     * Fares.venueOf doesn't place at a venue, and sums the counts of stacks whose punched flag
     * matches.
     */
    private static int countTickets(GameTestHelper helper, ServerPlayer player, boolean punched) {
        int count = 0;
        for (ItemStack stack : player.getInventory().items) {
            if (stack.isEmpty() || Fares.venueOf(stack) == null) continue;
            CompoundTag saved = (CompoundTag) stack.save(helper.getLevel().registryAccess());
            // A missing punched key reads as false and missing compounds read as empty, so a
            // ticket never punched counts as unpunched.
            if (saved.getCompound("components").getCompound("medici:ticket").getBoolean("punched") == punched) {
                count += stack.getCount();
            }
        }
        return count;
    }

    // -- helpers ---------------------------------------------------------

    private static void placeWheels(GameTestHelper helper) {
        // Only places the blocks; linking happens later in a sequence step, after the five-tick
        // wait each test starts with.
        helper.setBlock(WHEEL_A, CCBlocks.CABLE_WHEEL.get());
        helper.setBlock(WHEEL_B, CCBlocks.CABLE_WHEEL.get());
    }

    private static void link(GameTestHelper helper, ServerPlayer owner) {
        // This relies on placeWheels having run, so wheel A has a CableWheelBlockEntity; its
        // size supplies the rope radius for the straight loop to wheel B.
        CableWheelBlockEntity wheel = helper.getBlockEntity(WHEEL_A);
        CableLoop loop = CableLoop.between(helper.absolutePos(WHEEL_A), helper.absolutePos(WHEEL_B),
                wheel.getSize().ropeRadius());
        // Loop index 0 and the given owner, which may be null for an ownerless line; the test
        // fails if link returns false.
        helper.assertTrue(CableWheelBlockEntity.link(helper.getLevel(), loop, 0, owner), "wheels did not link");
    }

    private static CableLineManager.Line line(GameTestHelper helper) {
        // The rope test treats a null result here as the wheels not being linked.
        return CableLineManager.get(helper.getLevel()).getLine(helper.absolutePos(WHEEL_A));
    }

    private static GondolaEntity gondola(GameTestHelper helper, boolean assemble) {
        // With assemble true it builds the frame at BASE and assembles it; with false it returns
        // the gondola already in the test area.
        if (assemble) {
            helper.setBlock(BASE, CCBlocks.GONDOLA_BASE.get());
            helper.setBlock(BASE.east(), CCBlocks.GONDOLA_BASE.get());
            helper.setBlock(BASE.above(), Blocks.OAK_PLANKS);
            helper.setBlock(BASE.above(2), Blocks.OAK_PLANKS);
            helper.setBlock(BASE.above(3), CCBlocks.CABLE_GRIP.get());
            GondolaEntity gondola = GondolaAssembler.assemble(helper.getLevel(), helper.absolutePos(BASE), null);
            helper.assertTrue(gondola != null && gondola.isInStation(), "gondola did not assemble in the station");
            return gondola;
        }
        // Scans the test bounds and fails unless exactly one gondola is there, so each test must
        // assemble at most one.
        List<GondolaEntity> gondolas = helper.getLevel().getEntitiesOfClass(GondolaEntity.class, helper.getBounds());
        helper.assertTrue(gondolas.size() == 1, "expected one gondola, found " + gondolas.size());
        return gondolas.get(0);
    }

    /** Puts the player on the gondola's floor and checks that they're aboard. */
    private static void standOn(GameTestHelper helper, ServerPlayer player) {
        GondolaEntity gondola = gondola(helper, false);
        // (1.5, 1.0, 0.5) is a floor point in the gondola's own coordinates, which toGlobalVector
        // maps into world coordinates.
        Vec3 floor = gondola.toGlobalVector(new Vec3(1.5, 1.0, 0.5), 1.0F);
        player.teleportTo(floor.x, floor.y, floor.z);
        player.setOnGround(true);
        // Asserted straight after the teleport, before any tick runs, so it checks only the floor
        // position; fare effects are asserted in later steps.
        helper.assertTrue(gondola.isAboard(player), "player standing on the floor isn't aboard");
    }

    private static void sneakUseWheel(GameTestHelper helper, ServerPlayer player, ItemStack held) {
        // The stack is handed over as is; passing ItemStack.EMPTY makes this the owner's collect
        // click.
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        player.setShiftKeyDown(true);
        BlockPos pos = helper.absolutePos(WHEEL_A.east());
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(
                player, InteractionHand.MAIN_HAND, pos,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        // FareControls gets the event directly, the same way LineControls does in useClock.
        FareControls.onRightClickBlock(event);
        player.setShiftKeyDown(false);
    }

    private static ItemStack coins(String coin, int count) {
        // Looks coin items up by id in the medici namespace; only tests gated on Fares call this.
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("medici", coin)), count);
    }

    /** A server player with an embedded connection, added to the test's level in survival mode. */
    static ServerPlayer player(GameTestHelper helper, List<ServerPlayer> players) {
        ServerLevel level = helper.getLevel();
        // A random UUID, and a name numbered by how many players the test has already made, e.g.
        // fare-test-0 and then fare-test-1.
        GameProfile profile = new GameProfile(UUID.randomUUID(), "fare-test-" + players.size());
        ServerPlayer player = new ServerPlayer(level.getServer(), level, profile, ClientInformation.createDefault());
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        // Attaching the connection to a Netty EmbeddedChannel gives the player's packet listener a
        // channel to write to without any network.
        new EmbeddedChannel(connection);
        player.connection = new ServerGamePacketListenerImpl(level.getServer(), connection, player,
                CommonListenerCookie.createInitial(profile, false));
        player.setGameMode(GameType.SURVIVAL);
        // Players start at (16, 1, 1), away from the gondola and the platform, until a test moves
        // them.
        Vec3 start = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(16, 1, 1)));
        player.moveTo(start.x, start.y, start.z);
        // addNewPlayer puts the player into the level, which is why remove(players) has to run at
        // the end.
        level.addNewPlayer(player);
        players.add(player);
        return player;
    }

    /** Removes the test's players from their level. */
    static void remove(List<ServerPlayer> players) {
        for (ServerPlayer player : players) {
            // Removal with DISCARDED takes each player straight out of their level.
            player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.DISCARDED);
        }
    }

    private static void useOn(GameTestHelper helper, Player player, BlockPos relative) {
        // Calls the held item's useOn directly, with a hit at the block's centre on its top face,
        // rather than going through a full player interaction.
        BlockPos pos = helper.absolutePos(relative);
        player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
    }
}
