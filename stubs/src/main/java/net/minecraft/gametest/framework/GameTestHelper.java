// Stand-in for Minecraft: what a game test works with: its level, positions relative to its origin, checks, a mock player and timed steps.
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;

/**
 * One running game test. How a test server drives it:
 * <pre>
 *   GameTestHelper helper = new GameTestHelper(level, origin, size, timeoutTicks); // origin: the test's (0, 0, 0) in the level
 *   try { method.invoke(null, helper); }                                           // the test's own code runs at tick 0
 *   catch (InvocationTargetException e) { helper.fail(e.getCause()); }
 *   while (!helper.isDone()) { server.tickServer(() -> true); helper.tick(); }       // level tick first, then the test's steps
 *   Throwable error = helper.getError();                                           // null: passed; else why it failed (timeouts too)
 * </pre>
 * tick() counts ticks by the level's game time since construction; a test is done once it succeeds, fails or times out.
 */
public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private final Vec3i size;
    private final int timeoutTicks;
    private final long startTick;
    private final List<GameTestSequence> sequences = new ArrayList<>();
    private final List<Timed> timed = new ArrayList<>();
    private boolean done;
    private Throwable error;

    public GameTestHelper(ServerLevel level, BlockPos origin, Vec3i size, int timeoutTicks) {
        this.level = level;
        this.origin = origin.immutable();
        this.size = size;
        this.timeoutTicks = timeoutTicks;
        this.startTick = level.getGameTime();
    }

    // --- driving --------------------------------------------------------------------------------

    /** Runs the timed tasks and sequences due at this tick; past the timeout, fails the test unless it finished. */
    public void tick() {
        if (done) return;
        long tick = getTick();
        try {
            for (Timed task : List.copyOf(timed)) {
                if (task.tick <= tick && !done) {
                    timed.remove(task);
                    task.action.run();
                }
            }
            if (done) return;
            if (tick > timeoutTicks) {
                if (sequences.isEmpty()) {
                    fail(new GameTestAssertException("Didn't succeed or fail within " + timeoutTicks + " ticks"));
                } else {
                    List.copyOf(sequences).forEach(s -> s.tickAndFailIfNotComplete(tick));
                    if (!done) fail(new GameTestAssertException("No sequences finished"));
                }
            } else {
                for (GameTestSequence sequence : List.copyOf(sequences)) if (!done) sequence.tickAndContinue(tick);
            }
        } catch (Throwable t) {
            fail(t);
        }
    }

    public boolean isDone() {
        return done;
    }

    /** Why the test failed, or null when it passed (or is still running). */
    public Throwable getError() {
        return error;
    }

    public long getTick() {
        return level.getGameTime() - startTick;
    }

    public void fail(Throwable error) {
        if (done) return;
        this.error = error;
        this.done = true;
    }

    // --- outcome --------------------------------------------------------------------------------

    public void succeed() {
        done = true;
    }

    public void succeedWhen(Runnable criterion) {
        startSequence().thenWaitUntil(criterion).thenSucceed();
    }

    public void fail(String message) {
        throw new GameTestAssertException(message);
    }

    public GameTestSequence startSequence() {
        GameTestSequence sequence = new GameTestSequence(this);
        sequences.add(sequence);
        return sequence;
    }

    public void runAtTickTime(long tick, Runnable task) {
        timed.add(new Timed(tick, task));
    }

    public void runAfterDelay(long delay, Runnable task) {
        runAtTickTime(getTick() + delay, task);
    }

    /** Runs the task on every tick from now until the timeout. */
    public void onEachTick(Runnable task) {
        for (long tick = getTick(); tick < timeoutTicks; tick++) runAtTickTime(tick, task);
    }

    private record Timed(long tick, Runnable action) {
    }

    // --- the world --------------------------------------------------------------------------------

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos absolutePos(BlockPos pos) {
        return origin.offset(pos);
    }

    public Vec3 absoluteVec(Vec3 vec) {
        return vec.add(origin.getX(), origin.getY(), origin.getZ());
    }

    /** The test area in level coordinates. */
    public AABB getBounds() {
        return new AABB(origin.getX(), origin.getY(), origin.getZ(),
                origin.getX() + size.getX(), origin.getY() + size.getY(), origin.getZ() + size.getZ());
    }

    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(absolutePos(pos));
    }

    public void setBlock(BlockPos pos, Block block) {
        setBlock(pos, block.defaultBlockState());
    }

    public void setBlock(BlockPos pos, BlockState state) {
        level.setBlock(absolutePos(pos), state, Block.UPDATE_ALL);
    }

    public void destroyBlock(BlockPos pos) {
        level.destroyBlock(absolutePos(pos), false);
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T getBlockEntity(BlockPos pos) {
        BlockEntity blockEntity = level.getBlockEntity(absolutePos(pos));
        if (blockEntity == null) throw new GameTestAssertException("Missing block entity at " + describe(pos));
        return (T) blockEntity;
    }

    /** A player that is in no level's player list, in the given game mode. */
    public Player makeMockPlayer(GameType gameType) {
        return new Player(level, BlockPos.ZERO, 0.0F, new GameProfile(UUID.randomUUID(), "test-mock-player")) {
            @Override
            public boolean isSpectator() {
                return gameType == GameType.SPECTATOR;
            }

            @Override
            public boolean isCreative() {
                return gameType.isCreative();
            }
        };
    }

    public void useBlock(BlockPos pos, Player player) {
        BlockPos absolute = absolutePos(pos);
        useBlock(pos, player, new BlockHitResult(Vec3.atCenterOf(absolute), Direction.NORTH, absolute, true));
    }

    /**
     * Uses the main hand on the block as a click does: NeoForge's RightClickBlock first (a cancelled one ends
     * the click), then the block with the item, the block alone, then the item.
     */
    public void useBlock(BlockPos pos, Player player, BlockHitResult hit) {
        BlockState state = level.getBlockState(absolutePos(pos));
        InteractionHand hand = InteractionHand.MAIN_HAND;
        if (CommonHooks.onRightClickBlock(player, hand, absolutePos(pos), hit).isCanceled()) return;
        ItemInteractionResult result = state.useItemOn(player.getItemInHand(hand), level, player, hand, hit);
        if (result.consumesAction()) return;
        if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && state.useWithoutItem(level, player, hit).consumesAction()) return;
        player.getItemInHand(hand).useOn(new UseOnContext(player, hand, hit));
    }

    // --- checks ---------------------------------------------------------------------------------

    public void assertTrue(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    public void assertBlockPresent(Block block, BlockPos pos) {
        BlockState state = getBlockState(pos);
        if (!state.is(block)) throw new GameTestAssertException("Expected " + BuiltInRegistries.BLOCK.getKey(block) + ", got " + state + " at " + describe(pos));
    }

    public void assertBlockNotPresent(Block block, BlockPos pos) {
        if (getBlockState(pos).is(block)) throw new GameTestAssertException("Did not expect " + BuiltInRegistries.BLOCK.getKey(block) + " at " + describe(pos));
    }

    public void assertBlockState(BlockPos pos, Predicate<BlockState> predicate, Supplier<String> message) {
        BlockState state = getBlockState(pos);
        if (!predicate.test(state)) throw new GameTestAssertException(message.get() + ", got " + state + " at " + describe(pos));
    }

    public <T extends Comparable<T>> void assertBlockProperty(BlockPos pos, Property<T> property, T value) {
        assertBlockState(pos, state -> state.hasProperty(property) && state.getValue(property).equals(value),
                () -> "Expected property " + property.getName() + " to be " + value);
    }

    private String describe(BlockPos pos) {
        BlockPos absolute = absolutePos(pos);
        return pos.getX() + ", " + pos.getY() + ", " + pos.getZ() + " (absolute " + absolute.getX() + ", " + absolute.getY() + ", "
                + absolute.getZ() + ", tick " + getTick() + ")";
    }
}
