// Stand-in for Ponder: an on-screen control hint (which click, sneaking, held item) pointing at a spot.
package net.createmod.ponder.api.element;

import net.createmod.catnip.math.Pointing;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class InputElementBuilder {
    private final Vec3 target;
    private final Pointing pointing;
    private final int duration;
    private boolean rightClick, sneaking;
    private ItemStack item = ItemStack.EMPTY;

    public InputElementBuilder(Vec3 target, Pointing pointing, int duration) {
        this.target = target;
        this.pointing = pointing;
        this.duration = duration;
    }

    public InputElementBuilder rightClick() {
        rightClick = true;
        return this;
    }

    public InputElementBuilder whileSneaking() {
        sneaking = true;
        return this;
    }

    public InputElementBuilder withItem(ItemStack stack) {
        item = stack;
        return this;
    }

    public Vec3 target() {
        return target;
    }

    public Pointing pointing() {
        return pointing;
    }

    public int duration() {
        return duration;
    }

    public boolean isRightClick() {
        return rightClick;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public ItemStack item() {
        return item;
    }
}
