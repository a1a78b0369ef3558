/*
 * Generates the advancement JSON files for the cable cars tree once the registry lookup is ready.
 * run builds each AdvancementHolder, hands it to save with a list of load conditions, and joins
 * every write into one future. The tree is root → strung → over_the_towers → mid_station, strung →
 * all_aboard → ride and fare, and root → huge_bullwheel. Only root and huge_bullwheel have
 * inventory criteria. Every other node comes from byCode and can be granted only by code. Only the
 * fare node carries a load condition, on the medici mod id.
 */
package com.obnolor.cablecars.datagen;

import com.obnolor.cablecars.content.CCAdvancements;
import com.obnolor.cablecars.registry.CCItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementRequirements;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.advancements.critereon.ImpossibleTrigger;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.common.conditions.ModLoadedCondition;
import net.neoforged.neoforge.common.conditions.WithConditions;

/**
 * The mod's advancement tree, rooted at holding a haul rope or a cable wheel.
 * Most advancements are granted from code; the fare advancement is only
 * loaded when Medici is.
 */
final class AdvancementData implements DataProvider {

    /**
     * Maps an advancement id to data/<namespace>/advancement/<path>.json in the data pack output,
     * and save uses it for every file.
     */
    private final PackOutput.PathProvider paths;
    /**
     * Resolved before anything is built, because saveStable needs the lookup to encode
     * advancements through the codec.
     */
    private final CompletableFuture<HolderLookup.Provider> registries;

    AdvancementData(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        this.paths = output.createPathProvider(PackOutput.Target.DATA_PACK, "advancement");
        this.registries = registries;
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        // Everything runs inside thenCompose, so the returned future completes only after the
        // lookup has resolved and every write below has finished.
        return registries.thenCompose(lookup -> {
            List<CompletableFuture<?>> written = new ArrayList<>();

            // With the OR strategy, either criterion grants the root, so holding a haul rope or a
            // cable wheel is enough. The builder's default would require both.
            AdvancementHolder root = Advancement.Builder.advancement()
                .display(display(CCItems.HAUL_ROPE.get(), "root", AdvancementType.TASK, false))
                .addCriterion("rope", InventoryChangeTrigger.TriggerInstance.hasItems(CCItems.HAUL_ROPE.get()))
                .addCriterion("bullwheel", InventoryChangeTrigger.TriggerInstance.hasItems(CCItems.CABLE_WHEEL.get()))
                .requirements(AdvancementRequirements.Strategy.OR)
                .build(CCAdvancements.id("root"));
            // An empty condition list makes the file load unconditionally; only the fare
            // advancement passes a condition.
            written.add(save(cache, lookup, root, List.of()));

            // Each child is built from its parent's holder, so a parent must be built before its
            // children. The parent link is what places an advancement in the tree.
            AdvancementHolder strung = byCode(root, CCItems.HAUL_ROPE.get(), "strung", AdvancementType.TASK);
            written.add(save(cache, lookup, strung, List.of()));

            AdvancementHolder towers = byCode(strung, CCItems.CABLE_POST.get(), "over_the_towers", AdvancementType.TASK);
            written.add(save(cache, lookup, towers, List.of()));
            // The GOAL frames mark the last node of the line-building branch, here, and of the
            // riding branch below.
            written.add(save(cache, lookup, byCode(towers, CCItems.MID_STATION.get(), "mid_station", AdvancementType.GOAL), List.of()));

            AdvancementHolder aboard = byCode(strung, CCItems.GONDOLA_BASE.get(), "all_aboard", AdvancementType.TASK);
            written.add(save(cache, lookup, aboard, List.of()));
            written.add(save(cache, lookup, byCode(aboard, CCItems.CABLE_GRIP.get(), "ride", AdvancementType.GOAL), List.of()));

            // The huge bullwheel, hanging straight off the root.
            written.add(save(cache, lookup, Advancement.Builder.advancement().parent(root)
                .display(display(CCItems.HUGE_CABLE_WHEEL.get(), "huge_bullwheel", AdvancementType.TASK, false))
                .addCriterion("huge", InventoryChangeTrigger.TriggerInstance.hasItems(CCItems.HUGE_CABLE_WHEEL.get()))
                .build(CCAdvancements.id("huge_bullwheel")), List.of()));

            // Fares only exist with Medici loaded.
            written.add(save(cache, lookup, byCode(aboard, Items.GOLD_NUGGET, "fare", AdvancementType.TASK),
                List.of(new ModLoadedCondition("medici"))));

            // allOf fails if any single save fails, so one bad file fails the whole provider.
            return CompletableFuture.allOf(written.toArray(CompletableFuture<?>[]::new));
        });
    }

    /**
     * A one-step advancement whose only criterion never fires by itself, so it
     * is granted from code. Its id and lang keys are named by the code.
     */
    private static AdvancementHolder byCode(AdvancementHolder parent, ItemLike item, String code, AdvancementType frame) {
        // The IMPOSSIBLE trigger never fires, so the "done" criterion is met only when code awards
        // it by that name. The same code string gives both the id and the lang keys.
        return Advancement.Builder.advancement()
            .parent(parent)
            .display(display(item, code, frame, false))
            .addCriterion("done", CriteriaTriggers.IMPOSSIBLE.createCriterion(new ImpossibleTrigger.TriggerInstance()))
            .build(CCAdvancements.id(code));
    }

    /**
     * The frame, title and blurb, all from lang: "advancement.cablecars.&lt;code&gt;".
     * The root also takes Create's andesite casing as its tab background.
     */
    private static DisplayInfo display(ItemLike icon, String code, AdvancementType frame, boolean hidden) {
        // The root is picked by its code string, so any advancement given the code "root" would
        // also get the background and lose its toast and chat message.
        boolean isRoot = code.equals("root");
        // Every call in this file passes hidden as false, so all advancements show before they are
        // earned.
        return new DisplayInfo(
            new ItemStack(icon),
            Component.translatable("advancement.cablecars." + code),
            Component.translatable("advancement.cablecars." + code + ".description"),
            isRoot ? Optional.of(ResourceLocation.fromNamespaceAndPath("create", "textures/block/andesite_casing.png"))
                   : Optional.empty(),
            frame,
            !isRoot,   // toast (except the first one)
            !isRoot,   // announce in chat
            hidden     // hidden until earned
        );
    }

    /**
     * Wraps the advancement with its conditions and encodes it with CONDITIONAL_CODEC, so the
     * conditions are stored in the same JSON file and are checked when the pack loads.
     */
    private CompletableFuture<?> save(CachedOutput cache, HolderLookup.Provider lookup, AdvancementHolder adv, List<ICondition> conditions) {
        return DataProvider.saveStable(cache, lookup, Advancement.CONDITIONAL_CODEC,
            Optional.of(new WithConditions<>(conditions, adv.value())), this.paths.json(adv.id()));
    }

    @Override
    public String getName() {
        // Labels this provider in the data generator's log.
        return "Cable Cars: advancements";
    }
}
