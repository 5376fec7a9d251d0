/*
 * start runs once under the class lock. Every launched process joins a list that a shutdown hook
 * destroys, and each launch returns only after its port accepts a TCP connection.
 */
package cn.zb.commons;

import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts, once per test JVM and on loopback ports of their own, two redis-server instances, one
 * Redis Sentinel monitoring both as "c1_0-512" and "c2_512-1024", and one memcached; stops them
 * when the JVM exits.
 */
public final class TestServers {

    public static final String HOST = "127.0.0.1";
    public static final int REDIS1 = 16381, REDIS2 = 16382, SENTINEL = 26381, MEMCACHED = 21281;

    private static final List<Process> processes = new ArrayList<Process>();
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        // Set before launching, so a start that throws part way is not retried in this JVM.
        started = true;
        // The hook is registered before the first launch, so processes started before a failure
        // still get destroyed.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> processes.forEach(Process::destroy)));
        startRedis(REDIS1);
        startRedis(REDIS2);
        // The trailing 1 in each monitor line is the sentinel quorum, so this one sentinel alone
        // can judge a master down.
        startSentinel(SENTINEL, "sentinel monitor c1_0-512 " + HOST + " " + REDIS1 + " 1\n"
                + "sentinel monitor c2_512-1024 " + HOST + " " + REDIS2 + " 1\n");
        List<String> memcached = new ArrayList<String>(List.of("memcached", "-l", HOST, "-p", "" + MEMCACHED));
        // memcached will not run as root without -u naming a user.
        if ("root".equals(System.getProperty("user.name"))) {
            memcached.addAll(List.of("-u", "root"));
        }
        launch(MEMCACHED, memcached.toArray(new String[0]));
    }

    public static synchronized Process startRedis(int port) throws Exception {
        // --save with an empty value turns off snapshots, so no dump file is written.
        return launch(port, "redis-server", "--port", "" + port, "--bind", HOST, "--save", "");
    }

    public static synchronized Process startSentinel(int port, String monitors) throws Exception {
        Path conf = Files.createTempFile("sentinel", ".conf");
        Files.write(conf, ("port " + port + "\nbind " + HOST + "\n" + monitors).getBytes());
        return launch(port, "redis-server", conf.toString(), "--sentinel");
    }

    private static Process launch(int port, String... command) throws Exception {
        // Output is discarded so a full pipe never blocks the server.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(Redirect.DISCARD).start();
        processes.add(process);
        // Polls up to 200 times, 50 ms apart, so each server gets about ten seconds to start
        // listening.
        for (int i = 0; i < 200; i++) {
            try (Socket socket = new Socket(HOST, port)) {
                return process;
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException(command[0] + " did not listen on " + port);
    }
}
