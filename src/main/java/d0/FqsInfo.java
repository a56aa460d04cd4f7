/*
 * One FQS cluster entry: the API domain and the init path on it.
 */
package d0;

public final class FqsInfo {
    public String domain;
    public String init;
    public int weight;
}
