/*
 * Keeps every cable line of one dimension as level SavedData, keyed by the position of the loop's
 * primary wheel, together with per-owner coin earnings waiting to be claimed. Mutators call
 * setDirty so the world save writes the data, and most of them only do so when a value actually
 * changed. Gondolas report their arc positions through updateGondola and removeGondola, which also
 * tell the line's loaded primary wheel when the gondola count changes. Coins are merged into
 * existing stacks both in a line's till and in the unclaimed store. save and load map each field
 * to NBT, leaving out zero or empty values and falling back to defaults when they are missing.
 */
package com.obnolor.cablecars.content.line;

import com.obnolor.cablecars.CCConfig;
import com.obnolor.cablecars.content.wheel.CableWheelBlockEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * All cable lines of one dimension, keyed by their primary wheel, together with the gondolas
 * riding each line, its fare settings and till, and earnings kept for line owners.
 */
public class CableLineManager extends SavedData {
	private static final String NAME = "cablecars_lines";

	/**
	 * Creating a line at a wheelA that is already taken replaces the old line, along with its till
	 * and gondolas.
	 */
	private final Map<BlockPos, Line> lines = new HashMap<>(); // keyed by wheelA
	/** Earnings kept for line owners, by owner UUID, until they claim them. */
	private final Map<UUID, List<ItemStack>> unclaimed = new HashMap<>();

	/**
	 * Loads the data through load when the level already stored it under NAME, and otherwise
	 * starts an empty manager.
	 */
	public static CableLineManager get(ServerLevel level) {
		return level.getDataStorage().computeIfAbsent(
				new Factory<>(CableLineManager::new, CableLineManager::load, null), NAME);
	}

	@Nullable
	public Line getLine(BlockPos primaryWheel) {
		return lines.get(primaryWheel);
	}

	public Collection<Line> lines() {
		// Returns a live view of the map values, so lines created or removed later show up in it.
		return lines.values();
	}

	public Line createLine(CableLoop loop, int ropeItems, @Nullable Player owner) {
		Line line = new Line(UUID.randomUUID(), loop);
		line.ropeItems = ropeItems;
		if (owner != null) {
			line.owner = owner.getUUID();
			line.ownerName = owner.getGameProfile().getName();
		}
		lines.put(loop.wheelA(), line);
		setDirty();
		return line;
	}

	public void removeLine(BlockPos primaryWheel) {
		if (lines.remove(primaryWheel) != null) {
			setDirty();
		}
	}

	public void setSpeed(Line line, double speed) {
		// The check is exact on doubles, so any change at all in speed marks the data dirty.
		if (line.speed == speed) return;
		line.speed = speed;
		setDirty();
	}

	/**
	 * Line whose rope runs above {@code attachPoint} with the smallest hang, among those the
	 * point projects onto within {@code maxOffset}. {@code maxHang} bounds the vertical distance.
	 */
	@Nullable
	public Attachment findAttachment(Vec3 attachPoint, double maxOffset, double maxHang) {
		Attachment best = null;
		for (Line line : lines.values()) {
			// Lines onto which the point does not project within maxOffset are skipped.
			CableLoop.Projection projection = line.loop.project(attachPoint, maxOffset);
			if (projection == null) {
				continue;
			}
			Vec3 ropePoint = line.loop.pointAt(projection.t());
			double hang = ropePoint.y - attachPoint.y;
			// Ropes less than half a block above the attach point don't count.
			if (hang < 0.5 || hang > maxHang) {
				continue;
			}
			if (best == null || hang < best.hang) {
				best = new Attachment(line, projection.t(), ropePoint, hang);
			}
		}
		return best;
	}

	public void setFare(Line line, long fare) {
		if (line.fare == fare) return;
		// Negative fares are stored as 0; the equality check runs before clamping, so setFare(-5)
		// on a free line still marks the data dirty.
		line.fare = Math.max(0, fare);
		setDirty();
	}

	/** Toggles a venue; returns whether it is now listed. */
	public boolean toggleVenue(Line line, UUID venue, String name) {
		// Map.remove returns null only when the venue wasn't listed, in which case it is added
		// under the given name; the data is marked dirty either way.
		boolean linked = line.venues.remove(venue) == null;
		if (linked) line.venues.put(venue, name);
		setDirty();
		return linked;
	}

	public void setDwell(Line line, int seconds) {
		if (line.dwell == seconds) return;
		line.dwell = Math.max(0, seconds);
		setDirty();
	}

	public void addToTill(Line line, List<ItemStack> coins) {
		for (ItemStack coin : coins) merge(line.till, coin);
		setDirty();
	}

