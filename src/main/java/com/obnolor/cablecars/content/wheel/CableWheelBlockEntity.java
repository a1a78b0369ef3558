/*
 * Holds one wheel's side of a rope link and turns wheel rotation into rope speed. The static link
 * and removeLine methods set or clear the loop and primary flag on both wheels and every chained
 * post, and replace or remove the line that CableLineManager keeps under wheel A's position. While
 * linked, the two wheels act as one rotation link through addPropagationLocations and
 * propagateRotationTo. Each speed change, load and lazy tick pushes the clamped rope speed into
 * the line and the loaded posts, and validateLink unlinks a wheel whose line is gone or has a
 * different geometry. Owner, fare, takings, venues and dwell travel only in client packets for the
 * goggle readout.
 */
package com.obnolor.cablecars.content.wheel;

import com.obnolor.cablecars.CCConfig;
import com.obnolor.cablecars.content.line.CableLineManager;
import com.obnolor.cablecars.content.line.CableLoop;
import com.obnolor.cablecars.content.line.LineControls;
import com.obnolor.cablecars.content.post.CablePostBlockEntity;
import com.obnolor.cablecars.registry.CCItems;
import com.obnolor.cablecars.registry.CCRegistries;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * <p>The Cable Wheel is the rope-facing end of the line. It exerts stress on
 * the kinetic network, converts the wheel speed into the rope's drive speed,
 * and holds the paired {@link CableLoop}. The {@link CableLineManager.Line}
 * itself is owned by the manager, not this block entity.</p>
 */
public class CableWheelBlockEntity extends KineticBlockEntity {

	/** The rope this wheel belongs to, or null while unlinked. */
	@Nullable
	private CableLoop loop;

	/**
	 * Whether this wheel is the rope's primary (wheel A of the loop). Exactly one
	 * wheel of a pair is primary.
	 */
	private boolean primary;

	/** Gondolas on the paired line, synced for the goggle readout. */
	private int gondolaCount;

	/** Line economy, synced for the goggle readout. */
	private String ownerName = "";
	/**
	 * Like the fields around it, this is filled only from client packets in read; on the server,
	 * write takes these values straight from the line instead.
	 */
	private long fare;
	private long takings;
	private List<String> venues = List.of();

	/** The line's terminal dwell in seconds, synced for the goggle readout. */
	private int dwell;

	/**
	 * With a lazy tick rate of 20, lazyTick and so validateLink run about once every 20 ticks.
	 */
	public CableWheelBlockEntity(BlockPos pos, BlockState state) {
		super(CCRegistries.CABLE_WHEEL.get(), pos, state);
		setLazyTickRate(20);
	}

	public WheelSize getSize() {
		// Falls back to SMALL whenever the block state is not a CableWheelBlock, so size-based
		// maths always has a value.
		return getBlockState().getBlock() instanceof CableWheelBlock wheel ? wheel.size() : WheelSize.SMALL;
	}

	public boolean isLinked() {
		return loop != null;
	}

	/** The other wheel of the pair, or null when this wheel is unlinked. */
	@Nullable
	public BlockPos getPartner() {
		if (loop == null) {
			return null;
		}
		// The primary always holds wheel A, so its partner is wheel B; the secondary's partner is
		// wheel A.
		return primary ? loop.wheelB() : loop.wheelA();
	}

	public boolean isPrimary() {
		return primary;
	}

	@Nullable
	public CableLoop getLoop() {
		return loop;
	}

	/** The node index of this wheel on the loop (0 on the anchor, last on B). */
	public int nodeIndex() {
		// An unlinked or primary wheel gets 0; the secondary gets the last node, e.g. 3 on a loop
		// of 4 nodes.
		return !primary && loop != null ? loop.nodes().size() - 1 : 0;
	}

