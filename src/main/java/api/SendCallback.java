package api;

public interface SendCallback {
    /**
     * error is null when the event was stored and its delivery scheduled.
     */
    void onSchedule(Exception error);
}
