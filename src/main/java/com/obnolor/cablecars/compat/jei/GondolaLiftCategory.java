/*
 * Shows one JEI page per WheelSize describing a lift line. setRecipe fills three input slots: two
 * wheels of that size, a slot that cycles between post and mid station, and haul rope. draw frames
 * those slots and writes figures derived from the size and the config. GondolaCabinCategory shares
 * WIDTH, HEIGHT, drawSlots, drawLines and value, so changes to the layout here move both pages.
 */
package com.obnolor.cablecars.compat.jei;

import com.obnolor.cablecars.CCConfig;
import com.obnolor.cablecars.content.wheel.WheelSize;
import com.obnolor.cablecars.registry.CCItems;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** Virtual category showing a lift line per wheel size: two wheels, optionally posts or a mid station, and haul rope, with gauge, cabin, speed and rope figures. */
public class GondolaLiftCategory implements IRecipeCategory<WheelSize> {

    public static final RecipeType<WheelSize> TYPE = RecipeType.create("cablecars", "gondola_lift", WheelSize.class);

    /**
     * The page is 170 by 86 pixels. Text rows start at y 24 and step by 10, so six wrapped rows
     * end at y 84.
     */
    static final int WIDTH = 170;
    static final int HEIGHT = 86;

    private final IDrawable icon;
    private final IDrawable slot;
    private final IDrawable plus;

    public GondolaLiftCategory(IGuiHelper gui) {
        this.icon = gui.createDrawableItemLike(CCItems.HAUL_ROPE.get());
        this.slot = gui.getSlotDrawable();
        this.plus = gui.getRecipePlusSign();
    }

    /**
     * The switch has no default, so it must cover every WheelSize constant. A new constant will
     * not compile until it is mapped to an item.
     */
    static ItemLike wheel(WheelSize size) {
        return switch (size) {
            case SMALL -> CCItems.CABLE_WHEEL.get();
            case LARGE -> CCItems.LARGE_CABLE_WHEEL.get();
            case HUGE -> CCItems.HUGE_CABLE_WHEEL.get();
        };
    }

    @Override
    public RecipeType<WheelSize> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("cablecars.jei.gondola_lift");
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, WheelSize recipe, IFocusGroup focuses) {
        // A stack count of 2 shows a wheel for each end of the line.
        builder.addSlot(RecipeIngredientRole.INPUT, 1, 1)
                .addItemStack(new ItemStack(wheel(recipe), 2));
        builder.addSlot(RecipeIngredientRole.INPUT, 29, 1)
                .addItemStacks(java.util.List.of(
                        new ItemStack(CCItems.CABLE_POST.get()),
                        new ItemStack(CCItems.MID_STATION.get())));
        builder.addSlot(RecipeIngredientRole.INPUT, 57, 1)
                .addItemStack(new ItemStack(CCItems.HAUL_ROPE.get()));
    }

    @Override
    public void draw(WheelSize size, IRecipeSlotsView view, GuiGraphics graphics, double mouseX, double mouseY) {
        drawSlots(graphics);
        Font font = Minecraft.getInstance().font;
        // The gauge line receives the footprint three times, and the cabins line receives it along
        // with one less. For example, footprint 3 gives 3, 3, 3, then 3 and 2.
        int gauge = size.footprint();
        graphics.drawString(font, Component.translatable("cablecars.jei.gondola_lift.optional"), 78, 5, 0x808080, false);
        // The value from CableLoop.ropeSpeed is multiplied by 20 to give the per-second figure
        // named here.
        double perSecond = com.obnolor.cablecars.content.line.CableLoop.ropeSpeed(16f, size.ropeRadius()) * 20.0;
        drawLines(graphics, font, java.util.List.of(
                Component.translatable("cablecars.jei.gondola_lift.gauge", gauge, gauge, gauge),
                Component.translatable("cablecars.jei.gondola_lift.cabins", gauge, gauge - 1),
                Component.translatable("cablecars.jei.gondola_lift.speed", java.lang.String.format(java.util.Locale.ROOT, "%.1f", perSecond),
                        java.lang.String.format(java.util.Locale.ROOT, "%.0f", value(CCConfig.MAX_ROPE_SPEED))),
                Component.translatable("cablecars.jei.gondola_lift.rope", value(CCConfig.ROPE_PER_ITEM))));
    }

    /**
     * The frames sit at x 0, 28 and 56, with plus signs at x 19 and 47 between them. setRecipe's
     * slots sit one pixel inside each frame.
     */
    void drawSlots(GuiGraphics graphics) {
        slot.draw(graphics, 0, 0);
        slot.draw(graphics, 28, 0);
        slot.draw(graphics, 56, 0);
        plus.draw(graphics, 19, 4);
        plus.draw(graphics, 47, 4);
    }

    /**
     * Each component is split to WIDTH, and every wrapped row advances y by 10. A long translation
     * therefore pushes all later lines down.
     */
    static void drawLines(GuiGraphics graphics, Font font, java.util.List<Component> lines) {
        int y = 24;
        for (Component line : lines) {
            for (FormattedCharSequence wrapped : font.split(line, WIDTH)) {
                graphics.drawString(font, wrapped, 0, y, 0x404040, false);
                y += 10;
            }
        }
    }

    /**
     * Before the spec is loaded the default is returned, so JEI can draw these pages without
     * reading an unloaded config.
     */
    static <T> T value(net.neoforged.neoforge.common.ModConfigSpec.ConfigValue<T> config) {
        return CCConfig.SPEC.isLoaded() ? config.get() : config.getDefault();
    }
}
