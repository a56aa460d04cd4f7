/*
 * Signer of the ping request, which has no body.
 */
package u;

public final class PingCallback extends RequestSigner {
    public PingCallback(RuntimeHttpService service, String userToken) {
        super(service, "", userToken);
    }
}
