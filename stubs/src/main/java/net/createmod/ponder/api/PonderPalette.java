// Stand-in for Ponder: the colours of scene overlays (lines, outlines).
package net.createmod.ponder.api;

public enum PonderPalette {
    WHITE(0xFFEEEEEE), BLACK(0xFF221111), RED(0xFFFF5D6C), GREEN(0xFF8CBA51), BLUE(0xFF5F6CAF);

    private final int color;

    PonderPalette(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
