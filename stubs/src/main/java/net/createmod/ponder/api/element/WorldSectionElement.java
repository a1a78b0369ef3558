// Stand-in for Ponder: a part of the scene's world shown on its own: the blocks it holds and where it was moved and turned to.
package net.createmod.ponder.api.element;

import net.createmod.ponder.api.scene.Selection;
import net.minecraft.world.phys.Vec3;

public class WorldSectionElement {
    private Selection section;
    private Vec3 offset = Vec3.ZERO;
    private Vec3 rotation = Vec3.ZERO;
    private boolean visible = true;

    public WorldSectionElement(Selection section) {
        this.section = section;
    }

    public void merge(Selection other) {
        section = section.add(other);
    }

    public void move(Vec3 by) {
        offset = offset.add(by);
    }

    /** Adds to the turn about x, y and z, in degrees. */
    public void rotate(Vec3 degrees) {
        rotation = rotation.add(degrees);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Selection getSection() {
        return section;
    }

    public Vec3 getOffset() {
        return offset;
    }

    public Vec3 getRotation() {
        return rotation;
    }

    public boolean isVisible() {
        return visible;
    }
}
