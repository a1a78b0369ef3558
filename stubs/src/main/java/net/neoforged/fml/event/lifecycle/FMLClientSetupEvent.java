// Stand-in for NeoForge: the client setup event, posted on each mod bus on the client side.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
