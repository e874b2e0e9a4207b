/*
 * Callbacks for cancelling, delivering a ConnectionError, and resetting.
 */
package app.talnolor;

public interface CancellableListener {
    void onCancel();
    void deliver(ConnectionError error);
    void reset();
}
