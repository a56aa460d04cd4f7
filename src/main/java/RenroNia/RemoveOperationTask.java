package RenroNia;

import core.UserRemoveTask;

public final class RemoveOperationTask implements Runnable {

    public final UserRemoveTask operation;

    public RemoveOperationTask(UserRemoveTask operation) {
        this.operation = operation;
    }

    @Override
    public void run() {
        UserRemoveTask.removeFinishedTask(operation, operation.self);
        operation.callback.onSuccess();
    }
}
