/*
 * A flat route map on a wall: it passes WallMountedDecorBlock a single box 14 pixels wide, 12 tall
 * and 1 deep at z 15..16, and codec() returns the CODEC built from its Properties constructor.
 */
package com.obnolor.cablecars.content.decor.interior;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Transit decor: a route map mounted flat on a cabin wall.
 */
public class CabinRouteMapBlock extends WallMountedDecorBlock {

    public static final MapCodec<CabinRouteMapBlock> CODEC = simpleCodec(CabinRouteMapBlock::new);

    public CabinRouteMapBlock(BlockBehaviour.Properties properties) {
        super(properties, box(1, 2, 15, 15, 14, 16));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }
}
