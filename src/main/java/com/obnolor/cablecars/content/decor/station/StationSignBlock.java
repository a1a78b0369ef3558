/*
 * A station name sign, a thin plate against the wall it was placed on.
 */
package com.obnolor.cablecars.content.decor.station;

import com.mojang.serialization.MapCodec;
import com.obnolor.cablecars.content.decor.interior.WallMountedDecorBlock;

import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A one-pixel sign plate. FACING is the clicked face, so the plate lies against the wall behind
 * it.
 */
public class StationSignBlock extends WallMountedDecorBlock {

    public static final MapCodec<StationSignBlock> CODEC = simpleCodec(StationSignBlock::new);

    public StationSignBlock(BlockBehaviour.Properties properties) {
        // Drawn facing NORTH, against the wall on the z=16 side.
        super(properties, box(0, 3, 15, 16, 13, 16));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }
}
