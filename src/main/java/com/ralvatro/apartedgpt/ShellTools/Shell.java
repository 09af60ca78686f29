package com.ralvatro.apartedgpt.ShellTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs commands as root and returns their output lines.
 */
public class Shell {

    public static class SU {

        /**
         * The root shell that reaches the global mount namespace.
         */
        public static String shellMountMaster() {
            return "su --mount-master";
        }

        /**
         * This uses plain su, not shellMountMaster.
         */
        public static List<String> run(String command) {
            return run("su", command);
        }

        /**
         * Returns null when the shell cannot be started.
         */
        public static List<String> run(String shell, String command) {
            try {
                // The shell string is split on runs of spaces, so "su --mount-master" becomes two
                // arguments. The command is written to the shell's input.
                String output = ShellOld.run(shell.split(" +"), command, ShellOld.OUTPUT.STDOUT);
                // Empty output gives an empty list, not one empty line. The Arrays.asList result
                // has a fixed size.
                return output.isEmpty() ? new ArrayList<String>() : Arrays.asList(output.split("\n"));
            } catch (ShellOld.ShellException e) {
                return null;
            }
        }
    }
}
