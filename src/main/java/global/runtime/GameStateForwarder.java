package global.runtime;

public final class GameStateForwarder implements GameStateSource.StateListener {

    public final GameSystemJNI systemJni;
    public final SystemInfoModule nativeHost;

    public GameStateForwarder(SystemInfoModule systemInfoProvider, GameSystemJNI gameSystemJNI) {
        this.nativeHost = systemInfoProvider;
        this.systemJni = gameSystemJNI;
    }

    @Override // global.runtime.GameStateSource.StateListener
    public final void preStateChange(int i, int i2) {
        if (i == 0 && i2 == 1) {
            this.nativeHost.nativeCreate(this.systemJni.getJNIPtr());
        }
    }

    @Override // global.runtime.GameStateSource.StateListener
    public final void onStateChanged(int i, int i2) {
        if (i2 == 0) {
            this.nativeHost.nativeDestroy(this.systemJni.getJNIPtr());
        }
    }

    @Override // global.runtime.GameStateSource.StateListener
    public final void onFailure(int i, int i2, Throwable th) {
        if (i == 0 && i2 == 1) {
            this.nativeHost.nativeDestroy(this.systemJni.getJNIPtr());
        }
    }
}
