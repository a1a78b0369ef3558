// Stand-in for NeoForge: a lifecycle event whose queued work runs on the loading thread.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;

public abstract class ParallelDispatchEvent extends Event {
    private final List<Runnable> queue = new ArrayList<>();

    /** Queues the work; the loader runs it once every mod has seen the event. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        queue.add(() -> {
            work.run();
            done.complete(null);
        });
        return done;
    }

    /** Runs the queued work in order; a failure is thrown (the game stops loading on it). */
    public void runEnqueuedWork() {
        for (Runnable work : queue) work.run();
        queue.clear();
    }
}
