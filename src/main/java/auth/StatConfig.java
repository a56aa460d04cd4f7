package auth;

public final class StatConfig {
    /**
     * Seconds between user_duration reports.
     */
    public int userDurationInterval;
}
