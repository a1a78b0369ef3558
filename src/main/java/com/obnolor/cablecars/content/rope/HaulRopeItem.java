/*
 * Builds a cable line from a selection stored on the held stack in the ROPE_PATH data component.
 * useOn sorts the click into a post or a wheel. The client answers SUCCESS without changing
 * anything, and the server goes on to usePost or useWheel. usePost appends posts after span
 * checks. useWheel starts, clears or completes the selection: it joins start wheel, posts and end
 * wheel into nodes, checks spans and wheel sizes, builds a CableLoop, charges rope items and calls
 * CableWheelBlockEntity.link. Rope is counted and taken from main inventory and offhand only, and
 * creative players pay nothing.
 */
package com.obnolor.cablecars.content.rope;

import com.obnolor.cablecars.CCConfig;
import com.obnolor.cablecars.content.CCAdvancements;
import com.obnolor.cablecars.content.line.CableLoop;
import com.obnolor.cablecars.content.post.CablePostBlock;
import com.obnolor.cablecars.content.post.CablePostBlockEntity;
import com.obnolor.cablecars.content.wheel.CableWheelBlock;
import com.obnolor.cablecars.content.wheel.CableWheelBlockEntity;
import com.obnolor.cablecars.registry.CCBlocks;
import com.obnolor.cablecars.registry.CCRegistries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/// Right-click a wheel to start a selection, add cable posts in order, then
/// right-click a second wheel of the same size to link them. Clicking the
/// starting wheel again, or sneak-right-clicking in the air, discards the
/// selection.
public class HaulRopeItem extends Item {