	/**
	 * The rope speed in blocks per tick, signed by this wheel's rotation sense.
	 * Clamped to the configured maximum in both signs.
	 */
	public double getRopeSpeed() {
		float rpm = getSpeed();
		double blocksPerTick = CableLoop.ropeSpeed(rpm, getSize().ropeRadius());
		// The default value is used until the config spec has loaded.
		double max = CCConfig.SPEC.isLoaded() ? CCConfig.MAX_ROPE_SPEED.get() : CCConfig.MAX_ROPE_SPEED.getDefault();
		// The limit is divided by 20 to give a per-tick bound: a limit of 10 allows at most 0.5
		// blocks per tick, so a computed 0.8 becomes 0.5 and -0.8 becomes -0.5.
		max /= 20D;

		return Math.max(-max, Math.min(max, blocksPerTick));
	}

	// --- Linking -------------------------------------------------------------

	/**
	 * Links two wheels with a loop spanning straight between them.
	 */
	public static void link(ServerLevel level, CableWheelBlockEntity first, CableWheelBlockEntity second,
							int ropeItems) {
		// The rope radius comes from the first wheel. The result of the full link is discarded and
		// no owner is set.
		link(level, CableLoop.between(first.getBlockPos(), second.getBlockPos(), first.getSize().ropeRadius()),
				ropeItems, null);
	}

	public static boolean link(ServerLevel level, CableLoop loop, int ropeItems) {
		return link(level, loop, ropeItems, null);
	}

	/**
	 * Links the wheels AND every chained post. Returns false (linking nothing)
	 * when a wheel or post is missing or already linked.
	 */
	public static boolean link(ServerLevel level, CableLoop loop, int ropeItems,
							   @Nullable Player owner) {
		// Every check runs before any state changes, so a failure leaves the wheels, posts and
		// manager untouched.
		if (!(level.getBlockEntity(loop.wheelA()) instanceof CableWheelBlockEntity first)
				|| !(level.getBlockEntity(loop.wheelB()) instanceof CableWheelBlockEntity second)
				|| first.isLinked() || second.isLinked()) {
			return false;
		}

		List<BlockPos> postPositions = loop.posts();
		CablePostBlockEntity[] posts = new CablePostBlockEntity[postPositions.size()];
		// All posts are checked first, so a missing or already linked post aborts the link before
		// anything is half-linked.
		for (int i = 0; i < posts.length; i++) {
			if (!(level.getBlockEntity(postPositions.get(i)) instanceof CablePostBlockEntity post)
					|| post.isLinked()) {
				return false;
			}
			posts[i] = post;
		}

		// The first wheel is always wheel A, which makes it the primary and the key of the line in
		// the manager.
		first.loop = loop;
		first.primary = true;
		second.loop = loop;
		second.primary = false;
		for (CablePostBlockEntity post : posts) {
			post.setLoop(loop);
		}

		// Replace any stale line registered under the same anchor.
		CableLineManager manager = CableLineManager.get(level);
		// Removing first means createLine never sits beside a leftover line under the same wheel A
		// position.
		manager.removeLine(loop.wheelA());

		CableLineManager.Line line = manager.createLine(loop, ropeItems, owner);
		// The new line is told which block entity is its loaded primary.
		line.setLoadedPrimary(first);

		for (CableWheelBlockEntity be : List.of(first, second)) {
			// Drop the old kinetic connections so the rope link propagates anew.
			be.detachKinetics();
			// Flags the wheel for a speed recalculation after its kinetic connections were
			// dropped.
			be.updateSpeed = true;
			be.notifyUpdate();
		}
		// Push the initial rope speed into the line.
		first.updateLineSpeed();

		return true;
	}

