/* Stand-in for the GI host framework (not available here): a result code (0 = success) with its message. */
package common;

public class OperationResult {
    public int code;
    public String message;
}
