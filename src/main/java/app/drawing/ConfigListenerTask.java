/*
 * Detaches the listener registered under the name "ConfigListener" from the host's listener
 * registry when it is run.
 */
package app.drawing;

public class ConfigListenerTask implements Runnable {

    public final AccountManager host;

    public ConfigListenerTask(AccountManager p_host) {
        host = p_host;
    }  // closes ConfigListenerTask

    @Override
    public void run() {
        host.listeners.removeListener("ConfigListener");
    }  // closes run

}  // closes ConfigListenerTask
