/*
 * Result of the auth call: the user id and the user token.
 */
package a0;

public final class UserAuth {
    public String userId;
    public String token;
}
