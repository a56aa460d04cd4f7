/*
 * Result of a call whose reply carries no data (pay-order completion).
 */
package a0;

public final class ExtendResult {
}
