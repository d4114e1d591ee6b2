/*
 * Immutable holder whose fields are fixed in the package-private constructor, so it is built
 * through EventBuilder or a subclass.
 */
package transport.runtime;

/**
 * Names a destination (name, extras, priority) or describes one event (code, priority).
 */
public class Event {
    private final String name;
    private final String extras;
    private final Integer code;
    private final int priority;

    Event(String name, String extras, Integer code, int priority) {
        this.name = name;
        this.extras = extras;
        this.code = code;
        this.priority = priority;
    }

    public String getName() {
        return name;
    }

    public String getExtras() {
        return extras;
    }

    public Integer getCode() {
        return code;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Returns a new copy with only the priority changed and leaves this instance untouched.
     */
    public Event withPriority(int priority) {
        return new Event(name, extras, code, priority);
    }
}
