// Stand-in for Minecraft: a test that picks entities of one kind and casts them.
package net.minecraft.world.level.entity;

import org.jetbrains.annotations.Nullable;

public interface EntityTypeTest<B, T extends B> {
    static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> type) {
        return new EntityTypeTest<>() {
            @Override
            public T tryCast(B entity) {
                return type.isInstance(entity) ? type.cast(entity) : null;
            }
        };
    }

    /** The entity as a T, or null when it is not one. */
    @Nullable
    T tryCast(B entity);
}
