/* Stand-in for the file picker library, which no registry here serves: the classes and members that the app calls. */
package com.developer.filepicker.model;

import java.io.File;

public class DialogProperties {
    /** 0: one path, 1: several. */
    public int selection_mode = 0;
    /** 0: files, 1: folders, 2: both. */
    public int selection_type = 0;
    public File root = new File("/mnt");
    public File error_dir = new File("/mnt");
    public File offset = new File("/mnt");
    /** File endings to list, without the dot; null lists every file. */
    public String[] extensions = null;
}
