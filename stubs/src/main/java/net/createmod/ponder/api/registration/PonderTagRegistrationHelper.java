// Stand-in for Ponder: registers a mod's tags (groups of components in the Ponder index) and files components under tags.
package net.createmod.ponder.api.registration;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import net.createmod.ponder.foundation.PonderTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

public class PonderTagRegistrationHelper<T> {
    private final String namespace;
    private final Function<T, ResourceLocation> keyFunction;
    private final Consumer<PonderTag> tags;
    private final BiConsumer<ResourceLocation, ResourceLocation> components;

    /** {@code components} receives (tag, component) pairs. */
    public PonderTagRegistrationHelper(String namespace, Function<T, ResourceLocation> keyFunction,
                                       Consumer<PonderTag> tags, BiConsumer<ResourceLocation, ResourceLocation> components) {
        this.namespace = namespace;
        this.keyFunction = keyFunction;
        this.tags = tags;
        this.components = components;
    }

    /** A new tag {@code <namespace>:<id>}, registered by the builder's {@code register()}. */
    public TagBuilder registerTag(String id) {
        return new TagBuilder(ResourceLocation.fromNamespaceAndPath(namespace, id));
    }

    public TagAdder addToTag(ResourceLocation tag) {
        return new TagAdder(tag);
    }

    public class TagAdder {
        private final ResourceLocation tag;

        TagAdder(ResourceLocation tag) {
            this.tag = tag;
        }

        public TagAdder add(T component) {
            components.accept(tag, keyFunction.apply(component));
            return this;
        }
    }

    public class TagBuilder {
        private final ResourceLocation id;
        private String title = "";
        private String description = "";
        private boolean inIndex;
        @Nullable
        private Item icon;
        @Nullable
        private Item mainItem;

        TagBuilder(ResourceLocation id) {
            this.id = id;
        }

        public TagBuilder title(String title) {
            this.title = title;
            return this;
        }

        public TagBuilder description(String description) {
            this.description = description;
            return this;
        }

        public TagBuilder addToIndex() {
            inIndex = true;
            return this;
        }

        public TagBuilder item(ItemLike item, boolean useAsIcon, boolean useAsMainItem) {
            if (useAsIcon) icon = item.asItem();
            if (useAsMainItem) mainItem = item.asItem();
            return this;
        }

        public PonderTag register() {
            PonderTag tag = new PonderTag(id, title, description, inIndex, icon, mainItem);
            tags.accept(tag);
            return tag;
        }
    }
}
