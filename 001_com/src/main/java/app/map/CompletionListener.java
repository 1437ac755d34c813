/*
 * Callback pair reporting that an operation finished or failed with a Throwable.
 */
package app.map;

public interface CompletionListener {
    void onComplete();

    void onError(Throwable error);
}
