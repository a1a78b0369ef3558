// Stand-in for Medici: counts coins, charges players with change, and keeps named purses per server.
package de.benkl.medici.api;

import de.benkl.medici.Medici;
import de.benkl.medici.Medici.Coin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.stream.IntStream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredItem;

/** Amounts are in pence. Purse balances live as long as their server. */
public final class MediciTreasury {
    private static final Set<String> PURSES = new HashSet<>();
    private static final Map<MinecraftServer, Map<String, Long>> BALANCES = new WeakHashMap<>();

    private MediciTreasury() {
    }

    public static boolean isCoin(ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof Coin;
    }

    /** The coin's unit times the count; 0 for anything that is no coin. */
    public static long value(ItemStack stack) {
        return isCoin(stack) ? ((Coin) stack.getItem()).unit * stack.getCount() : 0;
    }

    /** E.g. 125 as "12g 5p"; 0 as "0p". */
    public static String format(long pennies) {
        StringBuilder out = new StringBuilder(pennies < 0 ? "-" : "");
        long left = Math.abs(pennies);
        for (DeferredItem<Coin> holder : Medici.COINS) {
            Coin coin = holder.get();
            long n = left / coin.unit;
            left -= n * coin.unit;
            if (n > 0 || (coin.unit == 1 && out.isEmpty())) out.append(out.isEmpty() ? "" : " ").append(n).append(coin.symbol);
        }
        return out.toString();
    }

    /** The value of the coins the player carries anywhere in the inventory. */
    public static long wallet(Player player) {
        Inventory inventory = player.getInventory();
        long total = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) total += value(inventory.getItem(slot));
        return total;
    }

    public static synchronized void registerPurse(String purse) {
        PURSES.add(purse);
    }

    /**
     * Takes {@code amount} from the player's coins (smallest first, change given back in coins) and
     * credits the purse; takes nothing when the player can't pay.
     */
    public static synchronized ChargeResult tryCharge(ServerPlayer player, String purse, long amount, String reason) {
        if (amount <= 0 || !PURSES.contains(purse)) return ChargeResult.REFUSED;
        if (wallet(player) < amount) return ChargeResult.CANT_AFFORD;
        Inventory inventory = player.getInventory();
        List<Integer> slots = IntStream.range(0, inventory.getContainerSize()).filter(s -> isCoin(inventory.getItem(s)))
                .boxed().sorted(Comparator.comparingLong(s -> ((Coin) inventory.getItem(s).getItem()).unit)).toList();
        long due = amount;
        for (int slot : slots) {
            if (due <= 0) break;
            ItemStack stack = inventory.getItem(slot);
            long unit = ((Coin) stack.getItem()).unit;
            int taken = (int) Math.min(stack.getCount(), (due + unit - 1) / unit);
            stack.shrink(taken);
            if (stack.isEmpty()) inventory.setItem(slot, ItemStack.EMPTY);
            due -= taken * unit;
        }
        for (ItemStack change : coins(-due)) inventory.placeItemBackInInventory(change);
        purses(player.server).merge(purse, amount, Long::sum);
        return ChargeResult.PAID;
    }

    /** Takes up to {@code amount} out of the purse; returns what was taken. */
    public static synchronized long withdraw(MinecraftServer server, String purse, long amount, String reason) {
        Map<String, Long> purses = purses(server);
        long taken = Math.max(0, Math.min(amount, purses.getOrDefault(purse, 0L)));
        if (taken > 0) purses.merge(purse, -taken, Long::sum);
        return taken;
    }

    /** Puts {@code amount} into a registered purse. */
    public static synchronized void deposit(MinecraftServer server, String purse, long amount, String reason) {
        if (amount > 0 && PURSES.contains(purse)) purses(server).merge(purse, amount, Long::sum);
    }

    /** Coin stacks worth the amount, largest coins first (none for an amount below 1). */
    public static List<ItemStack> coins(long amount) {
        List<ItemStack> out = new ArrayList<>();
        for (DeferredItem<Coin> holder : Medici.COINS) {
            Coin coin = holder.get();
            long n = Math.max(0, amount / coin.unit);
            amount -= n * coin.unit;
            for (; n > 0; n -= Math.min(n, coin.getDefaultMaxStackSize()))
                out.add(new ItemStack(coin, (int) Math.min(n, coin.getDefaultMaxStackSize())));
        }
        return out;
    }

    private static Map<String, Long> purses(MinecraftServer server) {
        return BALANCES.computeIfAbsent(server, s -> new HashMap<>());
    }
}
