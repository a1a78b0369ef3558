// Stand-in for Minecraft: the game window's size and GUI scale (no real window).
package com.mojang.blaze3d.platform;

public class Window {
    private int width = 854;
    private double guiScale = 2;

    public void setGuiScale(double scale) {
        this.guiScale = scale;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / guiScale);
    }
}
