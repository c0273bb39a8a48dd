// Stand-in host: a plain replacement for the game's class, with only what the mod and its example call.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Listeners in the order registered; the invoker calls them as the event defines. */
public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final Function<List<T>, T> invokerFactory;

    public Event(Function<List<T>, T> invokerFactory) {
        this.invokerFactory = invokerFactory;
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    /**
     * Each call builds a new invoker over a snapshot, whereas Fabric's invoker also sees listeners
     * registered later.
     */
    public T invoker() {
        return invokerFactory.apply(List.copyOf(listeners));
    }
}
