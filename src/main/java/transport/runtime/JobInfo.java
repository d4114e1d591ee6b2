/*
 * Immutable record of one stored event: two timestamps, the transport name, the encoded payload
 * and an optional code. Its values are copied from a builder once, at build time.
 */
package transport.runtime;

/**
 * One event as it is stored and handed to a backend.
 */
public final class JobInfo {
    /**
     * Both times are plain milliseconds with no checks, and the caller decides which clock fills
     * each.
     */
    private final long uptimeMillis;
    private final long wallTimeMillis;
    private final String transportName;
    private final EventPayload payload;
    private final Integer code;

    /**
     * Reads the builder's fields directly, so changing the builder afterwards leaves this instance
     * unaffected.
     */
    private JobInfo(Builder builder) {
        this.uptimeMillis = builder.uptimeMillis;
        this.wallTimeMillis = builder.wallTimeMillis;
        this.transportName = builder.transportName;
        this.payload = builder.payload;
        this.code = builder.code;
    }

    public static Builder builder() {
        return new Builder();
    }

    public long getUptimeMillis() {
        return uptimeMillis;
    }

    public long getWallTimeMillis() {
        return wallTimeMillis;
    }

    public String getTransportName() {
        return transportName;
    }

    public EventPayload getPayload() {
        return payload;
    }

    public Integer getCode() {
        return code;
    }

    /**
     * Unset fields keep Java defaults: zero for both times and null for the name, payload and
     * code. Build performs no validation.
     */
    public static final class Builder {
        private long uptimeMillis;
        private long wallTimeMillis;
        private String transportName;
        private EventPayload payload;
        private Integer code;

        public Builder setUptimeMillis(long uptimeMillis) {
            this.uptimeMillis = uptimeMillis;
            return this;
        }

        public Builder setWallTimeMillis(long wallTimeMillis) {
            this.wallTimeMillis = wallTimeMillis;
            return this;
        }

        public Builder setTransportName(String transportName) {
            this.transportName = transportName;
            return this;
        }

        public Builder setPayload(EventPayload payload) {
            this.payload = payload;
            return this;
        }

        public Builder setCode(Integer code) {
            this.code = code;
            return this;
        }

        /**
         * Each call creates a new instance, so one builder can produce several records.
         */
        public JobInfo build() {
            return new JobInfo(this);
        }
    }
}
