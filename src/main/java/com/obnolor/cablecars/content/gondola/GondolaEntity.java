/*
 * Runs a Create contraption as a gondola that travels along a cable loop, and derives its whole
 * placement from a single rope position. The server advances that position each tick from the
 * line's speed, slowing near stations, pausing at stops and keeping its distance to the gondola
 * ahead. It then syncs the position and velocity to clients, which coast on the velocity and ease
 * toward the server's value. After every move, updateYaw and then moveToRope turn the rope
 * position into a heading and an entity position. The server also forces chunks ahead along the
 * rope, runs the fare gate and awards riders.
 */
package com.obnolor.cablecars.content.gondola;

import com.mojang.blaze3d.vertex.PoseStack;
import com.obnolor.cablecars.CCConfig;
import com.obnolor.cablecars.CableCars;
import com.obnolor.cablecars.compat.medici.Fares;
import com.obnolor.cablecars.content.CCAdvancements;
import com.obnolor.cablecars.content.line.CableLineManager;
import com.obnolor.cablecars.content.line.CableLoop;
import com.obnolor.cablecars.registry.CCBlocks;
import com.obnolor.cablecars.registry.CCRegistries;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.StructureTransform;

import dev.engine_room.flywheel.lib.transform.TransformStack;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.createmod.catnip.math.AngleHelper;
import net.createmod.catnip.math.VecHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

public class GondolaEntity extends AbstractContraptionEntity {

	/**
	 * Both values are synced as floats, so clients see the rope position at float precision; the
	 * server keeps its own double copy.
	 */
	private static final EntityDataAccessor<Float> ROPE_POSITION = SynchedEntityData.defineId(GondolaEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Float> VELOCITY = SynchedEntityData.defineId(GondolaEntity.class, EntityDataSerializers.FLOAT);

	/**
	 * Rotations pivot around the centre of the anchor block, matching the center/uncenter pair
	 * used when rendering.
	 */
	private static final Vec3 ROTATION_CENTER = new Vec3(0.5, 0.5, 0.5);
	/** How far along the rope (in blocks) chunks ahead are kept loaded. */
	private static final double TICKET_LOOKAHEAD = 24;

	/**
	 * While this is null the gondola neither moves nor saves rope state; readAdditional leaves it
	 * null when the tag has no "Loop".
	 */
	@Nullable private CableLoop loop;
	/**
	 * Compared against the id of the manager's line for the loop's wheelA, so a line rebuilt on
	 * the same wheel counts as a different line.
	 */
	@Nullable private UUID lineId;
	private Vec3 hangPoint = new Vec3(0.5, 1, 0.5);
	private double hangerTop = 1;
	/**
	 * Yaw is measured relative to this heading, so a gondola starts with yaw 0 and its blocks keep
	 * the orientation they had when assembled.
	 */
	private float initialHeading;
	/**
	 * Offset from the anchor block to the entity position at placement; makeStructureTransform
	 * subtracts it again when disassembling.
	 */
	private Vec3 snapOffset = Vec3.ZERO;

	/**
	 * Distance along the loop in blocks, always passed through loop.wrap after it changes.
	 */
	private double ropePosition;
	/**
	 * Blocks per tick: the status message multiplies it by 20 to show blocks per second.
	 */
	private double velocity;
	/**
	 * Horizontal extent of the contraption around the hang point, used to widen the spacing kept
	 * to the gondola ahead.
	 */
	private double radius = 1.5;
	private float yaw, prevYaw;
	private boolean onLine = true;
	/**
	 * Sign of the line speed (-1, 0 or 1); chunk lookahead samples the rope in this direction and
	 * skips the lookahead when it is 0.
	 */
	private int ropeDirection;
	/** Ticks left waiting at a stop. Always zero on the client. */
	private int dwellTicks;

	/** Last rope position confirmed by the server (client only). */
	private double serverRopePosition;
	private boolean hasServerPosition;

	/** Chunks held loaded by this gondola's own ticket (server only). */
	private Set<Long> forcedChunks = new HashSet<>();

	/** Fare/ticket riding state (server only). */
	private final GondolaFareGate fareGate = new GondolaFareGate();

	/** The line this gondola is riding, as seen by the manager; null once it's gone. */
	@Nullable
	private CableLineManager.Line currentLine;

	public GondolaEntity(EntityType<?> type, Level level) {
		super(type, level);
	}

	/**
	 * The order matters: the loop and wrapped rope position must be set before updateYaw and
	 * moveToRope read them, and snapOffset is taken only after moveToRope so it records how far
	 * the entity moved off the anchor block. Because initialHeading is the heading at the start
	 * position, the first yaw comes out as 0.
	 */
	public static GondolaEntity create(Level level, GondolaContraption contraption, CableLineManager.Line line, double ropePosition, Vec3 hangPoint, double hangerTop, BlockPos anchorBlock) {
		GondolaEntity entity = new GondolaEntity(CCRegistries.GONDOLA.get(), level);
		entity.loop = line.loop();
		entity.lineId = line.id();
		entity.hangPoint = hangPoint;
		entity.hangerTop = hangerTop;
		entity.ropePosition = line.loop().wrap(ropePosition);
		entity.initialHeading = line.loop().headingDegrees(entity.ropePosition);
		entity.radius = contraption.horizontalRadius(hangPoint);
		entity.setContraption(contraption);
		entity.updateYaw();
		entity.prevYaw = entity.yaw;
		entity.moveToRope();
		entity.snapOffset = entity.position().subtract(Vec3.atLowerCornerOf(anchorBlock));
		entity.entityData.set(ROPE_POSITION, (float) entity.ropePosition);
		return entity;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder data) {
		super.defineSynchedData(data);
		data.define(ROPE_POSITION, 0f);
		data.define(VELOCITY, 0f);
	}

	@Override
	public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
		super.onSyncedDataUpdated(key);
		// Each server update of the rope position becomes the correction target for clientMove.
		if (ROPE_POSITION.equals(key) && level().isClientSide) {
			serverRopePosition = entityData.get(ROPE_POSITION);
			hasServerPosition = true;
		}
		if (VELOCITY.equals(key) && level().isClientSide && hasServerPosition && entityData.get(VELOCITY) == 0) {
			//jump straight to the server's position when stopping so the
			//gondola doesn't visibly creep while the client models its drift
			ropePosition = serverRopePosition = entityData.get(ROPE_POSITION);
		}
	}

