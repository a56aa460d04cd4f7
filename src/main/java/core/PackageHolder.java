/*
 * Whatever owns a CoreKey; the key names no member of its owner.
 */
package core;

public interface PackageHolder {
}