	/**
	 * Dismantles the rope: the wheels and posts unlink, the line is removed and
	 * its rope items drop at {@code dropAt}. {@code removed} is the block entity
	 * being removed right now (null if none); its drive is left untouched.
	 */
	public static void removeLine(ServerLevel level, CableLoop loop, BlockPos dropAt, @Nullable BlockEntity removed) {
		// The line is looked up by wheel A, the key used by link.
		CableLineManager manager = CableLineManager.get(level);
		CableLineManager.Line line = manager.getLine(loop.wheelA());
		int drops = 0;
		// The fare coins collected by this line: kept for the owner, dropped otherwise.
		List<net.minecraft.world.item.ItemStack> till = List.of();
		// Only a line that really belongs to this geometry.
		if (line != null && line.loop().sameGeometry(loop)) {
			// Rope and till are taken only from a matching line; otherwise nothing drops from the
			// line and the till stays empty.
			drops = line.ropeItems();
			till = manager.takeTill(line);
			manager.removeLine(loop.wheelA());
		}

		// Unloaded wheels are skipped here. Once their line is gone, validateLink unlinks them the
		// next time they load.
		for (BlockPos pos : List.of(loop.wheelA(), loop.wheelB())) {
			if (!level.isLoaded(pos) || !(level.getBlockEntity(pos) instanceof CableWheelBlockEntity wheel)) {
				continue;
			}
			// Only wheels still on this geometry.
			if (wheel.loop == null || !wheel.loop.sameGeometry(loop)) {
				continue;
			}

			// The partner is read before clearLink, because getPartner returns null once the loop
			// is cleared.
			BlockPos partner = wheel.getPartner();
			wheel.clearLink();
			if (wheel != removed) {
				wheel.loseRopeDrive(partner);
			}
		}
		// Only posts still on this loop are cleared, so a post already relinked to another rope is
		// kept.
		for (BlockPos pos : loop.posts()) {
			if (level.isLoaded(pos) && level.getBlockEntity(pos) instanceof CablePostBlockEntity post
					&& post.isOn(loop)) {
				post.clearLink();
			}
		}

		// A count of zero drops nothing.
		dropRope(level, dropAt, drops);
		// An owned line's coins are handed to the manager for the owner. Otherwise they drop at
		// the centre of dropAt; with no line the till is empty and nothing drops.
		if (line != null && line.owner() != null) {
			manager.keepForOwner(line.owner(), till);
		} else {
			for (net.minecraft.world.item.ItemStack coins : till) {
				net.minecraft.world.Containers.dropItemStack(level, dropAt.getX() + 0.5, dropAt.getY() + 0.5,
						dropAt.getZ() + 0.5, coins);
			}
		}
	}

	/**
	 * Clearing primary as well keeps nodeIndex and the gondola stress share from treating the
	 * wheel as linked.
	 */
	private void clearLink() {
		loop = null;
		primary = false;
	}

	/**
	 * This wheel stopped driving the rope: a kinetic source that came from the
	 * old partner is dropped and the stress and speed are refreshed.
	 */
	private void loseRopeDrive(BlockPos oldPartner) {
		// Only a source that came from the old partner is dropped; a source from an ordinary
		// kinetic neighbour stays.
		if (oldPartner.equals(source)) {
			detachKinetics();
			removeSource();
		}
		// Recomputes stress now that the wheel is no longer primary, which removes its gondola
		// share.
		updateStress();
		updateSpeed = true;
		notifyUpdate();
	}

	/**
	 * Before attaching, drops any kinetic source that either wheel of a linked
	 * pair took from the other through the rope, so the pair propagates anew.
	 */
	@Override
	public void attachKinetics() {
		// The rope counts only when both wheels name each other as partner and the partner is
		// loaded, and only on the server.
		BlockPos partner = getPartner();
		if (level != null && !level.isClientSide && partner != null && level.isLoaded(partner)
				&& level.getBlockEntity(partner) instanceof CableWheelBlockEntity other
				&& worldPosition.equals(other.getPartner())) {
			// A source this wheel took from its partner through the rope is dropped, so
			// propagation starts again.
			if (partner.equals(source)) {
				detachKinetics();
				removeSource();
			}

			// If the partner took its source from this wheel, the partner drops it too and
			// recomputes its speed.
			if (worldPosition.equals(other.source)) {
				other.detachKinetics();
				other.removeSource();
				other.updateSpeed = true;
			}
		}

		super.attachKinetics();
	}

	/** Drops all stock rope as full item stacks at {@code pos}. */
	private static void dropRope(Level level, BlockPos pos, int count) {
		// Rope drops in full stacks plus a remainder: with a stack size of 64, a count of 130
		// drops 64, 64 and 2.
		while (count > 0) {
			int size = Math.min(count, CCItems.HAUL_ROPE.get().getDefaultMaxStackSize());
			Block.popResource(level, pos, new ItemStack(CCItems.HAUL_ROPE.get(), size));
			count -= size;
		}
	}

