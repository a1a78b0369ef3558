/*
 * Shows gondola cabin assembly as a JEI page with one fixed entry. It borrows
 * GondolaLiftCategory's size, slot frames, text wrapping and config reading so the two pages line
 * up. setRecipe places three input slots at x 1, 29 and 57, one pixel inside the frames that
 * GondolaLiftCategory.drawSlots draws at 0, 28 and 56. draw then adds a grey hint beside the slots
 * and the instruction lines beneath them.
 */
package com.obnolor.cablecars.compat.jei;

import com.obnolor.cablecars.CCConfig;
import com.obnolor.cablecars.content.decor.exterior.ExteriorBlocks;
import com.obnolor.cablecars.content.decor.interior.InteriorBlocks;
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
import net.minecraft.world.item.ItemStack;

/** Virtual category showing gondola cabin assembly: four bases, any cabin decor blocks, and a cable grip, with the configured size limits. */
public class GondolaCabinCategory implements IRecipeCategory<GondolaCabinCategory.Cabin> {

    /**
     * A fieldless record that serves only as the recipe object JEI needs. CABIN is the one
     * instance registered.
     */
    public record Cabin() {
    }

    public static final Cabin CABIN = new Cabin();

    /**
     * The plugin registers CABIN under this type, and the type's class must stay Cabin to match
     * the category's generic parameter.
     */
    public static final RecipeType<Cabin> TYPE = RecipeType.create("cablecars", "gondola_cabin", Cabin.class);

    private final IDrawable icon;
    /**
     * This instance is never registered with JEI. It is only used to draw the slot frames and plus
     * signs.
     */
    private final GondolaLiftCategory layout;

    public GondolaCabinCategory(IGuiHelper gui) {
        this.icon = gui.createDrawableItemLike(CCItems.GONDOLA_BASE.get());
        this.layout = new GondolaLiftCategory(gui);    // reuse the slots drawing
    }

    @Override
    public RecipeType<Cabin> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("cablecars.jei.gondola_cabin");
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public int getWidth() {
        return GondolaLiftCategory.WIDTH;
    }

    @Override
    public int getHeight() {
        return GondolaLiftCategory.HEIGHT;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, Cabin recipe, IFocusGroup focuses) {
        // A stack count of 4 shows four gondola bases.
        builder.addSlot(RecipeIngredientRole.INPUT, 1, 1)
                .addItemStack(new ItemStack(CCItems.GONDOLA_BASE.get(), 4));
        // JEI cycles through these examples in one slot. The panels appear only in the red livery.
        builder.addSlot(RecipeIngredientRole.INPUT, 29, 1)
                .addItemStacks(java.util.List.of(
                        new ItemStack(InteriorBlocks.CABIN_BENCH.get()),
                        new ItemStack(ExteriorBlocks.DOOR.get()),
                        new ItemStack(ExteriorBlocks.PANELS.get(ExteriorBlocks.Livery.RED).get()),
                        new ItemStack(ExteriorBlocks.WINDOW.get()),
                        new ItemStack(ExteriorBlocks.ROOF.get()),
                        new ItemStack(ExteriorBlocks.HANGER_ARM.get())));
        builder.addSlot(RecipeIngredientRole.INPUT, 57, 1)
                .addItemStack(new ItemStack(CCItems.CABLE_GRIP.get()));
    }

    @Override
    public void draw(Cabin recipe, IRecipeSlotsView view, GuiGraphics graphics, double mouseX, double mouseY) {
        layout.drawSlots(graphics);
        Font font = Minecraft.getInstance().font;
        // The grey label sits at x 78, to the right of the third slot frame.
        graphics.drawString(font, Component.translatable("cablecars.jei.gondola_cabin.any_blocks"), 78, 5, 0x808080, false);
        // The lines start at y 24, below the slots. The limits line reads its two values through
        // value, so the page still renders before the config is loaded.
        GondolaLiftCategory.drawLines(graphics, font, java.util.List.of(
                Component.translatable("cablecars.jei.gondola_cabin.floor"),
                Component.translatable("cablecars.jei.gondola_cabin.grip"),
                Component.translatable("cablecars.jei.gondola_cabin.assemble"),
                Component.translatable("cablecars.jei.gondola_cabin.limits",
                        GondolaLiftCategory.value(CCConfig.MAX_GONDOLA_BLOCKS),
                        GondolaLiftCategory.value(CCConfig.MAX_HANGER_LENGTH))));
    }
}
