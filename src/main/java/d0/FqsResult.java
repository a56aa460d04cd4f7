/*
 * Outcome of one FQS lookup.
 */
package d0;

public final class FqsResult {
    public int retCode;
    public String retMsg;
    public FqsCluster cluster;
}
