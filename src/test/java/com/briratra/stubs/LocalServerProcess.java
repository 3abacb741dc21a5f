package com.briratra.stubs;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs stubs/LocalHttpsServer in its own java process on port 443 (it can't run inside the
 * Robolectric JVM), with the key pair the build made in target/stubs-tls. Close it to stop it.
 * Example: try (LocalServerProcess server = new LocalServerProcess(dir, "latest.version=99")) {...}
 */
public final class LocalServerProcess implements AutoCloseable {
    private final Process process;

    /**
     * Starts the server keeping its files in dataDir, with "name=value" system properties, and
     * waits until the port answers.
     */
    public LocalServerProcess(File dataDir, String... properties) throws IOException, InterruptedException {
        if (isListening())
            throw new IllegalStateException("Port 443 is already taken");
        List<String> command = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-cp", "target/classes"));
        for (String property : properties)
            command.add("-D" + property);
        command.addAll(Arrays.asList("com.briratra.stubs.LocalHttpsServer",
                "target/stubs-tls/server.p12", "changeit", dataDir.getPath()));
        process = new ProcessBuilder(command).inheritIO().start();
        for (int i = 0; !isListening(); i++) {
            if (i == 100 || !process.isAlive()) {
                close();
                throw new IOException("LocalHttpsServer did not start");
            }
            Thread.sleep(100);
        }
    }

    private static boolean isListening() {
        try (Socket ignored = new Socket(InetAddress.getLoopbackAddress(), 443)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
