package com.ralvatro.apartedgpt;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * A test's own loop device, made by stubs/disk.sh (GPT: 1 ext4 "data" 1-100 MiB, 2 fat32 "media"
 * 100-160 MiB, then free space) and detached again by close().
 */
class LoopDisk implements AutoCloseable {
    final String device;
    private final File image;

    LoopDisk(int sizeMb) throws Exception {
        image = File.createTempFile("apartedgpt", ".img");
        device = run("bash stubs/disk.sh " + image + " " + sizeMb);
    }

    /**
     * Runs the command through bash and returns its last output line, trimmed. All output is read
     * before waitFor, so a full pipe cannot stall the process. A nonzero exit throws.
     */
    static String run(String command) throws Exception {
        Process process = new ProcessBuilder("bash", "-c", command).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line, last = "";
        while ((line = reader.readLine()) != null)
            last = line;
        if (process.waitFor() != 0)
            throw new IllegalStateException(command + " failed");
        return last.trim();
    }

    @Override
    public void close() throws Exception {
        run("losetup -d " + device);
        image.delete();
    }
}
