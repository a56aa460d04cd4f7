/*
 * Holds a string key together with its owning PackageHolder, both fixed at construction.
 */
package core;

public final class CoreKey{
	public final String key;
	public final PackageHolder owner;
	public CoreKey(PackageHolder owner, String key){
		this.owner=owner;
		this.key=key;
	}
}
