// Stand-in for Minecraft: stream codecs for plain values and lists.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((b, v) -> new FriendlyByteBuf(b).writeVarInt(v), b -> new FriendlyByteBuf(b).readVarInt());
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((b, v) -> new FriendlyByteBuf(b).writeUtf(v), b -> new FriendlyByteBuf(b).readUtf());

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return list(Integer.MAX_VALUE);
    }

    /** A var-int count, then each element. */
    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return element -> StreamCodec.of((buffer, list) -> {
            // A list over the limit throws IllegalArgumentException here on both sides; Minecraft
            // throws netty's EncoderException when writing and DecoderException when reading.
            if (list.size() > maxSize)
                throw new IllegalArgumentException("List too big: " + list.size() + " > " + maxSize);
            VAR_INT.encode(buffer, list.size());
            list.forEach(v -> element.encode(buffer, v));
        }, buffer -> {
            int count = VAR_INT.decode(buffer);
            if (count > maxSize)
                throw new IllegalArgumentException("List too big: " + count + " > " + maxSize);
            List<V> list = new ArrayList<>(count);
            for (int i = 0; i < count; i++)
                list.add(element.decode(buffer));
            return list;
        });
    }
}