	/**
	 * Breaking any wheel dismantles the rope: it unlinks both wheels and every
	 * post and removes the line.
	 */
	@Override
	public void destroy() {
		// The base class tears down first. Passing this as the removed entity leaves this wheel's
		// own drive alone while the partner and posts unlink.
		super.destroy();

		if (loop != null && level instanceof ServerLevel serverLevel) {
			removeLine(serverLevel, loop, worldPosition, this);
		}
	}

	/**
	 * A linked wheel whose line is gone or has a different geometry unlinks
	 * itself here.
	 */
	@Override
	public void initialize() {
		// Checking on load catches a line that was removed while this chunk was unloaded.
		super.initialize();
		validateLink();
	}

	@Override
	public void lazyTick() {
		super.lazyTick();
		validateLink();
	}

	private void validateLink() {
		// The client and unlinked wheels do nothing; the line lives only in the server's manager.
		if (!(level instanceof ServerLevel serverLevel) || loop == null) {
			return;
		}

		CableLineManager.Line line = CableLineManager.get(serverLevel).getLine(loop.wheelA());
		// A missing line or a loop with different geometry means the link is stale: the wheel
		// unlinks and drops any drive it got from the partner.
		if (line == null || !line.loop().sameGeometry(loop)) {
			BlockPos partner = getPartner();
			clearLink();
			loseRopeDrive(partner);
		} else {
			// The primary registers itself again as the line's loaded primary each time, e.g.
			// after its chunk reloads.
			if (primary) {
				line.setLoadedPrimary(this);
			}
			updateLineSpeed();
		}
	}

	/**
	 * Pushes the wheel-derived rope speed into the line and on to the loaded
	 * posts of the loop.
	 */
	private void updateLineSpeed() {
		if (!(level instanceof ServerLevel serverLevel) || loop == null) {
			return;
		}

		CableLineManager manager = CableLineManager.get(serverLevel);
		CableLineManager.Line line = manager.getLine(loop.wheelA());
		if (line == null) {
			return;
		}

		// The posts then receive line.speed(), read back from the line, rather than the local
		// value.
		manager.setSpeed(line, getRopeSpeed());
		for (BlockPos pos : loop.posts()) {
			if (serverLevel.isLoaded(pos)
					&& serverLevel.getBlockEntity(pos) instanceof CablePostBlockEntity post) {
				post.setRopeSpeed(line.speed());
			}
		}
	}

	@Override
	public void onSpeedChanged(float previousSpeed) {
		super.onSpeedChanged(previousSpeed);
		// Each kinetic speed change reaches the rope straight away.
		updateLineSpeed();
	}

	/**
	 * Called when the gondola count on the paired line changes: refreshes the
	 * stress and resyncs the wheel.
	 */
	public void onGondolaCountChanged() {
		// updateStress calls calculateStressApplied, which reads the new gondola count on the
		// server; sendData then syncs it to clients.
		updateStress();
		sendData();
	}

	/**
	 * Any line change (gondola count, fare) resyncs both ends of the rope.
	 */
	public static void lineChanged(ServerLevel level, CableLineManager.Line line) {
		// Both wheels resync; unloaded ones are skipped.
		for (BlockPos pos : List.of(line.loop().wheelA(), line.loop().wheelB())) {
			if (level.isLoaded(pos) && level.getBlockEntity(pos) instanceof CableWheelBlockEntity wheel) {
				wheel.sendData();
			}
		}
	}

	@Nullable
	public CableLineManager.Line getLine() {
		// Always null on the client and for an unlinked wheel.
		if (!(level instanceof ServerLevel serverLevel) || loop == null) {
			return null;
		}

		CableLineManager.Line line = CableLineManager.get(serverLevel).getLine(loop.wheelA());
		// A line kept under wheel A but built on another geometry is treated as absent.
		return line != null && line.loop().sameGeometry(loop) ? line : null;
	}

	private void updateStress() {
		float impact = calculateStressApplied();
		// Without a network the new stress is computed but not applied anywhere.
		if (hasNetwork()) {
			getOrCreateNetwork().updateStressFor(this, impact);
		}
	}

