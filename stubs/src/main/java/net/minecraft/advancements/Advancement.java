// Stand-in for Minecraft: an advancement: its parent, display, criteria and requirements, with the codecs it is saved and loaded by.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.common.conditions.ModLoadedCondition;
import net.neoforged.neoforge.common.conditions.WithConditions;

/**
 * Keeps only parent, display, criteria and requirements, so it has no rewards and no telemetry
 * flag, unlike Minecraft's advancement. CODEC therefore skips rewards and sends_telemetry_event
 * when reading and never writes them. As in Minecraft, a missing requirements field means every
 * criterion is required.
 */
public record Advancement(Optional<ResourceLocation> parent, Optional<DisplayInfo> display,
        Map<String, Criterion<?>> criteria, AdvancementRequirements requirements) {
    public static final Codec<Advancement> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.optionalFieldOf("parent").forGetter(Advancement::parent),
            DisplayInfo.CODEC.optionalFieldOf("display").forGetter(Advancement::display),
            Codec.unboundedMap(Codec.STRING, Criterion.CODEC).fieldOf("criteria").forGetter(Advancement::criteria),
            AdvancementRequirements.CODEC.optionalFieldOf("requirements").forGetter(a -> Optional.of(a.requirements()))
    ).apply(i, (parent, display, criteria, requirements) -> new Advancement(parent, display, criteria,
            requirements.orElseGet(() -> AdvancementRequirements.allOf(criteria.keySet())))));

    private static final String CONDITIONS = "neoforge:conditions";

    /**
     * NeoForge's form with load conditions under {@code neoforge:conditions} (mod-loaded conditions here);
     * reading gives empty when a condition fails.
     */
    public static final Codec<Optional<WithConditions<Advancement>>> CONDITIONAL_CODEC = Codec.of(new Codec.Encoder<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Optional<WithConditions<Advancement>> input) {
            if (input.isEmpty())
                return DataResult.error(() -> "Cannot encode an absent advancement");
            return CODEC.encodeStart(ops, input.get().carrier()).flatMap(encoded -> ops.getMap(encoded).flatMap(fields -> {
                List<T> conditions = new ArrayList<>();
                // Only mod-loaded conditions can be written here, and any other NeoForge
                // condition, such as not, and, or or tag_empty, gives an error. NeoForge writes
                // those conditions with their own codecs.
                for (ICondition condition : input.get().conditions()) {
                    if (!(condition instanceof ModLoadedCondition loaded))
                        return DataResult.error(() -> "No codec for condition " + condition);
                    conditions.add(ops.createMap(Map.of("type", ops.createString("neoforge:mod_loaded"), "modid", ops.createString(loaded.modid()))));
                }
                Map<String, T> out = new LinkedHashMap<>();
                if (!conditions.isEmpty())
                    out.put(CONDITIONS, ops.createList(conditions.stream()));
                out.putAll(fields);
                return DataResult.success(ops.createMap(out));
            }));
        }
    }, new Codec.Decoder<>() {
        @Override
        public <T> DataResult<Optional<WithConditions<Advancement>>> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(fields -> {
                List<ICondition> conditions = new ArrayList<>();
                if (fields.containsKey(CONDITIONS)) {
                    for (T condition : ops.getStream(fields.get(CONDITIONS)).result().orElseGet(java.util.stream.Stream::empty).toList()) {
                        Map<String, T> map = ops.getMap(condition).result().orElse(Map.of());
                        String type = map.containsKey("type") ? ops.getStringValue(map.get("type")).result().orElse("") : "";
                        // Reading likewise knows only neoforge:mod_loaded and gives an error for
                        // any other condition type, which NeoForge would read.
                        if (!type.equals("neoforge:mod_loaded") || !map.containsKey("modid"))
                            return DataResult.error(() -> "Unknown condition " + type);
                        conditions.add(new ModLoadedCondition(ops.getStringValue(map.get("modid")).getOrThrow()));
                    }
                }
                if (!conditions.stream().allMatch(ICondition::test))
                    return DataResult.success(Optional.empty());
                return CODEC.parse(ops, input).map(advancement -> Optional.of(new WithConditions<>(conditions, advancement)));
            });
        }
    });

    public static class Builder {
        private Optional<ResourceLocation> parent = Optional.empty();
        private Optional<DisplayInfo> display = Optional.empty();
        private final Map<String, Criterion<?>> criteria = new LinkedHashMap<>();
        private AdvancementRequirements.Strategy strategy = AdvancementRequirements.Strategy.AND;

        public static Builder advancement() {
            return new Builder();
        }

        public Builder parent(AdvancementHolder parent) {
            this.parent = Optional.of(parent.id());
            return this;
        }

        public Builder display(DisplayInfo display) {
            this.display = Optional.of(display);
            return this;
        }

        public Builder addCriterion(String name, Criterion<?> criterion) {
            if (criteria.putIfAbsent(name, criterion) != null)
                throw new IllegalArgumentException("Duplicate criterion " + name);
            return this;
        }

        public Builder requirements(AdvancementRequirements.Strategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public AdvancementHolder build(ResourceLocation id) {
            AdvancementRequirements reqs = strategy.create(criteria.keySet());
            return new AdvancementHolder(id, new Advancement(parent, display, java.util.Collections.unmodifiableMap(new LinkedHashMap<>(criteria)), reqs));
        }
    }
}
