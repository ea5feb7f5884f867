package ch.nix.ert.base;

/**
 * This is the most basic interface any service (=Thread) has to implement
 */
public interface ServiceInterface extends Runnable {
    /**
     * ServiceManager calls this once, before it starts the service's thread.
     */
    public void registerAtDispatcher();
}
