package RenroNia;

public final class RemoveOperationTask implements Runnable {

    public final RemoveOperation operation;

    public RemoveOperationTask(RemoveOperation operation) {
        this.operation = operation;
    }

    @Override
    public void run() {
        RemoveOperation.removeTask(operation, operation.self);
        operation.callback.onSuccess();
    }
}
