// Stand-in for Minecraft: codec access to NBT; lists of ints or longs become int or long arrays.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag createNumeric(Number n) {
        // Picks the tag from the boxed number's class; Minecraft's version always makes a double
        // tag here and leaves other types to createInt, createLong and the like.
        if (n instanceof Integer i)
            return IntTag.valueOf(i);
        if (n instanceof Long l)
            return LongTag.valueOf(l);
        if (n instanceof Float f)
            return FloatTag.valueOf(f);
        if (n instanceof Byte b)
            return ByteTag.valueOf(b);
        if (n instanceof Short s)
            return ShortTag.valueOf(s);
        return DoubleTag.valueOf(n.doubleValue());
    }

    @Override
    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public Tag createList(Stream<Tag> values) {
        List<Tag> tags = values.toList();
        // A list of byte tags stays a ListTag here, while Minecraft's ops turn such a list into a
        // byte array tag.
        if (!tags.isEmpty() && tags.stream().allMatch(t -> t instanceof IntTag))
            return new IntArrayTag(tags.stream().mapToInt(t -> ((IntTag) t).getAsInt()).toArray());
        if (!tags.isEmpty() && tags.stream().allMatch(t -> t instanceof LongTag))
            return new LongArrayTag(tags.stream().mapToLong(t -> ((LongTag) t).getAsLong()).toArray());
        ListTag list = new ListTag();
        list.addAll(tags);
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> entries) {
        CompoundTag tag = new CompoundTag();
        entries.forEach(tag::put);
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag list)
            return DataResult.success(list.stream());
        if (input instanceof IntArrayTag a)
            return DataResult.success(Arrays.stream(a.getAsIntArray()).mapToObj(IntTag::valueOf));
        if (input instanceof LongArrayTag a)
            return DataResult.success(Arrays.stream(a.getAsLongArray()).mapToObj(LongTag::valueOf));
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag c))
            return DataResult.error(() -> "Not a map: " + input);
        Map<String, Tag> map = new LinkedHashMap<>();
        c.getAllKeys().forEach(k -> map.put(k, c.get(k)));
        return DataResult.success(map);
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