    public HaulRopeItem(final Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(final UseOnContext context) {
        final Level level = context.getLevel();
        final BlockPos clicked = context.getClickedPos();

        // Posts are tested first; findCenter is skipped for them and otherwise maps the clicked
        // block to a wheel center or null.
        final boolean onPost = level.getBlockState(clicked).getBlock() instanceof CablePostBlock;
        final BlockPos wheel = onPost ? null : CableWheelBlock.findCenter(level, clicked);

        if (!onPost && wheel == null) {
            return InteractionResult.PASS;
        }
        // The client reports success so the hand swings, while all state changes happen on the
        // server.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        return onPost ? this.usePost(context, clicked) : this.useWheel(context, wheel);
    }

    private InteractionResult usePost(final UseOnContext context, final BlockPos post) {
        final Level level = context.getLevel();
        final Player player = context.getPlayer();
        final ItemStack stack = context.getItemInHand();
        final RopePath path = stack.get(CCRegistries.ROPE_PATH.get());

        // A selection started in another dimension is treated as no selection.
        if (path == null || !path.start().dimension().equals(level.dimension())) {
            message(player, Component.translatable("cablecars.rope.start_at_wheel"), true);
            return InteractionResult.FAIL;
        }
        if (level.getBlockEntity(post) instanceof CablePostBlockEntity postEntity && postEntity.isLinked()) {
            message(player, Component.translatable("cablecars.rope.post_in_use"), true);
            return InteractionResult.FAIL;
        }
        if (path.posts().contains(post)) {
            message(player, Component.translatable("cablecars.rope.post_already_added"), true);
            return InteractionResult.FAIL;
        }

        // The span is measured from the last added post, or from the start wheel when none was
        // added yet.
        final BlockPos previous = path.posts().isEmpty() ? path.start().pos() : path.posts().get(path.posts().size() - 1);
        // Horizontal distance ignores height and is rounded. For example, (0,64,0) to (3,90,4)
        // gives 5, and 32.4 rounds to 32, which passes a maximum of 32.
        final int span = (int) Math.round(horizontalDistance(previous, post));
        if (span > CCConfig.MAX_SPAN.get()) {
            message(player, Component.translatable("cablecars.rope.too_far", span, CCConfig.MAX_SPAN.get()), true);
            return InteractionResult.FAIL;
        }

        // withPost returns a new record, so the component is replaced rather than changed in
        // place.
        stack.set(CCRegistries.ROPE_PATH.get(), path.withPost(post));
        level.playSound(null, post, SoundEvents.CHAIN_PLACE, SoundSource.BLOCKS, 1, 1.2f);
        // path is still the record before the append, hence the +1 for the new count.
        message(player, Component.translatable("cablecars.rope.post_added", path.posts().size() + 1), false);
        return InteractionResult.SUCCESS;
    }

    private InteractionResult useWheel(final UseOnContext context, final BlockPos wheel) {
        final Level level = context.getLevel();
        final Player player = context.getPlayer();
        final ItemStack stack = context.getItemInHand();

        if (!(level.getBlockEntity(wheel) instanceof CableWheelBlockEntity wheelEntity)) {
            return InteractionResult.PASS;
        }
        // The clicked wheel is checked first, so a linked wheel can neither start nor end a
        // selection.
        if (wheelEntity.isLinked()) {
            message(player, Component.translatable("cablecars.rope.already_linked"), true);
            return InteractionResult.FAIL;
        }

        final RopePath path = stack.get(CCRegistries.ROPE_PATH.get());

        // Start the selection (or restart it in a new dimension).
        if (path == null || !path.start().dimension().equals(level.dimension())) {
            // Starts with no posts; any posts collected in another dimension are dropped.
            stack.set(CCRegistries.ROPE_PATH.get(), new RopePath(GlobalPos.of(level.dimension(), wheel), List.of()));
            message(player, Component.translatable("cablecars.rope.first_selected"), false);
            level.playSound(null, wheel, SoundEvents.CHAIN_PLACE, SoundSource.BLOCKS, 1, 1);
            return InteractionResult.SUCCESS;
        }
        // Clicking the starting wheel again drops the selection.
        if (path.start().pos().equals(wheel)) {
            stack.remove(CCRegistries.ROPE_PATH.get());
            message(player, Component.translatable("cablecars.rope.selection_cleared"), false);
            return InteractionResult.SUCCESS;
        }
        // The starting wheel vanished or got linked elsewhere.
        if (!(level.getBlockEntity(path.start().pos()) instanceof CableWheelBlockEntity start) || start.isLinked()) {
            stack.remove(CCRegistries.ROPE_PATH.get());
            message(player, Component.translatable("cablecars.rope.first_missing"), true);
            return InteractionResult.FAIL;
        }
        // The loop below takes one rope radius from the end wheel's size, so both wheels must
        // match.
        if (start.getSize() != wheelEntity.getSize()) {
            message(player, Component.translatable("cablecars.rope.size_mismatch"), true);
            return InteractionResult.FAIL;
        }

        // Nodes run start, posts in click order, end wheel. With two posts that makes four nodes
        // and three legs, and the final leg to the end wheel has not been checked before.
        final List<BlockPos> nodes = new ArrayList<>();
        nodes.add(path.start().pos());
        nodes.addAll(path.posts());
        nodes.add(wheel);
        for (int i = 1; i < nodes.size(); i++) {
            final int span = (int) Math.round(horizontalDistance(nodes.get(i - 1), nodes.get(i)));
            if (span > CCConfig.MAX_SPAN.get()) {
                message(player, Component.translatable("cablecars.rope.too_far", span, CCConfig.MAX_SPAN.get()), true);
                return InteractionResult.FAIL;
            }
        }
        // The minimum applies only to a direct wheel-to-wheel line and compares the unrounded
        // distance.
        if (nodes.size() == 2 && horizontalDistance(nodes.get(0), nodes.get(1)) < CCConfig.MIN_SPAN.get()) {
            message(player, Component.translatable("cablecars.rope.too_close", CCConfig.MIN_SPAN.get()), true);
            return InteractionResult.FAIL;
        }

        // Mid stations are the added posts whose block is currently a MID_STATION. A null loop
        // comes with a problem whose translation key explains the failure.
        final CableLoop.Result result = CableLoop.build(nodes, wheelEntity.getSize().ropeRadius(),
            path.posts().stream().filter(p -> level.getBlockState(p).is(CCBlocks.MID_STATION.get())).toList());
        if (result.loop() == null) {
            message(player, Component.translatable(result.problem().translationKey), true);
            return InteractionResult.FAIL;
        }
        final CableLoop loop = result.loop();

        final int needed = ropeItemsFor(loop);
        // With no player, the action is charged and counted from the held stack alone, matching
        // consumeRope.
        final boolean creative = player != null && player.getAbilities().instabuild;
        if (!creative) {
            final int count = player == null ? stack.getCount() : countRope(player);
            if (count < needed) {
                message(player, Component.translatable("cablecars.rope.not_enough", needed, count), true);
                return InteractionResult.FAIL;
            }
        }
        // link receives the rope cost, zero in creative. Its failure is reported with the same
        // message as a missing start wheel.
        if (!CableWheelBlockEntity.link((ServerLevel) level, loop, creative ? 0 : needed, player)) {
            message(player, Component.translatable("cablecars.rope.first_missing"), true);
            return InteractionResult.FAIL;
        }

        // The selection is cleared before consumption, which may shrink the held stack to empty.
        stack.remove(CCRegistries.ROPE_PATH.get());
        if (!creative) {
            consumeRope(player, stack, needed);
        }
        level.playSound(null, wheel, SoundEvents.CHAIN_PLACE, SoundSource.BLOCKS, 1, 0.8f);
        CCAdvancements.lineStrung(player, loop);
        message(player, Component.translatable("cablecars.rope.linked", Math.round(loop.length()), needed), false);
        return InteractionResult.SUCCESS;
    }

    /// Sneak right-click in the air discards a selection in progress.
    @Override
    public InteractionResultHolder<ItemStack> use(final Level level, final Player player, final InteractionHand hand) {
        final ItemStack stack = player.getItemInHand(hand);
        // Acts only while sneaking with a selection; otherwise the use passes on.
        if (player.isShiftKeyDown() && stack.has(CCRegistries.ROPE_PATH.get())) {
            if (!level.isClientSide) {
                stack.remove(CCRegistries.ROPE_PATH.get());
                message(player, Component.translatable("cablecars.rope.selection_cleared"), false);
            }
            // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        return InteractionResultHolder.pass(stack);
    }

    @Override
    public boolean isFoil(final ItemStack stack) {
        // The glint shows that a selection is in progress.
        return stack.has(CCRegistries.ROPE_PATH.get()) || super.isFoil(stack);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void appendHoverText(
        final ItemStack stack,
        final TooltipContext context,
        final List<Component> tooltip,
        final TooltipFlag flag
    ) {
        final RopePath path = stack.get(CCRegistries.ROPE_PATH.get());
        if (path == null) {
            tooltip.add(Component.translatable("cablecars.rope.tooltip.usage").withStyle(ChatFormatting.GRAY));
            return;
        }
        final BlockPos start = path.start().pos();
        tooltip.add(Component.translatable("cablecars.rope.tooltip.selected", start.getX(), start.getY(), start.getZ())
            .withStyle(ChatFormatting.GOLD));
        if (!path.posts().isEmpty()) {
            tooltip.add(Component.translatable("cablecars.rope.tooltip.posts", path.posts().size()).withStyle(ChatFormatting.GOLD));
        }
    }

    /// Number of rope items consumed for a loop: one per configured length of
    /// rope, never zero.
    public static int ropeItemsFor(final CableLoop loop) {
        // Example: a length of 37.5 with 16 per item gives ceil(2.34) = 3. A length of 0 still
        // costs 1.
        return Math.max(1, (int) Math.ceil(loop.length() / CCConfig.ROPE_PER_ITEM.get()));
    }

    private static double horizontalDistance(final BlockPos a, final BlockPos b) {
        final double dx = a.getX() - b.getX();
        final double dz = a.getZ() - b.getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    private static int countRope(final Player player) {
        int total = 0;
        // The held stack lies in one of these sections, so it is counted here too; armor slots are
        // not.
        for (final var section : List.of(player.getInventory().items, player.getInventory().offhand)) {
            for (final ItemStack stack : section) {
                if (stack.getItem() instanceof HaulRopeItem) {
                    total += stack.getCount();
                }
            }
        }
        return total;
    }

    private static void consumeRope(final Player player, final ItemStack held, int needed) {
        // The held stack pays first. For example, needing 10 with 4 held empties the held stack
        // and leaves 6 to take from other stacks.
        final int fromHeld = Math.min(needed, held.getCount());
        held.shrink(fromHeld);
        needed -= fromHeld;
        // Without a player only the held stack is charged.
        if (player == null) return;
        for (final var section : List.of(player.getInventory().items, player.getInventory().offhand)) {
            for (final ItemStack stack : section) {
                if (needed <= 0) return;
                // The identity check skips the held stack, which was already charged above.
                if (stack != held && stack.getItem() instanceof HaulRopeItem) {
                    final int take = Math.min(needed, stack.getCount());
                    stack.shrink(take);
                    needed -= take;
                }
            }
        }
    }

    private static void message(final Player player, final Component text, final boolean error) {
        if (player != null) {
            // The message shows above the hotbar. Errors are copied before styling, so the passed
            // component keeps its style.
            player.displayClientMessage(error ? text.copy().withStyle(ChatFormatting.RED) : text, true);
        }
    }
}
