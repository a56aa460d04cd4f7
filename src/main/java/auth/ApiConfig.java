/*
 * The init reply's api_cfg: endpoint paths on the FQS domain.
 */
package auth;

public final class ApiConfig {
    public String refreshTokenUrl;
    public String authUrl;
    public String pingUrl;
    public String reportUrl;
    public String getCodeUrl;
    public String getSessionUrl;
    public String getGameSignatureUrl;
    public String createOrderUrl;
    public String completeOrderUrl;
    public String getGameSubpackagesUrl;
    public String getGameInfoUrl;
}
