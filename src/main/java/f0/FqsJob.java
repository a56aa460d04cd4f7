/*
 * Record of one FQS lookup, kept for FqsReporter.
 */
package f0;

import x.ExtendInfo;

public final class FqsJob {
    public final String name;
    public String requestBody;
    public ExtendInfo extendInfo;
    public String responseText;
    public int retCode;
    public String errorMsg;

    public FqsJob(String name) {
        this.name = name;
    }
}
