// Stand-in for NeoForge: the loader: constructs the @Mod classes, fires registration and setup on their mod buses, starts a server and loads the server configs.
package standin;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.Minecraft;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Loads the mods found on the class path the way NeoForge does on a dedicated server, once per JVM:
 * <ol>
 * <li>finds the {@code @Mod} classes of the mod files (class path roots holding a
 * META-INF/neoforge.mods.toml) and constructs each with its mod bus and container (constructor
 * parameters of type IEventBus, ModContainer and Dist are filled in);</li>
 * <li>posts a {@link RegisterEvent} per registry on every mod bus (blocks, items, block entity
 * types, entity types, then the other registries, creative tabs last), then
 * {@link RegisterTicketControllersEvent} and {@link FMLCommonSetupEvent};</li>
 * <li>starts a server with an overworld, loads every SERVER config (at its defaults) and posts
 * {@link RegisterCommandsEvent} on the game bus; the language is en_us, read from every loaded mod.</li>
 * </ol>
 * Entry points: {@link #start()} (idempotent, returns the server), {@link #startClient()} and {@link #tick(int)}.
 */
public final class Loader {
    private static MinecraftServer server;
    private static final List<ModContainer> MODS = new ArrayList<>();
    private static final Set<Class<?>> CONSTRUCTED = new java.util.HashSet<>();
    private static boolean clientStarted;
    private static RuntimeException clientFailure;

    private Loader() {
    }

    /**
     * Command line. {@code data <outputDir> [existingResourceDir...]}: the data run ({@link DataRun});
     * the existing resource folders default to {@code src/main/resources}.
     */
    public static void main(String[] args) {
        if (args.length >= 2 && args[0].equals("data")) {
            List<java.nio.file.Path> existing = java.util.Arrays.stream(args, 2, args.length).map(java.nio.file.Path::of).toList();
            DataRun.run(java.nio.file.Path.of(args[1]), existing.isEmpty() ? List.of(java.nio.file.Path.of("src/main/resources")) : existing);
            System.out.println("Data written to " + args[1]);
        } else {
            System.err.println("usage: data <outputDir> [existingResourceDir...]");
            System.exit(2);
        }
    }

    /** Loads the mods and starts the server on the first call; later calls return that server. */
    public static synchronized MinecraftServer start() {
        if (server != null) return server;
        constructMods(Dist.DEDICATED_SERVER);
        registerAll();
        postToMods(new RegisterTicketControllersEvent());
        setup(new FMLCommonSetupEvent());
        MinecraftServer started = new MinecraftServer(RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY));
        TicketController.levelLoaded(started.createLevel(Level.OVERWORLD));
        for (ModContainer mod : MODS)
            for (ModConfig config : mod.getConfigs())
                if (config.getType() == ModConfig.Type.SERVER) config.getSpec().load();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(started.getCommands().getDispatcher()));
        // A server speaks en_us: the game's texts plus each mod's assets/<id>/lang/en_us.json.
        List<String> namespaces = new ArrayList<>(ModList.STOOD_IN);
        MODS.forEach(mod -> namespaces.add(mod.getModId()));
        Language.inject(Language.loadFromClasspath("en_us", namespaces));
        server = started;
        return server;
    }

    /**
     * After {@link #start()}, does once what the game does on a client (whose language stays en_us):
     * constructs the {@code dist = CLIENT} mod classes, posts {@link EntityRenderersEvent.RegisterRenderers},
     * {@link ModelEvent.RegisterAdditional} and bakes those models, posts {@link FMLClientSetupEvent}
     * (then runs its queued work), and lets Ponder ask the plug-ins added during setup for their scenes.
     * A failure is thrown again by every later call.
     */
    public static synchronized void startClient() {
        start();
        if (clientFailure != null) throw clientFailure;
        if (clientStarted) return;
        clientStarted = true;
        try {
            constructMods(Dist.CLIENT);
            postToMods(new EntityRenderersEvent.RegisterRenderers());
            ModelEvent.RegisterAdditional models = new ModelEvent.RegisterAdditional();
            postToMods(models);
            Minecraft.getInstance().getModelManager().bake(models.getModels());
            setup(new FMLClientSetupEvent());
            PonderIndex.registerAll();
        } catch (RuntimeException | Error e) {
            clientFailure = new IllegalStateException("client start failed", e);
            throw clientFailure;
        }
    }

    /** Starts if needed, then runs {@code ticks} server ticks. */
    public static void tick(int ticks) {
        MinecraftServer s = start();
        for (int i = 0; i < ticks; i++) s.tickServer(() -> false);
    }

    /** The loaded mods (those read from a mods.toml). */
    public static synchronized List<ModContainer> mods() {
        start();
        return List.copyOf(MODS);
    }

    private static void constructMods(Dist dist) {
        for (Class<?> modClass : ModScan.annotated(Mod.class)) {
            Mod mod = modClass.getAnnotation(Mod.class);
            if (!List.of(mod.dist()).contains(dist) || !CONSTRUCTED.add(modClass)) continue;
            ModContainer container = ModList.get().getModContainerById(mod.value())
                    .orElseThrow(() -> new IllegalStateException("no mods.toml entry for @Mod(\"" + mod.value() + "\") on " + modClass.getName()));
            if (!MODS.contains(container)) MODS.add(container);
            try {
                Constructor<?> constructor = modClass.getConstructors()[0];
                Object[] args = new Object[constructor.getParameterCount()];
                Class<?>[] types = constructor.getParameterTypes();
                for (int i = 0; i < args.length; i++) {
                    if (types[i] == IEventBus.class) args[i] = container.getEventBus();
                    else if (types[i] == ModContainer.class) args[i] = container;
                    else if (types[i] == Dist.class) args[i] = dist;
                    else throw new IllegalStateException("cannot fill parameter " + types[i] + " of " + constructor);
                }
                constructor.newInstance(args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot construct " + modClass.getName(), e);
            }
        }
    }

    /** Posts a RegisterEvent for every registry; a registry no stand-in made yet is made empty. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void registerAll() {
        Set<ResourceKey<? extends Registry<?>>> order = new LinkedHashSet<>(List.of(
                Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.ENTITY_TYPE));
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) order.add(registry.key());
        order.addAll(DeferredRegister.attachedRegistryKeys());
        order.remove(Registries.CREATIVE_MODE_TAB);
        order.add(Registries.CREATIVE_MODE_TAB);
        for (ResourceKey<? extends Registry<?>> key : order) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(key.location());
            if (registry == null) registry = BuiltInRegistries.add(new MappedRegistry(key));
            postToMods(new RegisterEvent(key, registry));
        }
    }

    private static void postToMods(Event event) {
        for (ModContainer mod : MODS) mod.getEventBus().post(event);
    }

    /** Posts a setup event, then runs the work its listeners queued, in order. */
    private static void setup(ParallelDispatchEvent event) {
        postToMods(event);
        event.runEnqueuedWork();
    }
}
