/*
 * Shows a dialog where the user picks one filesystem for the partition being created. On OK it
 * pushes the choice into the presenter's view and PartitionGptVO and redraws the disk chart. Nine
 * CheckBoxes act as one single-choice group: each click stores the box's label text in
 * formatSelected and leaves only that box checked. show must bind the widgets before setActions
 * and the button animations run, because both use the fields it fills. Cancel closes the dialog
 * without touching the presenter.
 */
package com.ralvatro.apartedgpt.Create;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;

import com.ralvatro.apartedgpt.Common.AnimateWindows;
import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.MainUI.ChartMainView;
import com.ralvatro.apartedgpt.R;

public class ChooseFsView {
    private Dialog fsDialog;
    private CreatePresenter createPresenter;
    /**
     * Holds the label of the last clicked box. If OK is pressed before any choice, this empty text
     * is what gets passed on.
     */
    private String formatSelected = "";
    private CheckBox radioButtonExt2;
    private CheckBox radioButtonExt3;
    private CheckBox radioButtonExt4;
    private CheckBox radioButtonF2fs;
    private CheckBox radioButtonSwap;
    private CheckBox radioButtonFat32;
    private CheckBox radioButtonExfat;
    private CheckBox radioButtonNtfs;
    private CheckBox radioButtonHfs;
    private Button buttonOkFormat;
    private Button buttonCancelFormat;
    private AlphaAnimation alphaAnimation;

    ChooseFsView(CreatePresenter createPresenter) {
        this.createPresenter = createPresenter;
        alphaAnimation = new AlphaAnimation(1F, 0.7F);
    }

    public void show() {
        // Any exception while building or showing the dialog is swallowed, so a failure shows
        // neither a dialog nor an error.
        try {
            // The dialog is built on Config.ctx, which must be set before show is called.
            fsDialog = new Dialog(Config.ctx);
            fsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Including the xml file
            fsDialog.setContentView(R.layout.fs_dialog);

            // Geting objects from the dialog
            setObjectsUI();
            setActions();

            AnimateWindows.setAnimationButton(buttonOkFormat);
            AnimateWindows.setAnimationButton(buttonCancelFormat);

            // Making the background color alpha
            fsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            // Showing the dialog
            fsDialog.show();
        } catch (Exception e) {
            // ignored error
        }
    }

    /**
     * Looks widgets up in the layout set just before. This must run after setContentView, or
     * findViewById returns null and the later listener setup fails.
     */
    private void setObjectsUI() {
        radioButtonExt2 = fsDialog.findViewById(R.id.radioButtonTitleFsChooseExt2);
        radioButtonExt3 = fsDialog.findViewById(R.id.radioButtonTitleFsChooseExt3);
        radioButtonExt4 = fsDialog.findViewById(R.id.radioButtonTitleFsChooseExt4);
        radioButtonF2fs = fsDialog.findViewById(R.id.radioButtonTitleFsChooseF2fs);
        radioButtonSwap = fsDialog.findViewById(R.id.radioTitleFsChooseButtonSwap);
        radioButtonFat32 = fsDialog.findViewById(R.id.radioButtonTitleFsChooseFat32);
        radioButtonExfat = fsDialog.findViewById(R.id.radioButtonTitleFsChooseExfat);
        radioButtonNtfs = fsDialog.findViewById(R.id.radioButtonTitleFsChooseNtfs);
        radioButtonHfs = fsDialog.findViewById(R.id.radioButtonTitleFsChooseHfs);

        buttonOkFormat = fsDialog.findViewById(R.id.buttonOkTitleFsChoose);
        buttonCancelFormat = fsDialog.findViewById(R.id.buttonCancelTitleFsChoose);
    }

    /**
     * Each box's click handler calls this to clear the whole group before checking the clicked box
     * again.
     */
    private void setAllCheckBoxFalse() {
        radioButtonExt2.setChecked(false);
        radioButtonExt3.setChecked(false);
        radioButtonExt4.setChecked(false);
        radioButtonF2fs.setChecked(false);
        radioButtonSwap.setChecked(false);
        radioButtonFat32.setChecked(false);
        radioButtonExfat.setChecked(false);
        radioButtonNtfs.setChecked(false);
        radioButtonHfs.setChecked(false);
    }

    private void setActions() {
        radioButtonExt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text itself becomes the filesystem name. CreateModel.getFsObject
                // matches it against lowercase names such as "ext4" and "hfs+", so any label that
                // differs falls back to UnknownFs.
                formatSelected = "" + ((CheckBox)v).getText();
                // A CheckBox toggles itself before its listener runs, so clicking an already
                // checked box would uncheck it. Clearing all boxes and checking the clicked one
                // again keeps exactly one checked.
                setAllCheckBoxFalse();
                ((CheckBox)v).setChecked(true);
            }
        });

        radioButtonExt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatSelected = "" + ((CheckBox)v).getText();
                setAllCheckBoxFalse();
                ((CheckBox)v).setChecked(true);
            }
        });

        radioButtonExt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatSelected = "" + ((CheckBox)v).getText();
                setAllCheckBoxFalse();
                ((CheckBox)v).setChecked(true);
            }
        });

        radioButtonF2fs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatSelected = "" + ((CheckBox)v).getText();
                setAllCheckBoxFalse();
                ((CheckBox)v).setChecked(true);
            }
        });

        radioButtonSwap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatSelected = "" + ((CheckBox)v).getText();
                setAllCheckBoxFalse();
                ((CheckBox)v).setChecked(true);
            }
        });

        radioButtonFat32.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatSelected = "" + ((CheckBox)v).getText();
                setAllCheckBoxFalse();
                ((CheckBox)v).setChecked(true);
            }
        });

        radioButtonExfat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatSelected = "" + ((CheckBox)v).getText();
                setAllCheckBoxFalse();
                ((CheckBox)v).setChecked(true);
            }
        });

        radioButtonNtfs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatSelected = "" + ((CheckBox)v).getText();
                setAllCheckBoxFalse();
                ((CheckBox)v).setChecked(true);
            }
        });

        radioButtonHfs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatSelected = "" + ((CheckBox)v).getText();
                setAllCheckBoxFalse();
                ((CheckBox)v).setChecked(true);
            }
        });

        buttonOkFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice goes both to the create view's button and to the shared
                // PartitionGptVO, which CreateModel later reads through getFsFormated.
                createPresenter.createView.buttonFsPart.setText(formatSelected);
                createPresenter.partitionGptVO.setFsFormated(formatSelected);
                // A new ChartMainView is built from the current disk model and drawn. It replaces
                // the activity's previous chart object.
                createPresenter.mainActivity.chartMainView =
                        new ChartMainView(
                                createPresenter.mainActivity.chart,
                                createPresenter.mainActivity.mainPresenter.mainModel.getDiskGptVO(),
                                createPresenter.mainActivity.mainPresenter);
                createPresenter.mainActivity.chartMainView.createDiskChart();

                fsDialog.dismiss();
            }
        });

        buttonCancelFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog. formatSelected and the presenter keep their
                // earlier values.
                fsDialog.dismiss();
            }
        });
    }


}
