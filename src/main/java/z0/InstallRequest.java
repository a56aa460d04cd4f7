/*
 * Holds one install request as a unit: a GamePackageInstaller, the bundle of settings it installs
 * from, and the listener that receives the install result.
 */
package z0;

import android.os.Bundle;

import global.sud.op.runtime.core.SUDRTGamePackageManager;

/**
 * 安装请求封装类
 * 用于封装安装器实例、安装配置信息和安装监听器
 */
public final class InstallRequest {
    /**
     * 游戏包安装器实例
     */
    public final PackageInstaller installer;
    /**
     * 安装配置包信息Bundle
     */
    public final Bundle bundle;
    /**
     * 游戏包安装监听器
     */
    public final SUDRTGamePackageManager.PackageInstallListener listener;

    /**
     * 构造函数
     * @param installer 游戏包安装器实例
     * @param bundle 安装配置信息Bundle
     * @param listener 游戏包安装监听器
     */
    public InstallRequest(PackageInstaller installer, Bundle bundle, SUDRTGamePackageManager.PackageInstallListener listener) {
        this.installer = installer;
        this.bundle = bundle;
        this.listener = listener;
    }
}
