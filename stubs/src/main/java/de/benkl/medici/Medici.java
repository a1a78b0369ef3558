// Stand-in for Medici: the mod's entry class; registers the coins, the ticket item and the ticket data component under "medici".
package de.benkl.medici;

import de.benkl.medici.api.Ticket;

import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(Medici.ID)
public final class Medici {
    public static final String ID = "medici";
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(ID);
    private static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, ID);

    public static final DeferredItem<Coin> PENNY = ITEMS.register("penny", () -> new Coin(1, "p"));
    public static final DeferredItem<Coin> GROAT = ITEMS.register("groat", () -> new Coin(10, "g"));
    public static final DeferredItem<Item> TICKET = ITEMS.register("ticket", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Ticket>> TICKET_DATA =
            COMPONENTS.registerComponentType("ticket", b -> b.persistent(Ticket.CODEC));
    /** The coins, largest unit first. */
    public static final List<DeferredItem<Coin>> COINS = List.of(GROAT, PENNY);

    public Medici(IEventBus modBus) {
        ITEMS.register(modBus);
        COMPONENTS.register(modBus);
    }

    /** A coin worth {@code unit} pence, written with {@code symbol}. */
    public static final class Coin extends Item {
        public final long unit;
        public final String symbol;

        Coin(long unit, String symbol) {
            super(new Item.Properties());
            this.unit = unit;
            this.symbol = symbol;
        }
    }
}
