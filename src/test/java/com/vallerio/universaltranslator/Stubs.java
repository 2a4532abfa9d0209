package com.vallerio.universaltranslator;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.Socket;
import java.net.URI;
import java.util.function.BooleanSupplier;

/** Starts the stand-ins of stubs/ for the tests and waits for the app's threads. */
public class Stubs {

    private static Process translateServer;

    /** The Translate stand-in at the address that aws.endpointUrl gives the SDK. */
    public static synchronized void startTranslateServer() throws Exception {
        if (translateServer == null || !translateServer.isAlive())
            translateServer = start(URI.create(System.getProperty("aws.endpointUrl")).getPort(), "stubs/TranslateServer.java");
    }

    public static synchronized void stopTranslateServer() throws Exception {
        translateServer.destroy();
        translateServer.waitFor();
    }

    /** The log server stand-in on port 443, where logs.example points (stubs/hosts), with the key the tests trust. */
    public static Process startLogServer(File folder) throws Exception {
        return start(443, "stubs/LogServer.java", folder.getPath(), System.getProperty("javax.net.ssl.trustStore"),
                System.getProperty("javax.net.ssl.trustStorePassword"));
    }

    private static Process start(int port, String... program) throws Exception {
        String[] command = new String[program.length + 2];
        command[0] = "java";
        command[1] = program[0];
        command[2] = String.valueOf(port);
        System.arraycopy(program, 1, command, 3, program.length - 1);
        Process process = new ProcessBuilder(command).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return process;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException(program[0] + " did not start");
    }

    /** Runs the main looper until the condition holds, while the app's Runner threads work. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean())
            throw new AssertionError("timed out");
    }
}
