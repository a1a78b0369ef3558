// Stand-in for Ponder: the colours of scene overlays (lines, outlines), by name only.
package net.createmod.ponder.api;

public enum PonderPalette {
    WHITE
}
