/*
 * A path to delete and the worker that deletes it; DeleteStartTask hands the one to the other.
 */
package RenroNia;

public final class DeleteRequest {
    public interface Worker {
        void execute(String path);
    }

    public final Worker worker;
    public final String path;

    public DeleteRequest(Worker worker, String path) {
        this.worker = worker;
        this.path = path;
    }
}
