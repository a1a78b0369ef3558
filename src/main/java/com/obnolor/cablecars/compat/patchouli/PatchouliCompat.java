/*
 * Holds the Patchouli mod id and the guide book's id, and checks whether Patchouli can hand out a
 * stack for that book.
 */
package com.obnolor.cablecars.compat.patchouli;

import net.minecraft.resources.ResourceLocation;

import vazkii.patchouli.api.PatchouliAPI;

/**
 * Patchouli helpers.
 */
public final class PatchouliCompat {
    public static final String MOD_ID = "patchouli";
    public static final ResourceLocation BOOK = ResourceLocation.parse("cablecars:operators_manual");

    private PatchouliCompat() {
    }

    /** {@code true} when Patchouli hands out a non-empty stack for the book. */
    public static boolean bookLoaded() {
        return !PatchouliAPI.get().getBookStack(BOOK).isEmpty();
    }
}
