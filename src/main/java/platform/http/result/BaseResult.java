/*
 * Shared base for request results that adds a mutable cancelled flag, initially false.
 */
package platform.http.result;

public abstract class BaseResult implements Result {

    private boolean cancelled;

    public boolean getCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
