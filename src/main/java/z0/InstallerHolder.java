/*
 * Holds the single shared PackageInstaller, whose queue every install request goes through.
 */
package z0;

public abstract class InstallerHolder {
   public static final PackageInstaller installer = new PackageInstaller();
}
