// Stand-in for Minecraft: the game window's size and GUI scale (no real window).
package com.mojang.blaze3d.platform;

public class Window {
    private int width = 854;
    private int height = 480;
    private double guiScale = 2;

    public void setWindowSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setGuiScale(double scale) {
        this.guiScale = scale;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / guiScale);
    }
}
