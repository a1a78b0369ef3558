// Stand-in for Minecraft: a block's sound set; sounds are not played here, so it is only a marker.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType STONE = new SoundType();
    public static final SoundType METAL = new SoundType();
    public static final SoundType GLASS = new SoundType();
    public static final SoundType WOOL = new SoundType();
    public static final SoundType CHAIN = new SoundType();
    public static final SoundType COPPER = new SoundType();
    public static final SoundType LANTERN = new SoundType();

    private SoundType() {
    }
}
