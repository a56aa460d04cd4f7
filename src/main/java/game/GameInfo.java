/*
 * What the SDK keeps per game: its start options (custom config, custom JS entry, signatures,
 * runtime type) and, as a run report, the fields of the report it sends for it.
 */
package game;

import z.ReportData;

public class GameInfo extends ReportData {
    public String customConfig;
    public boolean customJsEntry;
    public String signatures;
    public int runtimeType;
}
