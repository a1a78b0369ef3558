// Stand-in for Minecraft: the colour a block shows on maps (only named here; there are no maps).
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor SAND = new MapColor();
    public static final MapColor METAL = new MapColor();
    public static final MapColor SNOW = new MapColor();
    public static final MapColor STONE = new MapColor();
    public static final MapColor COLOR_YELLOW = new MapColor();
    public static final MapColor COLOR_GRAY = new MapColor();
    public static final MapColor COLOR_BLUE = new MapColor();
    public static final MapColor COLOR_RED = new MapColor();
    public static final MapColor COLOR_BLACK = new MapColor();
    public static final MapColor GOLD = new MapColor();

    private MapColor() {}
}
