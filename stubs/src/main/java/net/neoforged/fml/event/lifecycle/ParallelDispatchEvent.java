// Stand-in for NeoForge: a mod-bus lifecycle event that may enqueue work; the work runs at once here.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;

public abstract class ParallelDispatchEvent extends Event {
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // NeoForge queues this work to run after the event; this stub runs it at once, before
        // returning.
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