	public double getRopePosition() {
		return ropePosition;
	}

	public double getVelocity() {
		return velocity;
	}

	@Nullable
	public CableLoop getLoop() {
		return loop;
	}

	public Vec3 getHangPoint() {
		return hangPoint;
	}

	public double getHangerTop() {
		return hangerTop;
	}

	/** Heading of the rope at the gondola, interpolated for rendering. */
	public float getRopeHeading(float partialTicks) {
		return initialHeading + getViewYaw(partialTicks);
	}

	public int getDwellTicks() {
		return dwellTicks;
	}

	@Nullable
	public CableLineManager.Line getLine() {
		return currentLine;
	}

	/** Whether the line this gondola was placed on still exists. */
	public boolean isOnLine() {
		return onLine;
	}

	@Override
	protected void tickContraption() {
		if (loop == null)
			return;

		prevYaw = yaw;
		if (level() instanceof ServerLevel serverLevel) {
			serverMove(serverLevel);
		} else {
			clientMove();
		}
		updateYaw();
		moveToRope();

		if (level() instanceof ServerLevel serverLevel) {
			updateChunkTickets(serverLevel);
			fareGate.tick(this, serverLevel, currentLine);
			//award the ride advancement to riders once a second while moving
			if (onLine && velocity != 0 && tickCount % 20 == 0)
				awardRiders(serverLevel);
		}

		tickActors();
	}

	private void awardRiders(ServerLevel level) {
		// Only players within one block of the bounding box are tested, which saves running the
		// block lookup in isAboard for every player in the level.
		AABB near = getBoundingBox().inflate(1);
		for (ServerPlayer player : level.players())
			if (near.contains(player.position()) && isAboard(player))
				CCAdvancements.award(player, CCAdvancements.RIDE);
	}

