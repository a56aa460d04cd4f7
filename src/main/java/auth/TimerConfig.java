package auth;

public final class TimerConfig {
    /**
     * Seconds between user pings.
     */
    public int pingInterval;
}
