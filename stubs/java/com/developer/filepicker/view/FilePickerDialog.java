/* Stand-in for the file picker library, which no registry here serves: the classes and members that the app calls. */
package com.developer.filepicker.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.developer.filepicker.controller.DialogSelectionListener;
import com.developer.filepicker.model.DialogProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the folders and files under properties.root; the positive button hands the marked paths
 * to the listener.
 */
public class FilePickerDialog extends Dialog {
    private final DialogProperties properties;
    private final List<File> listed = new ArrayList<>();
    private final List<String> selected = new ArrayList<>();
    private final TextView titleView, pathView;
    private final Button positiveButton;
    private final ListView listView;
    private DialogSelectionListener listener;
    private File current;

    public FilePickerDialog(Context context, DialogProperties properties, String theme) {
        super(context);
        this.properties = properties;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        pathView = new TextView(context);
        listView = new ListView(context);
        positiveButton = new Button(context);
        positiveButton.setText("Select");
        layout.addView(titleView);
        layout.addView(pathView);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(positiveButton);
        setContentView(layout);
        listView.setOnItemClickListener((parent, view, position, id) -> onClickEntry(listed.get(position)));
        positiveButton.setOnClickListener(v -> {
            if (listener != null && !selected.isEmpty()) listener.onSelectedFilePaths(selected.toArray(new String[0]));
            dismiss();
        });
        // The listing always starts at properties.root in this stub, and offset only hides the
        // parent entry; the library opens properties.offset as the first folder shown.
        File start = properties.root;
        open(start != null && start.isDirectory() && start.canRead() ? start : properties.error_dir);
    }

    @Override
    public void setTitle(CharSequence title) { titleView.setText(title); }
    public void setPositiveBtnName(CharSequence name) { positiveButton.setText(name); }
    public void setDialogSelectionListener(DialogSelectionListener listener) { this.listener = listener; }

    /** A folder opens when files are picked; any other tap marks the entry (one only in mode 0). */
    public void onClickEntry(File file) {
        // Outside file mode, a tap on a folder marks it instead of opening it, so no deeper folder
        // can be reached here; the library still opens folders on tap and marks entries with a
        // checkbox.
        if (file.isDirectory() && properties.selection_type == 0) {
            open(file);
            return;
        }
        if (properties.selection_mode == 0) selected.clear();
        if (!selected.remove(file.getAbsolutePath())) selected.add(file.getAbsolutePath());
        refresh();
    }

    private void open(File folder) {
        current = folder;
        pathView.setText(folder.getAbsolutePath());
        listed.clear();
        File parent = folder.getParentFile();
        if (parent != null && !folder.equals(properties.root) && !folder.equals(properties.offset)) listed.add(parent);
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) if (f.isDirectory() || accepts(f)) listed.add(f);
        }
        refresh();
    }

    private boolean accepts(File file) {
        if (properties.extensions == null) return true;
        for (String ext : properties.extensions) if (file.getName().endsWith("." + ext)) return true;
        return false;
    }

    private void refresh() {
        List<String> names = new ArrayList<>();
        for (File f : listed) {
            String name = f.equals(current.getParentFile()) ? ".." : f.getName() + (f.isDirectory() ? "/" : "");
            names.add((selected.contains(f.getAbsolutePath()) ? "[x] " : "") + name);
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
    }
}
