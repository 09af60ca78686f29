/* Stand-in for the file picker library, which no registry here serves: the classes and members that the app calls. */
package com.developer.filepicker.controller;

public interface DialogSelectionListener {
    void onSelectedFilePaths(String[] files);
}
