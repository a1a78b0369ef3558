/*
 * Enforces fares for one gondola each server tick by scanning every player in the level against a
 * ring around the cabin. A player who comes aboard without a pass is passed to Fares.board, which
 * either grants a pass or has them moved back to a remembered ground spot or a nearby standable
 * block. Four per-player maps keyed by UUID hold the state: current pass holders, when a holder
 * first went missing, their last ground position near the cabin, and when they were last messaged.
 * Only the pass set is saved through write and read. A pass lapses right away for spectators, or
 * after a grace period spent outside the ring.
 */
package com.obnolor.cablecars.content.gondola;

import com.obnolor.cablecars.compat.medici.Fares;
import com.obnolor.cablecars.content.line.CableLineManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Fare enforcement for one gondola: reconciles who is allowed aboard with what was paid.
 * Owned by {@link GondolaEntity}; only ever active server-side.
 */
final class GondolaFareGate {
	/** Ring around the cabin in which players are tracked. */
	private static final double FOLLOW = 2.0;

	/** Ticks a rider may be missing from the ring before their pass lapses. */
	private static final int ABSENCE_GRACE = 60;

	/** How close a safe ground spot must be to an ejected rider's position on the ground. */
	private static final int SEARCH = 4;

	/** Ticks between repeated refusal notices for one player. */
	private static final int MESSAGE_COOLDOWN = 40;

	/**
	 * Players holding a pass for this gondola; Fares.board is consulted only for players not
	 * already in here.
	 */
	private final Set<UUID> riders = new HashSet<>();
	/**
	 * Game time at which a pass holder was first seen outside the ring; it is removed as soon as
	 * they are back in range.
	 */
	private final Map<UUID, Long> absentSince = new HashMap<>();
	private final Map<UUID, Vec3> lastOffBoard = new HashMap<>();
	/**
	 * Game time of the last notice per player, read by tell for its cooldown; neither leave nor
	 * the disabled-fares reset clears it.
	 */
	private final Map<UUID, Long> lastMessage = new HashMap<>();

	void tick(GondolaEntity gondola, ServerLevel level, @Nullable CableLineManager.Line line) {
		// No line or fares disabled: the gate is open and its tracking state is dropped,
		// so enabling fares later starts from a clean slate.
		if (line == null || !Fares.enabled()) {
			riders.clear();
			absentSince.clear();
			lastOffBoard.clear();
			return;
		}

		long now = level.getGameTime();
		// The ring reaches FOLLOW = 2 blocks beyond the cabin's box on every side.
		AABB area = gondola.getBoundingBox().inflate(FOLLOW);
		for (ServerPlayer player : level.players()) {
			UUID id = player.getUUID();
			// A mounted player is judged by where their outermost vehicle is; if that vehicle is
			// this gondola they count as in range even when outside the box.
			Entity root = player.getRootVehicle();
			if (player.isSpectator()) {
				leave(id);
				continue;
			}
			if (!area.contains(root.position()) && root != gondola) {
				// Dropping the ground spot on the way out keeps a spot from an earlier visit from
				// being reused on a later refusal.
				lastOffBoard.remove(id);
				// The first missing tick is only recorded for pass holders, because the check
				// short-circuits for everyone else; for example, a rider first missed at tick 1000
				// keeps the pass through tick 1059 and loses it at 1060.
				if (riders.contains(id) && now - absentSince.computeIfAbsent(id, k -> now) < ABSENCE_GRACE) {
					// Brief absence may be a relog or dismount-and-remount: keep the pass for a while.
					continue;
				}
				leave(id);
				continue;
			}
			absentSince.remove(id);

			if (!gondola.isAboard(player)) {
				// Near the cabin but not aboard: remember the last spot where they stood on the
				// ground, for an eventual eviction.
				if (root.onGround()) {
					lastOffBoard.put(id, root.position());
				}
				continue;
			}
			// An existing pass skips Fares.board, so a player is charged once per boarding, not
			// once per tick.
			if (riders.contains(id)) {
				continue;
			}
			board(gondola, level, line, player);
		}
	}

	private void leave(UUID id) {
		riders.remove(id);
		absentSince.remove(id);
		lastOffBoard.remove(id);
	}

	private void board(GondolaEntity gondola, ServerLevel level, CableLineManager.Line line, ServerPlayer player) {
		Fares.Boarding boarding = Fares.board(player, CableLineManager.get(level), line, gondola.blockPosition());
		switch (boarding.pass()) {
			case FREE -> riders.add(player.getUUID());
			case TICKET, PAID -> {
				riders.add(player.getUUID());
				if (boarding.message() != null) {
					tell(level, player, boarding.message().copy().withStyle(ChatFormatting.GOLD), true);
				}
				// TICKET and PAID both grant the pass, but only a paid boarding plays the chain
				// sound.
				if (boarding.pass() == Fares.Pass.PAID) {
					level.playSound(null, player.blockPosition(), SoundEvents.CHAIN_STEP,
							SoundSource.PLAYERS, 0.6F, 1.6F);
				}
			}
			// When Fares gives no message, the refusal falls back to a translated notice naming
			// the line's venues.
			case REFUSED -> refuse(gondola, level, player,
					boarding.message() != null ? boarding.message() : Component.translatable(
							"cablecars.fare.ticket_needed", Fares.venueNames(line)));
		}
	}

