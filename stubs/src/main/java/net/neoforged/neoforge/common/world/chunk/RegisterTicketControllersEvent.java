// Stand-in for NeoForge: posted on the mod bus so mods register their chunk ticket controllers.
package net.neoforged.neoforge.common.world.chunk;

import net.neoforged.bus.api.Event;

public class RegisterTicketControllersEvent extends Event {
    public void register(TicketController controller) {
        TicketController.REGISTERED.add(controller);
    }
}
