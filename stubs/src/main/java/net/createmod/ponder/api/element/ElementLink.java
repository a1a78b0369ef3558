// Stand-in for Ponder: a handle to an element a scene made, used by later instructions on it.
package net.createmod.ponder.api.element;

import java.util.UUID;

public class ElementLink<T> {
    private final UUID id = UUID.randomUUID();
    private final T element;

    public ElementLink(T element) {
        this.element = element;
    }

    public UUID getId() {
        return id;
    }

    /** The element this link names. */
    public T get() {
        return element;
    }
}