	/** Server-side: look up our line, clamp against the gondola ahead, advance. */
	private void serverMove(ServerLevel level) {
		CableLineManager manager = CableLineManager.get(level);
		CableLineManager.Line line = manager.getLine(loop.wheelA());
		// If the manager's line for our wheel is missing or has another id, the gondola stops and
		// drops its line reference, so fares and ticket lookahead stop with it.
		onLine = line != null && line.id().equals(lineId);
		currentLine = onLine ? line : null;
		ropeDirection = onLine ? (int) Math.signum(line.speed()) : 0;

		if (!onLine) {
			velocity = 0;
		} else {
			//rope passes through the station more slowly
			double v = line.speed() * stationFactor(ropePosition);

			//never wait longer than the line's current dwell setting
			dwellTicks = Math.min(dwellTicks, line.dwellTicks());
			if (dwellTicks > 0) {
				dwellTicks--;
				v = 0;
			}

			//keep the minimum spacing to the gondola ahead
			if (v != 0) {
				double gap = line.gapAhead(getUUID(), ropePosition, v > 0);
				// Example: with radius 1.5 the body needs 2*1.5+1 = 4 blocks, so if the configured
				// minimum is below 4 and the gap ahead is 9, the gondola may move at most 5 blocks
				// this tick.
				double spacing = Math.max(CCConfig.MIN_GONDOLA_SPACING.get(), 2 * radius + 1);
				double allowed = Math.max(0, gap - spacing);
				if (Math.abs(v) > allowed)
					v = Math.signum(v) * allowed;
			}

			//a fresh stop: dwell a moment so riders can board and disembark
			int dwell = line.dwellTicks();
			if (v != 0 && dwell > 0) {
				double stop = loop.distanceToStop(ropePosition, v > 0);
				// Example: at speed 0.5 with a stop 0.3 ahead, the gondola moves exactly 0.3 and
				// lands on the stop. The dwell counter starts here and begins counting down on the
				// next tick.
				if (stop <= Math.abs(v)) {
					v = Math.signum(v) * stop;
					dwellTicks = dwell;
				}
			}

			velocity = v;
			ropePosition = loop.wrap(ropePosition + v);
			// Reporting the new position lets the manager give other gondolas an up-to-date
			// gapAhead.
			manager.updateGondola(line, getUUID(), ropePosition);
		}

		// Written even when off the line, so clients receive velocity 0 and stop coasting.
		entityData.set(ROPE_POSITION, (float) ropePosition);
		entityData.set(VELOCITY, (float) velocity);
	}

	/** Client-side: coast on the synced velocity, pulled toward the server's position. */
	private void clientMove() {
		// The client always moves by the synced velocity first, so motion stays smooth between
		// server updates.
		velocity = entityData.get(VELOCITY);
		ropePosition = loop.wrap(ropePosition + velocity);

		//nothing to correct against until the first position update arrives -
		//otherwise every newly loaded gondola would snap to position zero
		if (!hasServerPosition)
			return;

		//pull toward the server's position, snapping only when far off; the
		//error is wrapped, so the seam of the loop is crossed the short way
		serverRopePosition = loop.wrap(serverRopePosition + velocity);
		// Example: client at 10.0 and server target at 11.0 gives an error of 1.0, and the client
		// moves a quarter of it to 10.25. An error above 4 blocks snaps straight to the target.
		double error = loop.shortestDelta(ropePosition, serverRopePosition);
		if (Math.abs(error) > 4)
			ropePosition = serverRopePosition;
		else
			ropePosition = loop.wrap(ropePosition + error * 0.25);
	}

	/** 1 outside the stations, smoothly dropping to the slow fraction at one. */
	private double stationFactor(double t) {
		// Example: with factor 0.3 and approach 8, a gondola 4 blocks from a station gets
		// lerp(0.5, 0.3, 1) = 0.65 of the line speed; at or inside the station it gets 0.3.
		double factor = CCConfig.STATION_SPEED_FACTOR.get();
		double approach = CCConfig.STATION_APPROACH.get();
		double distance = loop.distanceToStation(t);
		if (distance <= 0)
			return factor;
		if (distance >= approach)
			return 1;
		return Mth.lerp(distance / approach, factor, 1);
	}

