/*
 * Runs on the client each time Jade ray-traces, and replaces the current accessor only when a
 * gondola's bounding box is crossed by the view ray before anything Jade hit. In every other case
 * Jade's own accessor is returned unchanged.
 */
package com.obnolor.cablecars.compat.jade;

import com.obnolor.cablecars.content.gondola.GondolaEntity;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import snownee.jade.api.Accessor;
import snownee.jade.api.IWailaClientRegistration;

/** Which car the player is aiming at. A ray-trace callback checks gondola bounding boxes within reach and, if one is nearer than Jade's own hit, hands Jade an entity hit on that car instead. */
final class GondolaPicker {

    private GondolaPicker() {
    }

    static void register(IWailaClientRegistration registration) {
        // The callback ignores its third argument, and its result depends only on Jade's hit and
        // current accessor.
        registration.addRayTraceCallback((hit, accessor, original) -> gondolaInSight(registration, hit, accessor));
    }

    private static Accessor<?> gondolaInSight(IWailaClientRegistration registration, HitResult hit, Accessor<?> accessor) {
        Minecraft mc = Minecraft.getInstance();
        // With no level or player loaded there is nothing to test, so Jade's choice stands.
        if (mc.level == null || mc.player == null) return accessor;
        Vec3 eye = mc.player.getEyePosition(1.0f);
        double reach = mc.player.blockInteractionRange();
        Vec3 end = eye.add(mc.player.getViewVector(1.0f).scale(reach));
        // Distances are compared squared. On a miss the limit is reach squared, for example 4.5 →
        // 20.25, so only a box crossed within reach can win.
        double nearest = hit == null || hit.getType() == HitResult.Type.MISS
                ? reach * reach
                : hit.getLocation().distanceToSqr(eye);
        GondolaEntity found = null;
        Vec3 at = null;
        // The search box spans eye to ray end and is widened by one block on each side, so
        // gondolas whose boxes only graze the ray are still gathered. The clip test below decides
        // whether they count.
        for (Entity entity : mc.level.getEntities((Entity) null, new net.minecraft.world.phys.AABB(eye, end).inflate(1.0),
                e -> e instanceof GondolaEntity)) {
            Optional<Vec3> clip = entity.getBoundingBox().clip(eye, end);
            // Lowering nearest on each match makes the closest car win. The strict comparison
            // keeps the first found car when two are equally near.
            if (clip.isPresent() && clip.get().distanceToSqr(eye) < nearest) {
                nearest = clip.get().distanceToSqr(eye);
                found = (GondolaEntity) entity;
                at = clip.get();
            }
        }
        if (found == null) return accessor;
        // Builds an entity accessor for the chosen car, with the hit placed at the clipped point.
        // It copies the server-connected and show-details flags from the registration.
        return registration.entityAccessor().level(mc.level).player(mc.player).entity(found)
                .hit(new EntityHitResult(found, at)).serverConnected(registration.isServerConnected())
                .showDetails(registration.isShowDetailsPressed()).requireVerification().build();
    }
}