	private static void merge(List<ItemStack> stacks, ItemStack coin) {
		// The coin is copied so the caller's stack is left untouched. For example, a held stack of
		// 60 with a maximum of 64 and a coin of 10 moves 4 into the held stack, and the remaining
		// 6 become a new stack.
		ItemStack rest = coin.copy();
		for (ItemStack held : stacks) {
			if (rest.isEmpty()) break;
			if (ItemStack.isSameItemSameComponents(held, rest)) {
				// Only stacks of the same item with the same components are topped up, and each
				// only up to its own maximum stack size.
				int moved = Math.min(rest.getCount(), held.getMaxStackSize() - held.getCount());
				held.grow(moved);
				rest.shrink(moved);
			}
		}
		if (!rest.isEmpty()) {
			stacks.add(rest);
		}
	}

	public List<ItemStack> takeTill(Line line) {
		// The stack objects themselves are handed over and the till is emptied; the data is marked
		// dirty only if there was something in it.
		List<ItemStack> coins = new ArrayList<>(line.till);
		line.till.clear();
		if (!coins.isEmpty()) setDirty();
		return coins;
	}

	/** Keeps coins for an owner to claim later. */
	public void keepForOwner(UUID owner, List<ItemStack> coins) {
		if (coins.isEmpty()) return;
		List<ItemStack> kept = unclaimed.computeIfAbsent(owner, k -> new ArrayList<>());
		for (ItemStack coin : coins) merge(kept, coin);
		setDirty();
	}

	public List<ItemStack> takeUnclaimed(UUID owner) {
		List<ItemStack> coins = unclaimed.remove(owner);
		// An owner with nothing kept gets an immutable empty list; otherwise the stored list
		// itself is removed and returned.
		if (coins == null) return List.of();
		setDirty();
		return coins;
	}

	public void updateGondola(Line line, UUID gondola, double t) {
		// The first report for a gondola marks the data dirty and notifies the wheel of a count
		// change. Later reports only mark it dirty when the position moved more than 0.001, so
		// small movements don't force a save.
		Double previous = line.gondolas.put(gondola, t);
		if (previous == null) {
			setDirty();
			line.onGondolaCountChanged();
		} else if (Math.abs(previous - t) > 0.001) {
			setDirty();
		}
	}

	public void removeGondola(Line line, UUID gondola) {
		if (line.gondolas.remove(gondola) != null) {
			setDirty();
			line.onGondolaCountChanged();
		}
	}

	// --- persistence --------------------------------------------------------

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		ListTag list = new ListTag();
		for (Line line : lines.values()) {
			CompoundTag lineTag = new CompoundTag();
			lineTag.putUUID("Id", line.id);
			lineTag.put("Loop", line.loop.write());
			lineTag.putDouble("Speed", line.speed);
			lineTag.putInt("RopeItems", line.ropeItems);
			if (line.owner != null) {
				lineTag.putUUID("Owner", line.owner);
				lineTag.putString("OwnerName", line.ownerName);
			}
			// Fare and dwell are written only when positive; on load, getLong and getInt return 0
			// when the key is missing, which restores the same value.
			if (line.fare > 0) lineTag.putLong("Fare", line.fare);
			if (line.dwell > 0) lineTag.putInt("Dwell", line.dwell);
			if (!line.venues.isEmpty()) {
				ListTag venues = new ListTag();
				line.venues.forEach((id, name) -> {
					CompoundTag venue = new CompoundTag();
					venue.putUUID("Id", id);
					venue.putString("Name", name);
					venues.add(venue);
				});
				lineTag.put("Venues", venues);
			}
			if (!line.till.isEmpty()) {
				ListTag till = new ListTag();
				for (ItemStack coin : line.till) till.add(coin.save(registries));
				lineTag.put("Till", till);
			}
			ListTag gondolas = new ListTag();
			line.gondolas.forEach((id, t) -> {
				CompoundTag g = new CompoundTag();
				g.putUUID("Id", id);
				g.putDouble("T", t);
				gondolas.add(g);
			});
			lineTag.put("Gondolas", gondolas);
			list.add(lineTag);
		}
		tag.put("Lines", list);

