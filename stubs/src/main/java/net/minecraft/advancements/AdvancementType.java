// Stand-in for Minecraft: an advancement's frame (task, challenge, goal).
package net.minecraft.advancements;

import java.util.Locale;

import com.mojang.serialization.Codec;

/**
 * Unlike Minecraft, where an unknown frame name gives a codec error, valueOf throws here, and
 * upper-case names are also accepted.
 */
public enum AdvancementType {
    TASK, CHALLENGE, GOAL;

    public static final Codec<AdvancementType> CODEC = Codec.STRING.xmap(
            name -> valueOf(name.toUpperCase(Locale.ROOT)), AdvancementType::getSerializedName);

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
