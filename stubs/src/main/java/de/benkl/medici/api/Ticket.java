// Stand-in for Medici: a ticket's data component (venue, its name, kind, punched), saved with the item.
package de.benkl.medici.api;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

public record Ticket(UUID venue, String venueName, Kind kind, boolean punched) {
    public enum Kind { SINGLE, DAY }

    private static final Codec<Kind> KIND_CODEC = Codec.STRING.comapFlatMap(s -> {
        for (Kind k : Kind.values()) if (k.name().equals(s)) return DataResult.success(k);
        return DataResult.error(() -> "Unknown ticket kind " + s);
    }, Kind::name);

    public static final Codec<Ticket> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.CODEC.fieldOf("venue").forGetter(Ticket::venue),
            Codec.STRING.fieldOf("venue_name").forGetter(Ticket::venueName),
            KIND_CODEC.fieldOf("kind").forGetter(Ticket::kind),
            Codec.BOOL.optionalFieldOf("punched", false).forGetter(Ticket::punched)).apply(i, Ticket::new));

    /** Admits to one of the venues: a day ticket always, a single one until punched. */
    public boolean admitsTo(Set<UUID> venues) {
        return venues.contains(venue) && (kind == Kind.DAY || !punched);
    }

    public Ticket punch() {
        return new Ticket(venue, venueName, kind, true);
    }
}