	/**
	 * Stress scales with the wheel size; the primary wheel adds a share for each
	 * gondola on the line, so the gondolas count once per rope.
	 */
	public float calculateStressApplied() {
		double baseStress = configValue(CCConfig.WHEEL_STRESS);
		// Stress grows with rope radius relative to SMALL's 1.5: with a base of 4, a HUGE wheel
		// (radius 3.5) gives 4 × 3.5 / 1.5 ≈ 9.33.
		double impact = baseStress * getSize().ropeRadius() / WheelSize.SMALL.ropeRadius();

		// On the client gondolaCount is left as synced by read.
		if (level instanceof ServerLevel serverLevel) {
			// The primary sits at wheel A, so its own position is the line's key.
			CableLineManager.Line line = primary && loop != null
					? CableLineManager.get(serverLevel).getLine(worldPosition) : null;
			gondolaCount = line == null ? 0 : line.gondolaCount();
		}
		if (primary && loop != null) {
			// Only the primary adds the gondola share: 3 gondolas at 1.0 each add 3 to its stress.
			impact += configValue(CCConfig.GONDOLA_STRESS) * gondolaCount;
		}

		// The value is cached in lastStressApplied as well as returned.
		lastStressApplied = (float) impact;
		return lastStressApplied;
	}

	private static double configValue(net.neoforged.neoforge.common.ModConfigSpec.DoubleValue value) {
		// Falls back to the default until the config spec has loaded.
		return CCConfig.SPEC.isLoaded() ? value.get() : value.getDefault();
	}

	// --- Rotation seating ----------------------------------------------------

	/**
	 * The rope makes the pair one rotation link: each linked wheel propagates to
	 * its partner at the same speed.
	 */
	@Override
	public List<BlockPos> addPropagationLocations(IRotate block, BlockState state, List<BlockPos> neighbours) {
		BlockPos partner = getPartner();
		// The partner becomes an extra neighbour for propagation only while its chunk is loaded.
		if (partner != null && level != null && level.isLoaded(partner)) {
			neighbours.add(partner);
		}
		return super.addPropagationLocations(block, state, neighbours);
	}

	@Override
	public float propagateRotationTo(KineticBlockEntity target, BlockState stateFrom, BlockState stateTo, BlockPos diff, boolean connectedViaAxes, boolean connectedViaCogs) {
		BlockPos partner = getPartner();
		if (partner != null && target instanceof CableWheelBlockEntity other
				&& partner.equals(other.getBlockPos()) && worldPosition.equals(other.getPartner())) {
			return 1;
		}
		return super.propagateRotationTo(target, stateFrom, stateTo, diff, connectedViaAxes, connectedViaCogs);
	}

	// --- Goggle readout ------------------------------------------------------

	@Override
	public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
		super.addToGoggleTooltip(tooltip, isPlayerSneaking);

		// An unlinked wheel shows only the no-rope line.
		if (loop == null) {
			tooltip.add(Component.literal("    ").append(Component.translatable("cablecars.goggles.no_rope")
					.withStyle(ChatFormatting.GRAY)));
			return true;
		}

		// Shown as blocks per second with no sign: -0.25 blocks per tick reads 5.0.
		double blocksPerSecond = Math.abs(getRopeSpeed()) * 20D;
		tooltip.add(Component.literal("    ").append(Component.translatable("cablecars.goggles.rope_speed",
				String.format("%.1f", blocksPerSecond)).withStyle(ChatFormatting.GRAY)));
		tooltip.add(Component.literal("    ").append(Component.translatable("cablecars.goggles.rope_length",
				Math.round(loop.length())).withStyle(ChatFormatting.DARK_GRAY)));

		int midStations = loop.midStations().size();
		// Mid stations are subtracted from the post count: 5 posts with 2 mid stations show 3
		// posts.
		if (loop.posts().size() > midStations) {
			tooltip.add(Component.literal("    ").append(Component.translatable("cablecars.goggles.posts",
					loop.posts().size() - midStations).withStyle(ChatFormatting.DARK_GRAY)));
		}
		if (midStations > 0) {
			tooltip.add(Component.literal("    ").append(Component.translatable("cablecars.goggles.mid_stations",
					midStations).withStyle(ChatFormatting.DARK_GRAY)));
		}
		if (dwell > 0) {
			tooltip.add(Component.literal("    ").append(LineControls
					.dwellText(dwell).withStyle(ChatFormatting.GRAY)));
		}

