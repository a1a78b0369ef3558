// Stand-in for Minecraft: how an advancement shows: icon, title, description, background, frame, toast, chat, hidden.
package net.minecraft.advancements;

import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Holds the icon, title, description, background, frame and the toast, chat and hidden flags, with
 * Minecraft's defaults for the optional fields. Unlike Minecraft's component codec, TEXT reads
 * only an object with translate or text, so a bare string gives an error. Translation arguments
 * and styles are dropped, and a translate key wins when both fields are present.
 */
public class DisplayInfo {
    /** Title and description as {@code {translate: key}} or {@code {text: ...}}. */
    private static final Codec<Component> TEXT = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.optionalFieldOf("translate").forGetter(c -> c.getContents() instanceof TranslatableContents t ? Optional.of(t.getKey()) : Optional.empty()),
            Codec.STRING.optionalFieldOf("text").forGetter(c -> c.getContents() instanceof TranslatableContents ? Optional.empty() : Optional.of(c.getString()))
    ).apply(i, (key, text) -> key.<Component>map(Component::translatable).orElseGet(() -> Component.literal(text.orElse("")))));

    public static final Codec<DisplayInfo> CODEC = RecordCodecBuilder.create(i -> i.group(
            ItemStack.CODEC.fieldOf("icon").forGetter(DisplayInfo::getIcon),
            TEXT.fieldOf("title").forGetter(DisplayInfo::getTitle),
            TEXT.fieldOf("description").forGetter(DisplayInfo::getDescription),
            ResourceLocation.CODEC.optionalFieldOf("background").forGetter(DisplayInfo::getBackground),
            AdvancementType.CODEC.optionalFieldOf("frame", AdvancementType.TASK).forGetter(DisplayInfo::getType),
            Codec.BOOL.optionalFieldOf("show_toast", true).forGetter(DisplayInfo::shouldShowToast),
            Codec.BOOL.optionalFieldOf("announce_to_chat", true).forGetter(DisplayInfo::shouldAnnounceChat),
            Codec.BOOL.optionalFieldOf("hidden", false).forGetter(DisplayInfo::isHidden)
    ).apply(i, DisplayInfo::new));

    private final ItemStack icon;
    private final Component title, description;
    private final Optional<ResourceLocation> background;
    private final AdvancementType type;
    private final boolean showToast, announceChat, hidden;

    public DisplayInfo(ItemStack icon, Component title, Component description, Optional<ResourceLocation> background,
            AdvancementType type, boolean showToast, boolean announceChat, boolean hidden) {
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.background = background;
        this.type = type;
        this.showToast = showToast;
        this.announceChat = announceChat;
        this.hidden = hidden;
    }

    public ItemStack getIcon() {
        return icon;
    }

    public Component getTitle() {
        return title;
    }

    public Component getDescription() {
        return description;
    }

    public Optional<ResourceLocation> getBackground() {
        return background;
    }

    public AdvancementType getType() {
        return type;
    }

    public boolean shouldShowToast() {
        return showToast;
    }

    public boolean shouldAnnounceChat() {
        return announceChat;
    }

    public boolean isHidden() {
        return hidden;
    }
}
