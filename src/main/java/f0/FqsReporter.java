/*
 * Writes the record of an FQS lookup to the SDK file log.
 */
package f0;

import global.sud.logger.LogUtils;

public final class FqsReporter {
    /**
     * Makes a single line: name and ret_code always, http and cost only when extendInfo is set,
     * and msg and response only when non-null, e.g. "init ret_code=0 http=200 cost=85
     * response={...}".
     */
    public static void report(FqsJob job) {
        StringBuilder sb = new StringBuilder(job.name);
        sb.append(" ret_code=").append(job.retCode);
        if (job.extendInfo != null) {
            sb.append(" http=").append(job.extendInfo.httpCode).append(" cost=").append(job.extendInfo.costMs);
        }
        if (job.errorMsg != null) {
            sb.append(" msg=").append(job.errorMsg);
        }
        if (job.responseText != null) {
            sb.append(" response=").append(job.responseText);
        }
        LogUtils.file("FqsReporter", sb.toString());
    }
}
