// Stand-in for JEI: finds the @JeiPlugin classes, runs their register steps, keeps what they registered and lays out and draws a recipe page.
package mezz.jei.api.runtime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import standin.ModScan;

/** Plug-ins run after the registries are filled ({@code standin.Loader.start()}), as JEI runs once the game has loaded. */
public final class JeiRuntime implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration, IJeiHelpers, IGuiHelper {
    /** A drawable of a size; drawing leaves nothing (rendering is not rebuilt). */
    public record Drawable(String name, int getWidth, int getHeight) implements IDrawable {
        /**
         * Draws nothing, whereas JEI's drawables render their image or item at the given spot.
         */
        @Override
        public void draw(GuiGraphics graphics, int x, int y) {
        }
    }

    /** A laid-out slot and the stacks that cycle in it. */
    public record Slot(RecipeIngredientRole role, int x, int y, List<ItemStack> stacks) implements IRecipeSlotBuilder {
        @Override
        public IRecipeSlotBuilder addItemStack(ItemStack stack) {
            stacks.add(stack);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStacks(List<ItemStack> list) {
            stacks.addAll(list);
            return this;
        }
    }

    /** A recipe page: the slots its category laid out and what its draw call drew. */
    public record Page(List<Slot> slots, GuiGraphics graphics) implements IRecipeLayoutBuilder, IRecipeSlotsView {
        @Override
        public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
            Slot slot = new Slot(role, x, y, new ArrayList<>());
            slots.add(slot);
            return slot;
        }
    }

    /**
     * Has no focuses, whereas JEI passes the focuses of the player's lookup to the category.
     */
    private static final IFocusGroup NO_FOCUS = new IFocusGroup() {
    };

    private final List<IModPlugin> plugins = new ArrayList<>();
    private final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    private final Map<Item, List<Component>> info = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();

    /** Constructs every {@code @JeiPlugin} class of the mod files and runs categories, recipes, then catalysts. */
    public static JeiRuntime load() {
        JeiRuntime jei = new JeiRuntime();
        for (Class<?> c : ModScan.annotated(JeiPlugin.class)) {
            try {
                jei.plugins.add((IModPlugin) c.getConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot construct JEI plug-in " + c.getName(), e);
            }
        }
        // Only these three register steps run here, whereas JEI also calls a plug-in's other
        // register methods and its runtime callback.
        jei.plugins.forEach(p -> p.registerCategories(jei));
        jei.plugins.forEach(p -> p.registerRecipes(jei));
        jei.plugins.forEach(p -> p.registerRecipeCatalysts(jei));
        return jei;
    }

    public List<IModPlugin> plugins() {
        return plugins;
    }

    @SuppressWarnings("unchecked")
    public <T> IRecipeCategory<T> category(RecipeType<T> type) {
        IRecipeCategory<?> category = categories.get(type);
        if (category == null) throw new IllegalArgumentException("no category " + type.getUid());
        return (IRecipeCategory<T>) category;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> recipes(RecipeType<T> type) {
        return (List<T>) recipes.getOrDefault(type, List.of());
    }

    public Map<Item, List<Component>> info() {
        return info;
    }

    public List<ItemStack> catalysts(RecipeType<?> type) {
        return catalysts.getOrDefault(type, List.of());
    }

    /** The page of {@code recipe}: the category lays out its slots, then draws it. */
    public <T> Page page(RecipeType<T> type, T recipe) {
        IRecipeCategory<T> category = category(type);
        Page page = new Page(new ArrayList<>(), new GuiGraphics());
        category.setRecipe(page, recipe, NO_FOCUS);
        // The mouse position is fixed at 0,0, whereas JEI passes the cursor's position relative to
        // the recipe.
        category.draw(recipe, page, page.graphics(), 0, 0);
        return page;
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... added) {
        for (IRecipeCategory<?> category : added)
            if (categories.putIfAbsent(category.getRecipeType(), category) != null)
                throw new IllegalStateException("category " + category.getRecipeType().getUid() + " registered twice");
    }

    @Override
    public <T> void addRecipes(RecipeType<T> type, List<T> list) {
        category(type);
        for (T recipe : list) recipes.computeIfAbsent(type, t -> new ArrayList<>()).add(type.getRecipeClass().cast(recipe));
    }

    @Override
    public void addIngredientInfo(ItemLike item, Component... lines) {
        info.computeIfAbsent(item.asItem(), i -> new ArrayList<>()).addAll(List.of(lines));
    }

    @Override
    public void addRecipeCatalyst(ItemLike item, RecipeType<?>... types) {
        for (RecipeType<?> type : types) catalysts.computeIfAbsent(category(type).getRecipeType(), t -> new ArrayList<>()).add(new ItemStack(item));
    }

    @Override
    public IDrawable createDrawableItemLike(ItemLike item) {
        return new Drawable("item " + item.asItem(), 16, 16);
    }

    @Override
    public IDrawable getSlotDrawable() {
        return new Drawable("slot", 18, 18);
    }

    @Override
    public IDrawable getRecipePlusSign() {
        return new Drawable("plus", 13, 13);
    }
}
