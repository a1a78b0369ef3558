// Stand-in for Create: the blocks turned by one generator and the stress each applies.
package com.simibubi.create.content.kinetics;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.LevelAccessor;

public class KineticNetwork {
    private static final Map<LevelAccessor, Map<Long, KineticNetwork>> NETWORKS = new WeakHashMap<>();

    public final Long id;
    private final Map<KineticBlockEntity, Float> members = new LinkedHashMap<>();

    private KineticNetwork(Long id) {
        this.id = id;
    }

    /** The level's network with this id, made on first use. */
    public static synchronized KineticNetwork of(LevelAccessor level, Long id) {
        return NETWORKS.computeIfAbsent(level, l -> new HashMap<>()).computeIfAbsent(id, KineticNetwork::new);
    }

    /** Records the stress per RPM {@code be} applies. */
    public void updateStressFor(KineticBlockEntity be, float stress) {
        members.put(be, stress);
    }

    public void remove(KineticBlockEntity be) {
        members.remove(be);
    }
}
