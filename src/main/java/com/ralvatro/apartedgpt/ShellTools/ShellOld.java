/*
 * Runs a program through Runtime.exec. It can write a script to the program's stdin, reads stdout
 * on the calling thread while a second thread drains stderr, waits for the exit, and then returns
 * one of the two texts. exec splits the command itself and sends no input. sudo starts the
 * configured shell, feeds it the command and returns the stream chosen earlier. The shell and the
 * output choice are static, so every caller shares them. The exit status is never checked.
 * IOException and InterruptedException both come back as ShellException.
 */
package com.ralvatro.apartedgpt.ShellTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Runs commands as the app's own user (exec) or through the root shell (sudo). Output lines are
 * joined with "\n", with no newline at the end.
 */
public class ShellOld {

    public enum OUTPUT { STDOUT, STDERR }

    /**
     * Split on runs of spaces before use, so "su --mount-master" becomes the two arguments "su"
     * and "--mount-master".
     */
    private static String shell = "su";
    private static OUTPUT outputStream = OUTPUT.STDOUT;

    public static class ShellException extends Exception {
        public ShellException(String message) {
            super(message);
        }
    }

    public static void setShell(String newShell) {
        shell = newShell;
    }

    public static void setOutputStream(OUTPUT output) {
        outputStream = output;
    }

    public static String exec(String command) throws ShellException {
        return run(command.split(" +"), null, OUTPUT.STDOUT);
    }

    /**
     * Starts the root shell and writes the command to its input; returns the stream that
     * setOutputStream picked.
     */
    public static String sudo(String command) throws ShellException {
        return run(shell.split(" +"), command, outputStream);
    }

    /**
     * stderr is read on its own thread while stdout is read here. If either pipe filled up unread,
     * the child could block and waitFor would never return.
     */
    static String run(String[] program, String input, OUTPUT output) throws ShellException {
        try {
            Process process = Runtime.getRuntime().exec(program);
            StreamReader stderr = new StreamReader(process.getErrorStream());
            stderr.start();
            OutputStream stdin = process.getOutputStream();
            if (input != null)
                stdin.write((input + "\nexit\n").getBytes());
            stdin.close();
            String stdout = readAll(process.getInputStream());
            process.waitFor();
            // Joining makes sure stderr.text holds everything before it can be returned.
            stderr.join();
            return output == OUTPUT.STDOUT ? stdout : stderr.text;
        } catch (IOException | InterruptedException e) {
            throw new ShellException(e.getMessage());
        }
    }

    /**
     * Reads until end of stream and joins the lines with single newlines, with none at the end.
     * For example, "a\nb\n" gives "a\nb", and an empty stream gives "".
     */
    static String readAll(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder text = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            if (text.length() > 0)
                text.append("\n");
            text.append(line);
        }
        return text.toString();
    }

    /**
     * text starts as "" and stays "" if reading fails, so a failed stderr read returns empty text
     * rather than null.
     */
    private static class StreamReader extends Thread {
        private final InputStream stream;
        private String text = "";

        StreamReader(InputStream stream) {
            this.stream = stream;
        }

        @Override
        public void run() {
            try {
                text = readAll(stream);
            } catch (IOException ignored) {
            }
        }
    }
}
