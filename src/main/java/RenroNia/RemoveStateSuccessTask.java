package RenroNia;

public final class RemoveStateSuccessTask implements Runnable {

    public final RemoveState state;

    public RemoveStateSuccessTask(RemoveState state) {
        this.state = state;
    }

    @Override
    public void run() {
        state.callback.onRemoveSuccess();
    }

}