	/**
	 * Sends a refused passenger back to the last spot where they stood on the ground, or to a
	 * nearby safe spot if that one is gone or too far.
	 */
	private void refuse(GondolaEntity gondola, ServerLevel level, ServerPlayer player, Component why) {
		Vec3 back = lastOffBoard.get(player.getUUID());
		// Squared distances are compared, so SEARCH * SEARCH = 16 means the remembered spot is
		// dropped once it lies more than 4 blocks away, or if it now counts as aboard.
		if (back == null || back.distanceToSqr(player.position()) > SEARCH * SEARCH
				|| gondola.isAboardAt(back)) {
			back = safeSpot(gondola, level, player);
		}
		if (back == null) {
			// Nowhere safe to put them: let them ride this once and say so, rather than
			// stranding them.
			riders.add(player.getUUID());
			tell(level, player, why.copy().append(" ").append(Component.translatable("cablecars.fare.once"))
					.withStyle(ChatFormatting.RED), true);
			return;
		}
		if (player.isPassenger()) {
			// Dismounting first lets the teleport move the player rather than leave them attached
			// to a vehicle.
			player.stopRiding();
		}
		player.teleportTo(back.x, back.y, back.z);
		player.setDeltaMovement(Vec3.ZERO);
		// Setting hurtMarked makes the server send the cleared velocity to the client, so the
		// player doesn't keep drifting toward the cabin.
		player.hurtMarked = true;
		// Storing the landing spot lets a repeat refusal reuse it without searching again.
		lastOffBoard.put(player.getUUID(), back);
		tell(level, player, why.copy().withStyle(ChatFormatting.RED), false);
	}

	/** A standable block position near the player that does not collide with the cabin. */
	@Nullable
	private static Vec3 safeSpot(GondolaEntity gondola, ServerLevel level, ServerPlayer player) {
		AABB cabin = gondola.getBoundingBox().inflate(0.4);
		BlockPos origin = player.blockPosition();
		Vec3 best = null;
		double bestDistance = Double.MAX_VALUE;
		// The scan covers 9 × 6 × 9 = 486 positions, from SEARCH blocks below the player up to one
		// block above.
		for (BlockPos at : BlockPos.betweenClosed(origin.offset(-SEARCH, -SEARCH, -SEARCH),
				origin.offset(SEARCH, 1, SEARCH))) {
			Vec3 feet = Vec3.atBottomCenterOf(at);
			double distance = feet.distanceToSqr(player.position());
			// Candidates not strictly closer are skipped, so among equally distant spots the first
			// one found wins; the feet point and the point one block up must both clear the cabin
			// box, which is grown by 0.4.
			if (distance >= bestDistance || cabin.contains(feet) || cabin.contains(feet.add(0, 1, 0))) {
				continue;
			}
			BlockPos below = at.below();
			// A standable spot needs a sturdy top face underneath and no collision shape in either
			// the feet or the head block.
			if (level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)
					&& level.getBlockState(at).getCollisionShape(level, at).isEmpty()
					&& level.getBlockState(at.above()).getCollisionShape(level, at.above()).isEmpty()
					&& !gondola.isAboardAt(feet)) {
				best = feet;
				bestDistance = distance;
			}
		}
		return best;
	}

	private void tell(ServerLevel level, ServerPlayer player, Component message, boolean always) {
		long now = level.getGameTime();
		Long last = lastMessage.get(player.getUUID());
		// Only notices with always == false are throttled, to one per MESSAGE_COOLDOWN = 40 ticks;
		// every notice that is sent still resets the timer.
		if (!always && last != null && now - last < MESSAGE_COOLDOWN) {
			return;
		}
		lastMessage.put(player.getUUID(), now);
		// The true flag shows the message in the action bar instead of in chat.
		player.displayClientMessage(message, true);
	}

	ListTag write() {
		ListTag list = new ListTag();
		for (UUID id : riders) {
			list.add(NbtUtils.createUUID(id));
		}
		return list;
	}

	/**
	 * Replaces the current pass set; entries under key that are not UUID int arrays are not read,
	 * and the other maps start empty after loading.
	 */
	void read(CompoundTag tag, String key) {
		riders.clear();
		for (Tag id : tag.getList(key, Tag.TAG_INT_ARRAY)) {
			riders.add(NbtUtils.loadUUID(id));
		}
	}
}
