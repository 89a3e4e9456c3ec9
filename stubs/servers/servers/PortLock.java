// Replacement-server code (test scope): the servers listen on fixed ports, so test runs of several
// checkouts on one machine would take each other's ports. The first server a test JVM starts takes
// a machine-wide file lock (waiting for any other JVM holding it) and keeps it until the JVM exits.
package servers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

public final class PortLock {

    private static FileLock lock;

    private PortLock() {
    }

    public static synchronized void hold() {
        if (lock != null) {
            return;
        }
        try {
            File f = new File(System.getProperty("java.io.tmpdir"), "trade-replacement-servers.lock");
            lock = new RandomAccessFile(f, "rw").getChannel().lock();
        } catch (Exception e) {
            // another class loader of this JVM holds it already, or no lock file can be had: run on
        }
    }
}
