/*
 * Result of the token refresh call.
 */
package a0;

public final class TokenInfo {
    public String accessToken;
    public String refreshToken;
    public int expiresIn;
}
