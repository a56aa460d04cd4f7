/*
 * Signer of the ping request, which has no body.
 */
package u;

public final class PingSigner extends RequestSigner {
    public PingSigner(RuntimeHttpService service, String userToken) {
        super(service, "", userToken);
    }
}
