/*
 * Fluent builder for Event. Each setter returns the same builder, and build can be called
 * repeatedly to make independent events from the current values.
 */
package transport.runtime;

public final class EventBuilder {
    private String name;
    /**
     * Extras start non-null, while name and code start null and priority starts at 0.
     */
    private String extras = "";
    private Integer code;
    private int priority;

    public static EventBuilder builder() {
        return new EventBuilder();
    }

    public EventBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public EventBuilder setExtras(String extras) {
        this.extras = extras;
        return this;
    }

    public EventBuilder setCode(Integer code) {
        this.code = code;
        return this;
    }

    public EventBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public Event build() {
        return new Event(name, extras, code, priority);
    }
}
