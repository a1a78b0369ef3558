/*
 * Lists the three wheel sizes by half width, from which the rope radius and the square footprint
 * follow. Each size serialises through CODEC by its lowercase name.
 */
package com.obnolor.cablecars.content.wheel;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

public enum WheelSize implements StringRepresentable {
	SMALL("small", 1),
	LARGE("large", 2),
	HUGE("huge", 3);

	public static final Codec<WheelSize> CODEC = StringRepresentable.fromEnum(WheelSize::values);

	private final String name;

	/** Blocks from the wheel's centre to its edge. */
	public final int halfWidth;

	WheelSize(final String name, final int halfWidth) {
		this.name = name;
		this.halfWidth = halfWidth;
	}

	/**
	 * The radius at which the rope runs around the wheel.
	 */
	public double ropeRadius() {
		// The rope radius is half a block past the half width: SMALL 1.5, LARGE 2.5, HUGE 3.5.
		return halfWidth + 0.5D;
	}

	public int footprint() {
		// Width in blocks, centre included: SMALL 3, LARGE 5, HUGE 7.
		return 2 * halfWidth + 1;
	}

	@Override
	public String getSerializedName() {
		return name;
	}
}
