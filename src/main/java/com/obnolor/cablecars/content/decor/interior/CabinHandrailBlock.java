package com.obnolor.cablecars.content.decor.interior;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Transit decor: a handrail held out from the wall by a bracket at each end.
 */
public class CabinHandrailBlock extends WallMountedDecorBlock {

    /**
     * Used by codec(); built from the properties-only constructor.
     */
    public static final MapCodec<CabinHandrailBlock> CODEC = simpleCodec(CabinHandrailBlock::new);

    public CabinHandrailBlock(BlockBehaviour.Properties properties) {
        // Shape for one facing only; the wall is at the z=16 side, where the brackets meet it and
        // the rail stands 2 pixels out.
        super(properties, Shapes.or(
            box(0, 12, 12, 16, 14, 14), // the rail
            box(1, 11, 14, 5, 15, 16), // wall bracket, one end
            box(11, 11, 14, 15, 15, 16))); // wall bracket, other end
    }

    /**
     * Narrowed to HorizontalDirectionalBlock because the superclass's codec() is declared with
     * that type.
     */
    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }
}
