// Stand-in for Minecraft: where a block would be placed by a click (the clicked block if replaceable, else its neighbour) and which way the player looks.
package net.minecraft.world.item.context;

import java.util.Arrays;
import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean replaceClicked;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack stack, BlockHitResult hitResult) {
        this(player.level(), player, hand, stack, hitResult);
    }

    public BlockPlaceContext(UseOnContext context) {
        this(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
    }

    protected BlockPlaceContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack stack, BlockHitResult hitResult) {
        super(level, player, hand, stack, hitResult);
        this.relativePos = hitResult.getBlockPos().relative(hitResult.getDirection());
        this.replaceClicked = level.getBlockState(hitResult.getBlockPos()).canBeReplaced(this);
    }

    /** A context for placing at {@code pos} as if its face {@code direction} were clicked. */
    public static BlockPlaceContext at(BlockPlaceContext context, BlockPos pos, Direction direction) {
        Vec3 hit = Vec3.atCenterOf(pos).add(direction.getStepX() * 0.5, direction.getStepY() * 0.5, direction.getStepZ() * 0.5);
        return new BlockPlaceContext(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(),
                new BlockHitResult(hit, direction, pos, false));
    }

    @Override
    public BlockPos getClickedPos() {
        return replaceClicked ? super.getClickedPos() : relativePos;
    }

    public boolean canPlace() {
        return replaceClicked || getLevel().getBlockState(getClickedPos()).canBeReplaced(this);
    }

    public boolean replacingClickedOnBlock() {
        return replaceClicked;
    }

    public Direction getNearestLookingDirection() {
        return orderedByNearest(getPlayer())[0];
    }

    public Direction getNearestLookingVerticalDirection() {
        Player player = getPlayer();
        return player == null || player.getViewVector(1.0F).y < 0 ? Direction.DOWN : Direction.UP;
    }

    /** The looking directions, nearest first; unless the clicked block is replaced, the face opposite the click comes first. */
    public Direction[] getNearestLookingDirections() {
        Direction[] directions = orderedByNearest(getPlayer());
        if (replaceClicked)
            return directions;
        Direction first = getClickedFace().getOpposite();
        int i = Arrays.asList(directions).indexOf(first);
        if (i > 0) {
            System.arraycopy(directions, 0, directions, 1, i);
            directions[0] = first;
        }
        return directions;
    }

    /** The three directions the look vector leans to, by how much it leans, then their opposites in reverse. */
    private static Direction[] orderedByNearest(@Nullable Player player) {
        Vec3 look = player == null ? new Vec3(0, -1, 0) : player.getViewVector(1.0F);
        Direction[] near = {
                look.x > 0 ? Direction.EAST : Direction.WEST,
                look.y > 0 ? Direction.UP : Direction.DOWN,
                look.z > 0 ? Direction.SOUTH : Direction.NORTH};
        Arrays.sort(near, Comparator.comparingDouble(d -> -Math.abs(d.getStepX() * look.x + d.getStepY() * look.y + d.getStepZ() * look.z)));
        return new Direction[] {near[0], near[1], near[2], near[2].getOpposite(), near[1].getOpposite(), near[0].getOpposite()};
    }
}
