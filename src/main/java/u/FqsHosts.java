/*
 * FQS lookup URL templates per environment. The host they go to is the "fqs_host" entry of the
 * SUDGI advanced config (scheme, host and port), set by the host app like "is_test_env".
 */
package u;

import global.sud.gi.core.SUDGI;

import java.util.Locale;

public final class FqsHosts {
    public static final String HOST_KEY = "fqs_host";
    public static final String DEFAULT = "/op/fqs/v%d/";
    public static final String TEST = "/op/test/fqs/v%d/";
    public static final String PRE = "/op/pre/fqs/v%d/";
    public static final String DEV = "/op/dev/fqs/v%d/";

    public static String format(String template, int version) {
        String host = SUDGI.getCfg().getAdvancedConfigMap().get(HOST_KEY);
        return (host == null ? "" : host) + String.format(Locale.US, template, version);
    }
}
