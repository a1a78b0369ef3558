// Stand-in for Minecraft: a type of item data, with its save codec (may be absent); there is no network to sync it over.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.jetbrains.annotations.Nullable;

public interface DataComponentType<T> {
    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    /** The codec that saves this data with the item, or null when it is not saved. */
    @Nullable
    Codec<T> codec();

    final class Builder<T> {
        private Codec<T> codec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            return this;
        }

        public DataComponentType<T> build() {
            Codec<T> c = codec;
            return new DataComponentType<>() {
                public Codec<T> codec() {
                    return c;
                }

                @Override
                public String toString() {
                    var key = net.minecraft.core.registries.BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
                    return key == null ? "DataComponentType[unregistered]" : key.toString();
                }
            };
        }
    }
}
