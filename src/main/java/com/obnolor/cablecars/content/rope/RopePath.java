/*
 * Holds a Haul Rope selection as an immutable value stored in the stack's ROPE_PATH component.
 * CODEC serializes the start and posts for saving, and STREAM_CODEC does the same for network
 * sync. Each added post yields a new record through withPost.
 */
package com.obnolor.cablecars.content.rope;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/// Haul Rope selection state: the wheel the selection started at and the
/// cable posts added since, in order.
public record RopePath(GlobalPos start, List<BlockPos> posts) {

    public static final Codec<RopePath> CODEC = RecordCodecBuilder.create(instance -> instance
        .group(
            GlobalPos.CODEC.fieldOf("start").forGetter(RopePath::start),
            BlockPos.CODEC.listOf().fieldOf("posts").forGetter(RopePath::posts)
        )
        .apply(instance, RopePath::new));

    public static final StreamCodec<ByteBuf, RopePath> STREAM_CODEC = StreamCodec.composite(
        GlobalPos.STREAM_CODEC,
        RopePath::start,
        BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list()),
        RopePath::posts,
        RopePath::new
    );

    public RopePath {
        // Stores an unmodifiable copy, so later changes to the caller's list cannot reach the
        // stack component; List.copyOf also rejects null positions.
        posts = List.copyOf(posts);
    }

    /**
     * Leaves this record unchanged; immutable() keeps a mutable position from being stored and
     * altered later.
     */
    public RopePath withPost(final BlockPos post) {
        final List<BlockPos> more = new ArrayList<>(this.posts);
        more.add(post.immutable());
        return new RopePath(this.start, more);
    }
}
