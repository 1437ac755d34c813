/*
 * Stand-in for the phone's http connection (the "http" scheme of javax.microedition.io.Connector)
 * in MicroEmulator. MicroEmulator's own HttpConnection (org.microemu.cldc.http.Connection, over
 * java.net.HttpURLConnection) throws from openInputStream when the status is 400 or more; a phone
 * hands the app the body of the error response, as it does for any other status. This connection
 * is MicroEmulator's, with only that difference. It is registered for "http" as an implementation
 * of the emulator: `--impl stubs.device.PhoneHttpConnector` on MicroEmulator's command line (the
 * test harness passes the same option).
 */
package stubs.device;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import javax.microedition.io.Connection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

public final class PhoneHttpConnector extends ConnectorAdapter implements ImplementationInitialization {

    public void registerImplementation(Map parameters) {
        ImplFactory.registerGCF("http", this);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        return new ErrorBodyConnection().openConnection(name, mode, timeouts);
    }

    /** MicroEmulator's HttpConnection whose input stream is the error body for a status of 400 or more. */
    static final class ErrorBodyConnection extends org.microemu.cldc.http.Connection {

        public InputStream openInputStream() throws IOException {
            if (cn instanceof HttpURLConnection && getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                InputStream body = ((HttpURLConnection) cn).getErrorStream();
                return body != null ? body : new ByteArrayInputStream(new byte[0]);
            }
            return super.openInputStream();
        }
    }
}
