// Stand-in for Jade: finds the @WailaPlugin classes, keeps what they register and builds a tooltip as Jade does: hit, accessor, ray-trace callbacks, server data, components.
package snownee.jade.api;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import snownee.jade.api.callback.JadeRayTraceCallback;
import snownee.jade.api.config.IPluginConfig;

import standin.ModScan;

/**
 * Plug-ins are loaded after the registries are filled ({@code standin.Loader.start()}). Client and
 * server share one process here: {@link #request} runs the server's data providers on the server
 * level's copy of the looked-at thing and hands a copy of their tag to the client's accessor.
 */
public final class JadeRuntime implements IWailaCommonRegistration, IWailaClientRegistration {
    private record Entry<P>(Class<?> target, P provider) {
    }

    private record OnBlock(Level getLevel, Player getPlayer, BlockHitResult getHitResult, BlockState getBlockState,
                           CompoundTag getServerData, boolean isServerConnected) implements BlockAccessor {
    }

    private record OnEntity(Level getLevel, Player getPlayer, EntityHitResult getHitResult, CompoundTag getServerData,
                            boolean isServerConnected) implements EntityAccessor {
    }

    private static final IPluginConfig CONFIG = new IPluginConfig() {
    };

    private final List<Entry<IServerDataProvider<BlockAccessor>>> blockData = new ArrayList<>();
    private final List<Entry<IServerDataProvider<EntityAccessor>>> entityData = new ArrayList<>();
    private final List<Entry<IBlockComponentProvider>> blockComponents = new ArrayList<>();
    private final List<Entry<IEntityComponentProvider>> entityComponents = new ArrayList<>();
    private final List<JadeRayTraceCallback> callbacks = new ArrayList<>();

    /** Constructs every {@code @WailaPlugin} class of the mod files; calls {@code register}, then {@code registerClient}. */
    public static JadeRuntime load() {
        JadeRuntime jade = new JadeRuntime();
        List<IWailaPlugin> plugins = new ArrayList<>();
        for (Class<?> c : ModScan.annotated(WailaPlugin.class)) {
            try {
                plugins.add((IWailaPlugin) c.getConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot construct Jade plug-in " + c.getName(), e);
            }
        }
        plugins.forEach(p -> p.register(jade));
        plugins.forEach(p -> p.registerClient(jade));
        return jade;
    }

    /** The client's accessor for a ray hit (null for a miss), after every ray-trace callback had its say. */
    public Accessor<?> pick(Level level, Player player, HitResult hit) {
        Accessor<?> accessor = switch (hit) {
            case BlockHitResult b when b.getType() != HitResult.Type.MISS ->
                    new OnBlock(level, player, b, level.getBlockState(b.getBlockPos()), new CompoundTag(), true);
            case EntityHitResult e -> new OnEntity(level, player, e, new CompoundTag(), true);
            default -> null;
        };
        Accessor<?> original = accessor;
        for (JadeRayTraceCallback callback : callbacks) accessor = callback.onRayTrace(hit, accessor, original);
        return accessor;
    }

    /** The server writes its data for what {@code accessor} shows; the client's accessor receives a copy. */
    public void request(ServerLevel server, Accessor<?> accessor) {
        if (!accessor.isServerConnected()) return;
        CompoundTag data = new CompoundTag();
        if (accessor instanceof BlockAccessor b) {
            OnBlock there = new OnBlock(server, b.getPlayer(), b.getHitResult(), server.getBlockState(b.getPosition()), data, true);
            for (var p : matching(blockData, there.getBlock())) p.appendServerData(data, there);
        } else if (accessor instanceof EntityAccessor e) {
            UUID id = e.getEntity().getUUID();
            List<Entity> found = server.getEntities((Entity) null, e.getEntity().getBoundingBox().inflate(8), x -> x.getUUID().equals(id));
            if (found.isEmpty()) return;
            OnEntity there = new OnEntity(server, e.getPlayer(), new EntityHitResult(found.getFirst(), e.getHitResult().getLocation()), data, true);
            for (var p : matching(entityData, there.getEntity())) p.appendServerData(data, there);
        }
        accessor.getServerData().merge(data.copy());
    }

    /** The tooltip's lines, as the client's components add them. */
    public List<Component> tooltip(Accessor<?> accessor) {
        List<Component> lines = new ArrayList<>();
        ITooltip tooltip = lines::add;
        if (accessor instanceof BlockAccessor b)
            for (var p : matching(blockComponents, b.getBlock())) p.appendTooltip(tooltip, b, CONFIG);
        else if (accessor instanceof EntityAccessor e)
            for (var p : matching(entityComponents, e.getEntity())) p.appendTooltip(tooltip, e, CONFIG);
        return lines;
    }

    private static <P> List<P> matching(List<Entry<P>> entries, Object target) {
        return entries.stream().filter(e -> e.target().isInstance(target)).map(Entry::provider).toList();
    }

    @Override
    public void registerBlockDataProvider(IServerDataProvider<BlockAccessor> provider, Class<? extends Block> block) {
        blockData.add(new Entry<>(block, provider));
    }

    @Override
    public void registerEntityDataProvider(IServerDataProvider<EntityAccessor> provider, Class<? extends Entity> entity) {
        entityData.add(new Entry<>(entity, provider));
    }

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> block) {
        blockComponents.add(new Entry<>(block, provider));
    }

    @Override
    public void registerEntityComponent(IEntityComponentProvider provider, Class<? extends Entity> entity) {
        entityComponents.add(new Entry<>(entity, provider));
    }

    @Override
    public void addRayTraceCallback(JadeRayTraceCallback callback) {
        callbacks.add(callback);
    }

    /** The server runs in this process, with Jade. */
    @Override
    public boolean isServerConnected() {
        return true;
    }

    @Override
    public boolean isShowDetailsPressed() {
        // Always false in this stub, whereas Jade reports whether the player is holding its
        // show-details key, so providers here never reach their detailed case.
        return false;
    }

    @Override
    public EntityAccessor.Builder entityAccessor() {
        return new EntityAccessor.Builder() {
            private Level level;
            private Player player;
            private Entity entity;
            private EntityHitResult hit;
            private boolean connected;

            public EntityAccessor.Builder level(Level l) { level = l; return this; }
            public EntityAccessor.Builder player(Player p) { player = p; return this; }
            public EntityAccessor.Builder entity(Entity e) { entity = e; return this; }
            public EntityAccessor.Builder hit(EntityHitResult h) { hit = h; return this; }
            public EntityAccessor.Builder serverConnected(boolean c) { connected = c; return this; }
            // The argument is ignored in this stub, unlike Jade's builder, which records it on the
            // accessor it builds.
            public EntityAccessor.Builder showDetails(boolean s) { return this; }
            /** Client and server are one process: nothing to verify. */
            public EntityAccessor.Builder requireVerification() { return this; }

            public EntityAccessor build() {
                return new OnEntity(level, player, hit != null ? hit : new EntityHitResult(entity), new CompoundTag(), connected);
            }
        };
    }
}
