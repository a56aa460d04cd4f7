package RenroNia;

import impl.CoreRemoveTask;

public final class RemoveStateSuccessTask implements Runnable {

    public final CoreRemoveTask state;

    public RemoveStateSuccessTask(CoreRemoveTask state) {
        this.state = state;
    }

    @Override
    public void run() {
        state.callback.onRemoveSuccess();
    }

}
