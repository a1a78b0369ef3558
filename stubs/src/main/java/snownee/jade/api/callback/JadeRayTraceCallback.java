// Stand-in for Jade: may replace the accessor Jade built from its ray hit.
package snownee.jade.api.callback;

import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

import snownee.jade.api.Accessor;

@FunctionalInterface
public interface JadeRayTraceCallback {
    @Nullable
    Accessor<?> onRayTrace(HitResult hit, @Nullable Accessor<?> accessor, @Nullable Accessor<?> original);
}
