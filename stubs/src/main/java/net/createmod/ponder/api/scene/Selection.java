// Stand-in for Ponder: a set of block positions of a scene, described for reading back.
package net.createmod.ponder.api.scene;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;

public final class Selection implements Predicate<BlockPos> {
    private final Predicate<BlockPos> test;
    private final String description;

    Selection(Predicate<BlockPos> test, String description) {
        this.test = test;
        this.description = description;
    }

    @Override
    public boolean test(BlockPos pos) {
        return test.test(pos);
    }

    public Selection add(Selection other) {
        return new Selection(test.or(other), this + " + " + other);
    }

    @Override
    public String toString() {
        return description;
    }
}
