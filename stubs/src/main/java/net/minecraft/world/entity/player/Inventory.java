// Stand-in for Minecraft: a player's inventory: 36 main slots (the first 9 the hotbar), 4 armour slots and the offhand.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < 9;
    }

    public ItemStack getSelected() {
        return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY;
    }

    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    public ItemStack getItem(int slot) {
        for (NonNullList<ItemStack> part : compartments) {
            if (slot < part.size())
                return part.get(slot);
            slot -= part.size();
        }
        return ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> part : compartments) {
            if (slot < part.size()) {
                part.set(slot, stack);
                return;
            }
            slot -= part.size();
        }
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).isEmpty())
                return i;
        return -1;
    }

    /** A slot that holds the same item and components with room left: the selected one, the offhand, then the main slots. */
    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack))
            return selected;
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack))
            return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++)
            if (hasRemainingSpaceForItem(items.get(i), stack))
                return i;
        return -1;
    }

    private static boolean hasRemainingSpaceForItem(ItemStack held, ItemStack stack) {
        return !held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack) && held.isStackable()
                && held.getCount() < held.getMaxStackSize();
    }

    /** Moves as much of the stack as fits into the inventory (the stack shrinks); true when anything moved. */
    public boolean add(ItemStack stack) {
        return add(-1, stack);
    }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty())
            return false;
        int before = stack.getCount();
        // With a slot given, an empty slot takes the whole stack even past its stack size, and
        // free building never clears the stack; the game fills the slot only up to the stack size
        // and applies the free-building rule on both paths.
        if (slot >= 0) {
            ItemStack held = getItem(slot);
            if (held.isEmpty())
                setItem(slot, stack.copyAndClear());
            else if (hasRemainingSpaceForItem(held, stack))
                moveInto(held, stack);
            return stack.getCount() < before;
        }
        store(stack);
        if (stack.getCount() == before && player.getAbilities().instabuild) {
            stack.setCount(0);
            return true;
        }
        return stack.getCount() < before;
    }

    private void store(ItemStack stack) {
        while (!stack.isEmpty()) {
            int target = getSlotWithRemainingSpace(stack);
            if (target >= 0) {
                moveInto(getItem(target), stack);
                continue;
            }
            target = getFreeSlot();
            if (target < 0)
                return;
            setItem(target, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
        }
    }

    private static void moveInto(ItemStack held, ItemStack stack) {
        int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
        held.grow(moved);
        stack.shrink(moved);
    }

    /** Puts the stack back into the inventory; what doesn't fit drops at the player's feet. */
    public void placeItemBackInInventory(ItemStack stack) {
        store(stack);
        if (!stack.isEmpty())
            player.drop(stack.copyAndClear(), false);
    }
}
