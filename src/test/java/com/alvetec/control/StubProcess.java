/*
 * Starts a Python script under the stubs.dir directory, passing a fresh temporary log file and the
 * test's arguments, then waits until the script writes "ready" there. Tests read the whole log
 * with log() or wait for text with await, and close() ends the process, so it fits
 * try-with-resources.
 */
package com.alvetec.control;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a stand-in of stubs/ for a test and reads the log file it writes.
 */
final class StubProcess implements AutoCloseable {
    private final Process process;
    private final Path log;

    private StubProcess(Process process, Path log) {
        this.process = process;
        this.log = log;
    }

    static StubProcess start(String script, String... args) throws Exception {
        Path log = Files.createTempFile("stub", ".log");
        List<String> command = new ArrayList<>(Arrays.asList("/usr/bin/python3",
                System.getProperty("stubs.dir", "stubs") + "/" + script, "--log", log.toString()));
        command.addAll(Arrays.asList(args));
        // inheritIO sends the script's output to the test's console.
        StubProcess stub = new StubProcess(new ProcessBuilder(command).inheritIO().start(), log);
        // A script not ready within 10 s is stopped before the exception.
        if (!stub.await("ready")) {
            stub.close();
            throw new IllegalStateException(script + " did not start");
        }
        return stub;
    }

    String log() throws Exception {
        return Files.readString(log);
    }

    boolean await(String text) throws Exception {
        return await(text, 0);
    }

    /** Waits up to 10 s for the log to hold text after its first from characters. */
    boolean await(String text, int from) throws Exception {
        // Rereads the whole file every 50 ms; from must be an offset from an earlier log() call,
        // or substring throws.
        long end = System.currentTimeMillis() + 10_000;
        while (!log().substring(from).contains(text)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
        return true;
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        // Waiting for exit means the process is gone when close returns.
        process.waitFor();
    }
}
