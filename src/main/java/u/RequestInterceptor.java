/*
 * A hook HttpRequester.request takes before the signer; the service passes none.
 */
package u;

public interface RequestInterceptor {
}
