/*
 * The FQS reply's clusters, in the order the server sent them.
 */
package d0;

import java.util.ArrayList;

public final class FqsCluster {
    public ArrayList<FqsInfo> domains;
}
