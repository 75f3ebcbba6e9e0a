package printer;

import java.io.IOException;

/**
 * 打印机: the app's one printer and its current connection.
 */
public class Printer {
    private static final Printer INSTANCE = new Printer();
    private BluetoothConnector connection;

    public static Printer getInstance() {
        return INSTANCE;
    }

    public synchronized BluetoothConnector getConnection() {
        return connection;
    }

    synchronized void setConnection(BluetoothConnector connection) {
        this.connection = connection;
    }

    public synchronized boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    /** Closes the connection and forgets it. */
    public synchronized void disconnect() {
        try {
            if (connection != null) connection.close();
        } catch (IOException ignored) {
            // closed either way
        }
        connection = null;
    }
}
