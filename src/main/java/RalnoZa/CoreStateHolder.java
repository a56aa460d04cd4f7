/*
 * Holds the single process-wide CoreState shared by runtime creation, core loading and
 * GameInstance.startGame.
 */
package RalnoZa;

public abstract class CoreStateHolder {

    public static final CoreState sharedState = new CoreState();
}
