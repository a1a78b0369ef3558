/*
 * Adds JEI pages for the mod. It registers two display-only categories: one with an entry per
 * WheelSize for the lift line, and one with a single CABIN entry for the cabin. It also adds text
 * info pages for listed items and ties each category to a catalyst item, under which JEI lists it.
 */
package com.obnolor.cablecars.compat.jei;

import com.obnolor.cablecars.CableCars;
import com.obnolor.cablecars.compat.CableCarsInfo;
import com.obnolor.cablecars.content.wheel.WheelSize;
import com.obnolor.cablecars.registry.CCItems;

import java.util.Arrays;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** JEI integration: item info pages, plus virtual categories showing the two assembly steps — the lift line, then the gondola cabin. */
@JeiPlugin
public class CableCarsJeiPlugin implements IModPlugin {

    @Override
    public ResourceLocation getPluginUid() {
        return CableCars.asResource("jei");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        IGuiHelper gui = registration.getJeiHelpers().getGuiHelper();
        registration.addRecipeCategories(
                new GondolaLiftCategory(gui),
                new GondolaCabinCategory(gui));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Each item in CableCarsInfo.infoPages gets one info page, whose text is the translation
        // of the key mapped to it.
        CableCarsInfo.infoPages().forEach((item, key) -> registration.addIngredientInfo(item, Component.translatable(key)));

        // One entry per WheelSize constant, so the lift category has as many pages as there are
        // wheel sizes.
        registration.addRecipes(GondolaLiftCategory.TYPE, Arrays.asList(WheelSize.values()));
        registration.addRecipes(GondolaCabinCategory.TYPE, List.of(GondolaCabinCategory.CABIN));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // The haul rope leads to the lift page and the gondola base leads to the cabin page.
        registration.addRecipeCatalyst(CCItems.HAUL_ROPE.get(), GondolaLiftCategory.TYPE);
        registration.addRecipeCatalyst(CCItems.GONDOLA_BASE.get(), GondolaCabinCategory.TYPE);
    }
}
