// Stand-in for Minecraft: a trigger for a player's inventory holding certain items (saved as {items: [{items: id}]}).
package net.minecraft.advancements.critereon;

import java.util.Arrays;
import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public class InventoryChangeTrigger implements CriterionTrigger<InventoryChangeTrigger.TriggerInstance> {
    @Override
    public Codec<TriggerInstance> codec() {
        return TriggerInstance.CODEC;
    }

    /** Met when the inventory holds every listed item. */
    public record TriggerInstance(List<Item> items) implements CriterionTriggerInstance {
        private static final Codec<Item> ITEM_PREDICATE = RecordCodecBuilder.create(i -> i.group(
                BuiltInRegistries.ITEM.byNameCodec().fieldOf("items").forGetter(item -> item)).apply(i, item -> item));
        /**
         * Unlike Minecraft, only the item list is kept: there are no player or slot-count
         * conditions, and each entry's items field takes one item id, not a set or tag.
         */
        public static final Codec<TriggerInstance> CODEC = RecordCodecBuilder.create(i -> i.group(
                ITEM_PREDICATE.listOf().fieldOf("items").forGetter(TriggerInstance::items)).apply(i, TriggerInstance::new));

        public static Criterion<TriggerInstance> hasItems(ItemLike... items) {
            return CriteriaTriggers.INVENTORY_CHANGED.createCriterion(
                    new TriggerInstance(Arrays.stream(items).map(ItemLike::asItem).toList()));
        }
    }
}