		if (!ownerName.isEmpty()) {
			tooltip.add(Component.literal("    ").append(Component.translatable("cablecars.goggles.owner", ownerName)
					.withStyle(ChatFormatting.DARK_GRAY)));
		}
		// The whole economy block is hidden when fares are disabled.
		if (com.obnolor.cablecars.compat.medici.Fares.enabled()) {
			// A positive fare is shown as a price. A zero fare shows "free" only when no venues
			// exist; with venues and no fare, no fare line appears.
			if (fare > 0 || venues.isEmpty()) {
				tooltip.add(Component.literal("    ").append((fare > 0
						? Component.translatable("cablecars.goggles.fare", com.obnolor.cablecars.compat.medici.Fares.format(fare))
						: Component.translatable("cablecars.goggles.free"))
						.withStyle(ChatFormatting.GOLD)));
			}
			// A single venue is named in the tickets line itself. With several, the line gets an
			// empty argument and each venue follows on its own indented line.
			if (!venues.isEmpty() && com.obnolor.cablecars.compat.medici.Fares.tickets()) {
				tooltip.add(Component.literal("    ").append(Component.translatable("cablecars.goggles.tickets",
						venues.size() == 1 ? venues.getFirst() : "").withStyle(ChatFormatting.GOLD)));
				if (venues.size() > 1) {
					for (String venue : venues) {
						tooltip.add(Component.literal("      " + venue).withStyle(ChatFormatting.GOLD));
					}
				}
			}
			if (takings > 0) {
				tooltip.add(Component.literal("    ").append(Component.translatable("cablecars.goggles.till",
						com.obnolor.cablecars.compat.medici.Fares.format(takings))
						.withStyle(ChatFormatting.DARK_GRAY)));
			}
		}
		return true;
	}

	// --- Synced state --------------------------------------------------------

	@Override
	protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		// Loop and primary are saved in both disk and client data; gondolas and economy go only
		// into client packets.
		super.write(tag, registries, clientPacket);

		if (loop != null) {
			tag.put("Loop", loop.write());
			tag.putBoolean("Primary", primary);

			if (clientPacket) {
				tag.putInt("Gondolas", gondolaCount);

				// getLine returns null on the client, so only the server writes the economy keys.
				CableLineManager.Line line = getLine();
				if (line != null) {
					tag.putString("Owner", line.ownerName());
					tag.putLong("Fare", line.fare());
					tag.putLong("Takings", com.obnolor.cablecars.compat.medici.Fares.value(line.till()));
					net.minecraft.nbt.ListTag names = new net.minecraft.nbt.ListTag();
					line.venues().values().forEach(name -> names.add(net.minecraft.nbt.StringTag.valueOf(name)));
					tag.put("Venues", names);
					// Dwell is sent in whole seconds by integer division: 100 ticks give 5 and 30
					// ticks give 1.
					tag.putInt("Dwell", line.dwellTicks() / 20);
				}
			}
		}
	}

	@Override
	protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		super.read(tag, registries, clientPacket);

		loop = tag.contains("Loop") ? CableLoop.read(tag.getCompound("Loop")) : null;
		// Primary is forced false whenever no loop was stored.
		primary = loop != null && tag.getBoolean("Primary");

		if (clientPacket) {
			// Missing keys read as 0 or an empty string, so an unlinked wheel's packet resets the
			// readout fields.
			gondolaCount = tag.getInt("Gondolas");
			ownerName = tag.getString("Owner");
			fare = tag.getLong("Fare");
			takings = tag.getLong("Takings");
			venues = tag.getList("Venues", net.minecraft.nbt.Tag.TAG_STRING).stream().map(net.minecraft.nbt.Tag::getAsString).toList();
			dwell = tag.getInt("Dwell");
		}
	}
}