	/** True if the entity rides this gondola or stands on its deck. */
	public boolean isAboard(Entity entity) {
		// Riders of this entity count directly; everyone else is judged by where their root
		// vehicle stands, so a player in a boat on the deck also counts.
		if (entity.getVehicle() == this || entity.getRootVehicle() == this)
			return true;
		//otherwise check where its root vehicle stands
		return isAboardAt(entity.getRootVehicle().position());
	}

	/** Whether a rider at the given position stands on this gondola's blocks. */
	public boolean isAboardAt(Vec3 feet) {
		if (contraption == null)
			return false;
		//check just below and just above the feet
		for (double dy : new double[] {-0.2, 0.1}) {
			Vec3 local = toLocalVector(feet.add(0, dy, 0), 1);
			if (contraption.getBlocks()
				.containsKey(BlockPos.containing(local)))
				return true;
		}
		return false;
	}

	/** True if the gondola currently sits within the approach zone of a station. */
	public boolean isInStation() {
		// Uses the same approach distance as stationFactor, so the zone where disassembly is
		// allowed is the zone where the gondola slows down.
		return loop != null && loop.distanceToStation(ropePosition) <= CCConfig.STATION_APPROACH.get();
	}

	private void updateYaw() {
		// Wrapped to the range -180 to 180 so angle interpolation and the structure transform get
		// a normalised yaw.
		yaw = Mth.wrapDegrees(loop.headingDegrees(ropePosition) - initialHeading);
	}

	private void moveToRope() {
		Vec3 anchor = anchorAt(ropePosition, yaw);
		setPos(anchor.x, anchor.y, anchor.z);
	}

	/** Where the gondola's anchor block belongs to put the deck on the rope. */
	private Vec3 anchorAt(double t, float yaw) {
		// The hang point is rotated around the block centre by the current yaw and then subtracted
		// from the rope point, so after rotation the hang point lies exactly on the rope.
		Vec3 rotated = VecHelper.rotate(hangPoint.subtract(ROTATION_CENTER), yaw, Direction.Axis.Y);
		return loop.pointAt(t)
			.subtract(ROTATION_CENTER)
			.subtract(rotated);
	}

	@Override
	public AABB getBoundingBoxForCulling() {
		//extend the box to the rope attachment point when the hang point
		//sits above the hanger top
		AABB box = super.getBoundingBoxForCulling();
		// Hang points at or below the hanger top are already inside the contraption's box, so only
		// a raised rope attachment needs the box to grow.
		if (hangPoint.y <= hangerTop)
			return box;
		Vec3 rope = position()
			.add(ROTATION_CENTER)
			.add(VecHelper.rotate(hangPoint.subtract(ROTATION_CENTER), yaw, Direction.Axis.Y));
		return box.minmax(new AABB(rope, rope).inflate(0.5));
	}

