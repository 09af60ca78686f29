/*
 * Asks the user to choose internal or external storage, then opens a folder picker rooted there
 * and passes the first selected path to EditPresenter.onClickFlash. show inflates the layout,
 * finds the widgets and wires the buttons before it builds the AlertDialog. The handlers use
 * alertDialogStorage, which is assigned before the dialog can be tapped.
 */
package com.ralvatro.apartedgpt.Views;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.developer.filepicker.controller.DialogSelectionListener;
import com.developer.filepicker.model.DialogProperties;
import com.developer.filepicker.view.FilePickerDialog;
import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Edit.EditPresenter;
import com.ralvatro.apartedgpt.R;

import java.io.File;

public class DialogSelectStorage {

    View viewDialog;
    RadioButton radioButtonIntenrnal, radioButtonExternal;
    Button buttonOk, buttonCancel;
    Activity activity;
    AlertDialog alertDialogStorage;
    EditPresenter editPresenter;

    public DialogSelectStorage(EditPresenter editPresenter) {

        // Config.ctx serves as the Activity for inflating the layout and for both dialogs.
        activity = Config.ctx;
        this.editPresenter = editPresenter;
    }

    public void show(){

        // If any step throws, the exception is printed and the remaining steps are skipped, so the
        // dialog may not appear.
        try {
            viewDialog = LayoutInflater.from(activity).inflate(R.layout.dialog_select_storage, null);
            initObjects();
            setActions();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(viewDialog);

            alertDialogStorage = builder.create();
            alertDialogStorage.show();
        }
        catch (Exception e){ e.printStackTrace();}
    }

    private void initObjects(){

        radioButtonIntenrnal = viewDialog.findViewById(R.id.radioButtonInternal);
        radioButtonExternal = viewDialog.findViewById(R.id.radioButtonExternal);
        buttonOk = viewDialog.findViewById(R.id.buttonOk);
        buttonCancel = viewDialog.findViewById(R.id.buttonCancel);
    }

    private void setActions(){

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogProperties properties = new DialogProperties();
                properties.selection_mode = 0;
                properties.selection_type = 0;

                // External uses /storage/ as the picker root. Anything else, including neither
                // radio button being checked, uses /sdcard/.
                if(radioButtonExternal.isChecked())
                    properties.root = new File("/storage/");
                else
                    properties.root = new File("/sdcard/");

                properties.error_dir = new File("/sdcard/");
                properties.offset = new File("/mnt");
                properties.extensions = null;

                // The picker is created with the same activity and with the properties set above.
                FilePickerDialog dialog = new FilePickerDialog(activity,properties,"white");
                dialog.setTitle("Select Folder recovery files.");
                dialog.setPositiveBtnName("Select");
                dialog.setDialogSelectionListener(new DialogSelectionListener() {
                    @Override
                    public void onSelectedFilePaths(String[] files) {
                        try {
                            // Only the first selected path is used. An empty selection or a
                            // failure inside onClickFlash throws, and the empty catch swallows it,
                            // so nothing visible happens.
                            editPresenter.onClickFlash(files[0]);
                        }
                        catch (Exception e){}
                    }
                });
                dialog.show();
                // The storage chooser closes as soon as the picker opens. The picker's listener
                // still calls editPresenter afterwards.
                alertDialogStorage.dismiss();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the chooser and does not call editPresenter.
                alertDialogStorage.dismiss();
            }
        });
    }
}
