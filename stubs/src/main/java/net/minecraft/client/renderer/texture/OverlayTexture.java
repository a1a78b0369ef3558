// Stand-in for Minecraft: packed overlay coordinates (hurt flash and white flash); none here.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** u = 0 (no white flash), v = 10 (not hurt), packed as u | v << 16. */
    public static final int NO_OVERLAY = 10 << 16;
}
