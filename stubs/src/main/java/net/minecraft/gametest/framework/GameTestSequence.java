// Stand-in for Minecraft: a chain of game-test steps run one after another over the ticks.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Each tick the steps run in order until one throws a {@link GameTestAssertException}: that step is tried
 * again next tick. thenExecuteAfter(n) waits n ticks after the previous step; thenExecuteFor(n) repeats its
 * step every tick for n ticks; a failure inside thenExecute... fails the test at once.
 */
public class GameTestSequence {
    private final GameTestHelper parent;
    private final List<Runnable> steps = new ArrayList<>();
    private long lastTick;

    GameTestSequence(GameTestHelper parent) {
        this.parent = parent;
        this.lastTick = parent.getTick();
    }

    public GameTestSequence thenWaitUntil(Runnable condition) {
        steps.add(condition);
        return this;
    }

    public GameTestSequence thenExecute(Runnable task) {
        steps.add(() -> executeWithoutFail(task));
        return this;
    }

    public GameTestSequence thenExecuteAfter(int ticks, Runnable task) {
        steps.add(() -> {
            if (parent.getTick() < lastTick + ticks) throw new GameTestAssertException("still waiting " + ticks + " ticks");
            executeWithoutFail(task);
        });
        return this;
    }

    public GameTestSequence thenExecuteFor(int ticks, Runnable task) {
        steps.add(() -> {
            if (parent.getTick() < lastTick + ticks) {
                executeWithoutFail(task);
                throw new GameTestAssertException("still repeating for " + ticks + " ticks");
            }
        });
        return this;
    }

    public void thenSucceed() {
        steps.add(parent::succeed);
    }

    /** Runs what it can this tick; a step still waiting is tried again next tick. */
    void tickAndContinue(long tick) {
        try {
            tick(tick);
        } catch (GameTestAssertException ignored) {
        }
    }

    /** Runs what it can this last tick; a step still waiting fails the test. */
    void tickAndFailIfNotComplete(long tick) {
        try {
            tick(tick);
        } catch (GameTestAssertException e) {
            parent.fail(e);
        }
    }

    private void executeWithoutFail(Runnable task) {
        try {
            task.run();
        } catch (GameTestAssertException e) {
            parent.fail(e);
        }
    }

    private void tick(long tick) {
        Iterator<Runnable> iterator = steps.iterator();
        while (iterator.hasNext() && !parent.isDone()) {
            iterator.next().run();
            iterator.remove();
            lastTick = tick;
        }
    }
}