		if (!unclaimed.isEmpty()) {
			ListTag kept = new ListTag();
			unclaimed.forEach((owner, coins) -> {
				CompoundTag entry = new CompoundTag();
				entry.putUUID("Owner", owner);
				ListTag stacks = new ListTag();
				for (ItemStack coin : coins) stacks.add(coin.save(registries));
				entry.put("Coins", stacks);
				kept.add(entry);
			});
			tag.put("Unclaimed", kept);
		}
		return tag;
	}

	private static CableLineManager load(CompoundTag tag, HolderLookup.Provider registries) {
		CableLineManager manager = new CableLineManager();
		for (Tag t : tag.getList("Lines", Tag.TAG_COMPOUND)) {
			CompoundTag lineTag = (CompoundTag) t;
			CableLoop loop = CableLoop.read(lineTag.getCompound("Loop"));
			// A line whose loop can't be read is dropped completely, together with its till and
			// gondolas.
			if (loop == null) continue;
			Line line = new Line(lineTag.getUUID("Id"), loop);
			line.speed = lineTag.getDouble("Speed");
			line.ropeItems = lineTag.getInt("RopeItems");
			if (lineTag.hasUUID("Owner")) {
				line.owner = lineTag.getUUID("Owner");
				line.ownerName = lineTag.getString("OwnerName");
			}
			line.fare = lineTag.getLong("Fare");
			line.dwell = lineTag.getInt("Dwell");
			for (Tag v : lineTag.getList("Venues", Tag.TAG_COMPOUND)) {
				CompoundTag venue = (CompoundTag) v;
				line.venues.put(venue.getUUID("Id"), venue.getString("Name"));
			}
			for (Tag coin : lineTag.getList("Till", Tag.TAG_COMPOUND)) {
				ItemStack.parse(registries, coin).ifPresent(line.till::add);
			}
			for (Tag g : lineTag.getList("Gondolas", Tag.TAG_COMPOUND)) {
				CompoundTag gTag = (CompoundTag) g;
				line.gondolas.put(gTag.getUUID("Id"), gTag.getDouble("T"));
			}
			manager.lines.put(loop.wheelA(), line);
		}
		// Stacks that fail to parse are skipped.
		for (Tag t : tag.getList("Unclaimed", Tag.TAG_COMPOUND)) {
			CompoundTag entry = (CompoundTag) t;
			List<ItemStack> coins = new ArrayList<>();
			for (Tag coin : entry.getList("Coins", Tag.TAG_COMPOUND)) {
				ItemStack.parse(registries, coin).ifPresent(coins::add);
			}
			// Owners whose coin stacks all fail to parse are not restored at all.
			if (!coins.isEmpty()) {
				manager.unclaimed.put(entry.getUUID("Owner"), coins);
			}
		}
		return manager;
	}

	// --- types --------------------------------------------------------------

	public record Attachment(Line line, double t, Vec3 ropePoint, double hang) {
	}

	public static final class Line {
		private final UUID id;
		private final CableLoop loop;
		/** gondola entity uuid to arc position */
		private final Map<UUID, Double> gondolas = new LinkedHashMap<>();
		private double speed;
		private int ropeItems;
		@Nullable
		private UUID owner;
		private String ownerName = "";
		private long fare;
		private int dwell;
		private final Map<UUID, String> venues = new LinkedHashMap<>();
		private final List<ItemStack> till = new ArrayList<>();
		@Nullable
		private CableWheelBlockEntity loadedPrimary; // reference for count change callbacks

		private Line(UUID id, CableLoop loop) {
			this.id = id;
			this.loop = loop;
		}

		public UUID id() {
			return id;
		}

		public CableLoop loop() {
			return loop;
		}

		public double speed() {
			return speed;
		}

		public int gondolaCount() {
			return gondolas.size();
		}

		public int ropeItems() {
			return ropeItems;
		}

		public Map<UUID, Double> gondolas() {
			// This returns the backing map itself; changes should go through updateGondola and
			// removeGondola so that dirty marking and the count callback happen.
			return gondolas;
		}

		@Nullable
		public UUID owner() {
			return owner;
		}

		public String ownerName() {
			return ownerName;
		}

		public long fare() {
			return fare;
		}

		public int dwell() {
			return dwell;
		}

		public int dwellTicks() {
			// When the config isn't loaded yet its default is used; for example, a dwell of 30
			// seconds with a maximum of 10 gives 10 × 20 = 200 ticks.
			int max = CCConfig.SPEC.isLoaded() ? CCConfig.MAX_STATION_DWELL.get() : CCConfig.MAX_STATION_DWELL.getDefault();
			return Math.min(dwell, max) * 20;
		}

		public Map<UUID, String> venues() {
			return Collections.unmodifiableMap(venues);
		}

		public List<ItemStack> till() {
			return Collections.unmodifiableList(till);
		}

		/**
		 * Arc distance from {@code t} to the nearest other gondola in travel direction,
		 * excluding the gondola identified by {@code self}. Returns {@link Double#MAX_VALUE}
		 * if there is no other gondola.
		 */
		public double gapAhead(UUID self, double t, boolean forward) {
			double gap = Double.MAX_VALUE;
			for (Map.Entry<UUID, Double> entry : gondolas.entrySet()) {
				if (entry.getKey().equals(self)) continue;
				// Going backward swaps the arguments, measuring from the other gondola to t.
				double d = forward ? loop.forwardDistance(t, entry.getValue()) : loop.forwardDistance(entry.getValue(), t);
				if (d == 0) {
					// Two gondolas at the same arc position: order by uuid so only one of
					// them sees the other directly ahead.
					if (entry.getKey().compareTo(self) > 0) d = loop.length();
				}
				gap = Math.min(gap, d);
			}
			return gap;
		}

		public void setLoadedPrimary(@Nullable CableWheelBlockEntity be) {
			this.loadedPrimary = be;
		}

		private void onGondolaCountChanged() {
			// Removed wheel block entities are skipped, so a stale reference does nothing.
			if (loadedPrimary != null && !loadedPrimary.isRemoved()) {
				loadedPrimary.onGondolaCountChanged();
			}
		}
	}
}