	@Override
	public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
		//movement is handled per-tick against the rope; ignore network lerping
	}

	// chunk forcing

	/** Keeps rope chunks ahead loaded so an unwatched gondola keeps moving. */
	private void updateChunkTickets(ServerLevel level) {
		// Wanted chunks are the current chunk plus rope samples every 4 blocks up to the lookahead
		// of 24 blocks, seven points in all. When the gondola is off the line or the config
		// disables loading, the set stays empty and every held ticket is released.
		Set<Long> wanted = new HashSet<>();
		if (onLine && CCConfig.GONDOLAS_LOAD_CHUNKS.get()) {
			wanted.add(ChunkPos.asLong(blockPosition()));
			for (double d = 4; ropeDirection != 0 && d <= TICKET_LOOKAHEAD; d += 4) {
				double t = ropePosition + ropeDirection * d;
				float yaw = Mth.wrapDegrees(loop.headingDegrees(t) - initialHeading);
				wanted.add(new ChunkPos(BlockPos.containing(anchorAt(t, yaw))).toLong());
			}
		}

		// Tickets are toggled only for chunks that entered or left the set, so an unchanged set
		// costs no ticket calls.
		if (wanted.equals(forcedChunks))
			return;
		for (long chunk : forcedChunks)
			if (!wanted.contains(chunk))
				forceChunk(level, chunk, false);
		for (long chunk : wanted)
			if (!forcedChunks.contains(chunk))
				forceChunk(level, chunk, true);
		forcedChunks = wanted;
	}

	private void releaseChunkTickets(ServerLevel level) {
		// Clears every ticket this gondola holds; remove calls it only for destroying removals.
		for (long chunk : forcedChunks)
			forceChunk(level, chunk, false);
		forcedChunks = new HashSet<>();
	}

	private void forceChunk(ServerLevel level, long chunk, boolean add) {
		CableCars.CHUNK_TICKETS.forceChunk(level, this, ChunkPos.getX(chunk), ChunkPos.getZ(chunk), add, true);
	}

	@Override
	public void remove(RemovalReason reason) {
		// Unloading is not a destroying removal, so the tickets and the manager entry survive it;
		// forcedChunks is saved so the reloaded entity can release them later.
		if (reason.shouldDestroy() && level() instanceof ServerLevel serverLevel) {
			releaseChunkTickets(serverLevel);
			if (loop != null) {
				CableLineManager manager = CableLineManager.get(serverLevel);
				CableLineManager.Line line = manager.getLine(loop.wheelA());
				if (line != null)
					manager.removeGondola(line, getUUID());
			}
		}
		super.remove(reason);
	}

	@Override
	public boolean handlePlayerInteraction(Player player, BlockPos localPos, Direction side, InteractionHand hand) {
		// Only empty-handed clicks on a gondola base block are handled here; everything else goes
		// to the default contraption handling.
		StructureTemplate.StructureBlockInfo info = contraption == null ? null : contraption.getBlocks()
			.get(localPos);
		if (info == null || !info.state()
			.is(CCBlocks.GONDOLA_BASE.get())
			|| !player.getItemInHand(hand)
				.isEmpty())
			return super.handlePlayerInteraction(player, localPos, side, hand);

		// The client only reports the click as handled; the status message and disassembly happen
		// on the server.
		if (level().isClientSide)
			return true;

		if (!player.isShiftKeyDown()) {
			// Example: a velocity of 0.25 blocks per tick is shown as "5.0".
			Component status = Component.translatable("cablecars.gondola.status", String.format("%.1f", Math.abs(velocity) * 20));
			if (currentLine != null && Fares.enabled() && currentLine.fare() > 0)
				status = status.copy()
					.append(" ")
					.append(Component.translatable("cablecars.gondola.fare", Fares.format(currentLine.fare())));
			if (currentLine != null && Fares.tickets() && !currentLine.venues()
				.isEmpty())
				status = status.copy()
					.append(" ")
					.append(Component.translatable("cablecars.gondola.tickets", Fares.venueNames(currentLine)));
			player.displayClientMessage(status.copy()
				.withStyle(ChatFormatting.GRAY), true);
			return true;
		}

		//a rolling gondola may only be disassembled inside a station
		if (onLine && currentLine != null && !(Math.abs(currentLine.speed()) < 1.0E-4) && !isInStation() && !player.getAbilities().instabuild) {
			player.displayClientMessage(Component.translatable("cablecars.gondola.cannot_disassemble")
				.withStyle(ChatFormatting.RED), true);
			return true;
		}
		disassemble();
		return true;
	}

	// riding math

	/** Rotation with the engine's entity interpolation applied. */
	public float getViewYaw(float partialTicks) {
		// At partialTicks 1 the exact yaw is returned, without calling the angle lerp.
		return partialTicks == 1 ? yaw : AngleHelper.angleLerp(partialTicks, prevYaw, yaw);
	}

	@Override
	public Vec3 applyRotation(Vec3 localPos, float partialTicks) {
		return VecHelper.rotate(localPos, getViewYaw(partialTicks), Direction.Axis.Y);
	}

	@Override
	public Vec3 reverseRotation(Vec3 localPos, float partialTicks) {
		return VecHelper.rotate(localPos, -getViewYaw(partialTicks), Direction.Axis.Y);
	}

	@Override
	public ContraptionRotationState getRotationState() {
		// Only the Y rotation is reported, since the gondola turns about the vertical axis alone.
		ContraptionRotationState state = new ContraptionRotationState();
		state.yRotation = yaw;
		return state;
	}

	@Override
	@OnlyIn(Dist.CLIENT)
	public void applyLocalTransforms(PoseStack poseStack, float partialTicks) {
		// Centring before the rotation and uncentring after makes the render turn around the block
		// centre, like ROTATION_CENTER in the movement maths.
		TransformStack.of(poseStack)
			.nudge(getId())
			.center()
			.rotateYDegrees(getViewYaw(partialTicks))
			.uncenter();
	}

	@Override
	protected StructureTransform makeStructureTransform() {
		//undo the offset captured at assembly so the structure is placed
		//back relative to the original anchor block
		Vec3 unsnapped = getAnchorVec().subtract(VecHelper.rotate(snapOffset, yaw, Direction.Axis.Y));
		// Adding 0.5 before BlockPos.containing rounds to the nearest block; for example an x of
		// -0.4 becomes 0.1 and lands in block 0.
		BlockPos offset = BlockPos.containing(unsnapped.add(.5, .5, .5));
		return new StructureTransform(offset, 0, yaw, 0);
	}

	@Override
	protected float getStalledAngle() {
		return yaw;
	}

	@Override
	protected void handleStallInformation(double x, double y, double z, float angle) {
		// The stalled position and angle are applied raw, and prevYaw is set to match so the
		// render shows no swing between the old and new angle.
		setPosRaw(x, y, z);
		prevYaw = angle;
		yaw = angle;
	}

	// saving

	@Override
	protected void writeAdditional(CompoundTag tag, HolderLookup.Provider registries, boolean spawnPacket) {
		// Spawn packets leave out the dwell counter, forced chunks and rider state, because those
		// exist only on the server.
		super.writeAdditional(tag, registries, spawnPacket);
		if (loop == null)
			return;

		tag.put("Loop", loop.write());
		if (lineId != null)
			tag.putUUID("Line", lineId);
		tag.putDouble("RopePosition", ropePosition);
		tag.putFloat("InitialHeading", initialHeading);
		tag.putDouble("Radius", radius);
		tag.put("HangPoint", VecHelper.writeNBT(hangPoint));
		tag.putDouble("HangerTop", hangerTop);
		tag.put("SnapOffset", VecHelper.writeNBT(snapOffset));

		if (!spawnPacket && dwellTicks > 0)
			tag.putInt("Dwell", dwellTicks);

		if (!spawnPacket && !forcedChunks.isEmpty())
			tag.put("ForcedChunks", new LongArrayTag(forcedChunks.stream()
				.mapToLong(Long::longValue)
				.toArray()));

		if (!spawnPacket)
			tag.put("Riders", fareGate.write());
	}

	@Override
	protected void readAdditional(CompoundTag tag, boolean spawnData) {
		// A tag without "Loop" leaves the rope state at its defaults and the gondola idle.
		super.readAdditional(tag, spawnData);
		if (!tag.contains("Loop"))
			return;

		loop = CableLoop.read(tag.getCompound("Loop"));
		lineId = tag.hasUUID("Line") ? tag.getUUID("Line") : null;
		ropePosition = tag.getDouble("RopePosition");
		initialHeading = tag.getFloat("InitialHeading");
		radius = tag.getDouble("Radius");
		hangPoint = VecHelper.readNBT(tag.getList("HangPoint", Tag.TAG_DOUBLE));
		// Without a "HangerTop" entry the hanger top equals the hang point height, so the culling
		// box is not extended.
		hangerTop = tag.contains("HangerTop") ? tag.getDouble("HangerTop") : hangPoint.y;
		snapOffset = VecHelper.readNBT(tag.getList("SnapOffset", Tag.TAG_DOUBLE));
		dwellTicks = tag.getInt("Dwell");

		// Restoring the held chunks lets the next updateChunkTickets diff against tickets that are
		// still active instead of adding them again.
		forcedChunks = new HashSet<>();
		for (long chunk : tag.getLongArray("ForcedChunks"))
			forcedChunks.add(chunk);
		if (!spawnData)
			fareGate.read(tag, "Riders");

		if (loop != null) {
			// Yaw and position are rebuilt from the rope position rather than trusting the saved
			// coordinates, and prevYaw is matched so no turn is interpolated.
			updateYaw();
			prevYaw = yaw;
			moveToRope();
		}
	}

}
