/*
 * Runs one request for its calculator: execute(), then complete(), with fail() receiving any
 * throwable from either.
 */
package app.route;

final class RequestThread extends Thread {

    private HttpRouteCalculator owner;

    public RequestThread(HttpRouteCalculator calculator) {
        this.owner = calculator;
    }

    public final void run() {
        try {
            owner.execute();
            owner.complete();
        } catch (Throwable th) {
            owner.fail(th);
        }
    }
}
