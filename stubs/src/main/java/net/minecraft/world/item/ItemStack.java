// Stand-in for Minecraft: a count of an item with its data components; saved as id, count and the persistent components that differ from the item's.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0, new LinkedHashMap<>());
    /** A non-empty stack in its saved form ({@link #save}), in any data format. */
    public static final Codec<ItemStack> CODEC = Codec.of(new Codec.Encoder<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            return stack.isEmpty() ? DataResult.error(() -> "Empty ItemStack not allowed")
                    : DataResult.success(NbtOps.INSTANCE.convertTo(ops, stack.save(null)));
        }
    }, new Codec.Decoder<>() {
        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            return ItemStack.parse(null, ops.convertTo(NbtOps.INSTANCE, input)).map(DataResult::success)
                    .orElseGet(() -> DataResult.error(() -> "Not a valid item stack: " + input));
        }
    });

    @Nullable private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new LinkedHashMap<>(item.asItem().components()));
    }

    private ItemStack(@Nullable Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return copyWithCount(count);
    }

    public ItemStack copyWithCount(int count) {
        return isEmpty() ? EMPTY : new ItemStack(item, count, new LinkedHashMap<>(components));
    }

    public ItemStack copyAndClear() {
        ItemStack copy = copy();
        setCount(0);
        return copy;
    }

    public int getMaxStackSize() {
        // Read from the item here, so a stack's own components never change it; the game reads the
        // stack's max-stack-size component, defaulting to one.
        return getItem().getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    // components

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        return value == null ? (T) components.remove(type) : (T) components.put(type, value);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    // use

    public InteractionResult useOn(UseOnContext context) {
        // Only delegates here; the game first returns PASS for a player who may not build unless
        // the stack's adventure-mode rule allows the clicked block, and records the use in the
        // player's statistics when the result counts as item use.
        return getItem().useOn(context);
    }

    // comparing

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.is(b.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!isSameItem(a, b))
            return false;
        return a.isEmpty() && b.isEmpty() || a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    // saving

    /** {@code {id, count, components}}; only components with a codec that differ from the item's defaults are written, a removed default as {@code !id}. */
    @SuppressWarnings("unchecked")
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty())
            throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        CompoundTag patch = new CompoundTag();
        Map<DataComponentType<?>, Object> defaults = item.components();
        components.forEach((type, value) -> {
            Codec<Object> codec = (Codec<Object>) type.codec();
            // A component that fails to encode is silently left out here, while the game's save
            // throws on any encoding error; registries is also ignored, though the game builds its
            // encoding context from it.
            if (codec != null && !Objects.equals(defaults.get(type), value))
                codec.encodeStart(NbtOps.INSTANCE, value).result()
                        .ifPresent(encoded -> patch.put(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(), encoded));
        });
        defaults.keySet().stream().filter(type -> !components.containsKey(type) && type.codec() != null)
                .forEach(type -> patch.put("!" + BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type), new CompoundTag()));
        if (!patch.isEmpty())
            tag.put("components", patch);
        return tag;
    }

    /** Reads a saved stack; empty when the item is unknown, the count is out of range or a component can't be read. */
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag compound))
            return Optional.empty();
        ResourceLocation id = ResourceLocation.tryParse(compound.getString("id"));
        Optional<Item> item = id == null ? Optional.empty() : BuiltInRegistries.ITEM.getOptional(id);
        int count = compound.contains("count") ? compound.getInt("count") : 1;
        if (item.isEmpty() || item.get() == Items.AIR || count < 1 || count > 99)
            return Optional.empty();
        ItemStack stack = new ItemStack(item.get(), count);
        CompoundTag patch = compound.getCompound("components");
        for (String key : patch.getAllKeys()) {
            boolean removed = key.startsWith("!");
            ResourceLocation typeId = ResourceLocation.tryParse(removed ? key.substring(1) : key);
            DataComponentType<?> type = typeId == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(typeId);
            if (type == null || type.codec() == null)
                return Optional.empty();
            if (removed) {
                stack.components.remove(type);
                continue;
            }
            Optional<?> value = type.codec().parse(NbtOps.INSTANCE, patch.get(key)).result();
            if (value.isEmpty())
                return Optional.empty();
            stack.components.put(type, value.get());
        }
        return Optional.of(stack);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
