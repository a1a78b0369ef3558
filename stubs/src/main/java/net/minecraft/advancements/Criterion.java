// Stand-in for Minecraft: one criterion of an advancement: a trigger and its conditions, saved as {trigger, conditions}.
package net.minecraft.advancements;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.resources.ResourceLocation;

public record Criterion<T extends CriterionTriggerInstance>(CriterionTrigger<T> trigger, T triggerInstance) {
    public static final Codec<Criterion<?>> CODEC = Codec.of(new Codec.Encoder<>() {
        @Override
        public <O> DataResult<O> encodeStart(DynamicOps<O> ops, Criterion<?> criterion) {
            return criterion.encodeConditions(ops).map(conditions -> {
                Map<String, O> map = new LinkedHashMap<>();
                map.put("trigger", ops.createString(CriteriaTriggers.getId(criterion.trigger()).toString()));
                map.put("conditions", conditions);
                return ops.createMap(map);
            });
        }
    }, new Codec.Decoder<>() {
        @Override
        public <O> DataResult<Criterion<?>> parse(DynamicOps<O> ops, O input) {
            return ops.getMap(input).flatMap(map -> {
                ResourceLocation id = map.containsKey("trigger") ? ResourceLocation.tryParse(ops.getStringValue(map.get("trigger")).result().orElse("")) : null;
                CriterionTrigger<?> trigger = id == null ? null : CriteriaTriggers.byId(id);
                if (trigger == null)
                    return DataResult.error(() -> "Unknown criterion trigger " + map.get("trigger"));
                return decode(trigger, ops, map.containsKey("conditions") ? map.get("conditions") : ops.createMap(Map.of()));
            });
        }
    });

    private <O> DataResult<O> encodeConditions(DynamicOps<O> ops) {
        return trigger.codec().encodeStart(ops, triggerInstance);
    }

    private static <T extends CriterionTriggerInstance, O> DataResult<Criterion<?>> decode(CriterionTrigger<T> trigger, DynamicOps<O> ops, O conditions) {
        return trigger.codec().parse(ops, conditions).map(trigger::createCriterion);
    }
}
