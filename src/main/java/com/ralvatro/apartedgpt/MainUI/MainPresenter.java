/*
 * Drives the main disk screen: once root access and the disk scan in Config check out, it fills
 * the header, builds the pie chart and adds one row per partition, in that order. Rows and chart
 * slices share a position index, so tapping a row highlights the matching slice, and
 * onClickPartition opens a create panel for an empty slot or an edit panel otherwise. The bytes
 * and sectors checkboxes set the static FORMAT_DATA_TYPE and then rewrite the start, end and size
 * text of every row.
 */
package com.ralvatro.apartedgpt.MainUI;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.ralvatro.apartedgpt.Common.AnimateWindows;
import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.Common.FormatData;
import com.ralvatro.apartedgpt.Create.CreatePresenter;
import com.ralvatro.apartedgpt.Edit.EditPresenter;
import com.ralvatro.apartedgpt.R;
import com.ralvatro.apartedgpt.VO.PartitionGptVO;
import com.ralvatro.apartedgpt.Views.DialogConfirmation;

public class MainPresenter {
    public MainActivity mainActivity;
    public MainModel mainModel;
    /**
     * Row counter for showPartitionList; setColorPartitionEntryView also reads it to pick the
     * circle colour, so it must equal the current row's index while that row is built.
     */
    private int idx = 0;
    /**
     * Elapsed-realtime of the last accepted row tap, read and updated by isDoubleClick.
     */
    private long mLastClickTime = 0;
    /**
     * Fades a tapped row from full opacity to 70%.
     */
    private AlphaAnimation alphaAnimation;

    public CreatePresenter createPresenter;
    public EditPresenter editPresenter;

    Drawable drawableApple;
    Drawable drawableLinux;
    Drawable drawableMs;
    Dialog dialogChangeDevice;

    AnimateWindows animateWindows;

    private CheckBox checkBoxBytes, checkBoxSectors;
    // 0 = bytes, 1 = sectors, 2 = human readable
    public static int FORMAT_DATA_TYPE = Constants.FORMAT_GB;


    /**
     * Views and drawables are resolved here, but nothing is drawn until showMainView has validated
     * the disk info.
     */
    MainPresenter(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        this.mainModel = new MainModel();
        setObjects();
    }

    /**
     * Returns without drawing when the checks fail; each failing check shows its own dialog,
     * except an exception, which fails silently.
     */
    public void showMainView() {
        if (!isValidateDiskInfo())
            return;
        showHeader();
        showChartDisk(mainActivity.chart);
        showPartitionList();
    }

    /**
     * Checks run in priority order, with errorCode as a first-error-wins flag: missing root beats
     * a null disk object, which beats a disk error code. An unrecognised disk returns early with a
     * dialog offering the SD card repair; every other failure falls through to one close-only
     * dialog.
     */
    private boolean isValidateDiskInfo() {
        try {
            int errorCode = 0;
            String title = "";
            String msg = "";

            if (!Config.SU_ENABLED) {
                title = Config.resources.getString(R.string.fatal_error);
                msg = Config.resources.getString(R.string.su_error);
                errorCode = 1;
            }

            // The errorCode guard keeps the root error's title and message from being overwritten.
            if (Config.diskGptVO == null && errorCode == 0) {
                title = Config.resources.getString(R.string.error);
                msg = "Unexepected error\n" + Config.resources.getString(R.string.report_bug);
                errorCode = 1;
            }

            if (Config.diskGptVO != null && Config.diskGptVO.getError() != 0 && errorCode == 0) {
                if (Config.diskGptVO.getError() == Constants.UNRECOGNISED_DISK) {
                    // The confirm button runs the repair and then clicks the cancel button,
                    // buttons[1], to dismiss the dialog.
                    final Button[] buttons = DialogConfirmation.show(Config.resources.getString(R.string.error), Config.resources.getString(R.string.warning_sdcard_corrupted), null);
                    buttons[0].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                mainActivity.toolsPresenter.onClickFixSdCard();
                                buttons[1].performClick(); //Cancel
                            } catch (Exception e) {
                                Log.d("", "Exception in onClickDelete:" + e.getMessage());
                            }
                        }
                    });//Fin dialog confirmation
                    return false;
                } else if (Config.diskGptVO.getError() == Constants.NOT_STAT_DEVICE) {
                    title = Config.resources.getString(R.string.dev_not_found);
                    msg = Config.resources.getString(R.string.report_bug);
                }else if (Config.diskGptVO.getError() == Constants.ERROR_SUDO) {
                    title = Config.resources.getString(R.string.error);
                    msg = Config.diskGptVO.getErrorStr() + "\n" + Config.resources.getString(R.string.report_bug);
                }else {
                    title = Config.resources.getString(R.string.error);
                    msg = Config.diskGptVO.getErrorStr() + "\n" + Config.resources.getString(R.string.report_bug);
                }
                errorCode = 1;
            }
            if (errorCode == 0)
                return true;

            DialogConfirmation.showClose(title, msg);
            return false;

        } catch (Exception ex) {
            // An exception, for example from a resource lookup, marks the disk invalid without
            // showing any dialog.
            return false;
        }
    }

    /**
     * The three logos are loaded once so setImagePartition can reuse them for every row.
     */
    private void setObjects() {
        drawableApple = mainActivity.getResources().getDrawable(R.drawable.apple);
        drawableLinux = mainActivity.getResources().getDrawable(R.drawable.linux);
        drawableMs = mainActivity.getResources().getDrawable(R.drawable.ms);

        checkBoxBytes = mainActivity.findViewById(R.id.checkBoxbytes);
        checkBoxSectors = mainActivity.findViewById(R.id.checkBoxSectors);

        animateWindows = new AnimateWindows(mainActivity.getApplicationContext());
        alphaAnimation = new AlphaAnimation(1F, 0.7F);
        HeaderResize headerResize = new HeaderResize(mainActivity);
        headerResize.setUp();
    }

    private void showHeader() {
        TextView textViewDisk = mainActivity.findViewById(R.id.textViewDisk);
        TextView textViewSizeValue = mainActivity.findViewById(R.id.textViewSizeValue);
        TextView textViewSectorValue = mainActivity.findViewById(R.id.textViewSectorValue);
        TextView textViewPartitionTableValue = mainActivity.findViewById(R.id.textViewPartitionTableValue);

        // onClickUnit does not refresh these header fields; only the partition rows are rewritten.
        textViewDisk.setText("Disk " + Config.DEVICE + ":");
        textViewSizeValue.setText(FormatData.formatData(mainModel.getDiskGptVO().getSize(), mainModel.getDiskGptVO().getSectorSize()));
        textViewSectorValue.setText(String.format("%d", mainModel.getDiskGptVO().getSectorSize()));
        textViewPartitionTableValue.setText(mainModel.getDiskGptVO().getTableFormmatted());
    }

    private void showPartitionList() {
        try {
            // Old rows are removed so a repeated call does not duplicate them; the list stays
            // invisible until the slide-in animation at the end.
            mainActivity.linearLayoutPartitionList.removeAllViews();
            mainActivity.linearLayoutPartitionList.setVisibility(View.INVISIBLE);
            // Reset so row colours and captured indices start again from the first partition.
            this.idx = 0;
            for (PartitionGptVO partition : mainModel.getDiskGptVO().getListPartitions()) {
                // Final copy for the click listener, since the field idx keeps changing as the
                // loop runs.
                final int idxPartition = idx;
                LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.partition_entry_list, null);
                setValuesPartitionUiList(view, partition, idxPartition);
                // Rows are added even when hidden later, so child positions stay equal to list
                // indices, which onClickPartition and formatDataPartitionsUI rely on through
                // getChildAt.
                mainActivity.linearLayoutPartitionList.addView(view);

                // Only entries with code EMPTY below the size threshold are hidden; a partition
                // with a code is always shown, whatever its size.
                if (Config.HIDE_SMALL_PARTITIONS && partition.getCode() == Constants.EMPTY && partition.getSize() < Config.SIZE_HIDE_SMALL) {
                    view.setVisibility(View.GONE);
                }
                this.idx++;
            }
            animateWindows.animSliceInFromLeft(mainActivity.linearLayoutPartitionList);
        } catch (Exception ex) {
        }
        // Runs even if the loop above threw, reformatting whatever rows were added.
        formatDataPartitionsUI();
    }

    /**
     * For GPT the name column shows the partition name, for MBR its type; any other table value
     * leaves the layout's text.
     */
    private void setValuesPartitionUiList(View view, PartitionGptVO partition, final int idxPartition) {
        TextView textViewCreatePartitionTitle = view.findViewById(R.id.textViewCreatePartitionTitle);
        Button buttonImagePart = view.findViewById(R.id.buttonImagePart);

        TextView textViewCircleColor = view.findViewById(R.id.textViewCircleColor);
        TextView textViewNumPartition = view.findViewById(R.id.textViewNumPartition);
        TextView textViewStart = view.findViewById(R.id.textViewStart);
        TextView textViewEnd = view.findViewById(R.id.textViewEnd);
        TextView textViewSize = view.findViewById(R.id.textViewSize);
        TextView textViewName = view.findViewById(R.id.textViewName);
        TextView buttonFsPart = view.findViewById(R.id.buttonFsPart);

        textViewCreatePartitionTitle.setVisibility(View.GONE);
        // Called while idx equals idxPartition, so the circle takes colour colorsPieChunks[idx]
        // for this row.
        setColorPartitionEntryView(partition, buttonImagePart, textViewNumPartition, textViewCircleColor);

        textViewStart.setText(FormatData.formatData(partition.getStart(), mainModel.getDiskGptVO().getSectorSize()));
        textViewEnd.setText(FormatData.formatData(partition.getEnd(), mainModel.getDiskGptVO().getSectorSize()));
        textViewSize.setText(FormatData.formatData(partition.getSize(), mainModel.getDiskGptVO().getSectorSize()));
        if (Config.diskGptVO.getTable() == Constants.GPT)
            textViewName.setText(partition.getName());
        else if (Config.diskGptVO.getTable() == Constants.MBR)
            textViewName.setText(partition.getType());

        // Empty slots get a distinct background.
        if (partition.getCode() == Constants.EMPTY) {
            view.setBackground(mainActivity.getResources().getDrawable(R.drawable.entry_partition_empty));
        }

        buttonFsPart.setText(partition.getFsFormated());
        setImagePartition(buttonImagePart, partition.getCode());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap within one second is ignored.
                if (isDoubleClick()) {
                    return;
                }
                try {
                    // Highlights the slice with the same index in data set 0.
                    mainActivity.chart.highlightValue(idxPartition, 0);
                    v.startAnimation(alphaAnimation);
                } catch (Exception ignored) {
                }
            }
        });
    }

    private void showChartDisk(PieChart chart) {
        try {
            // Kept on the activity so the chart view can be reached from there later.
            mainActivity.chartMainView = new ChartMainView(chart, mainModel.getDiskGptVO(), this);
            mainActivity.chartMainView.createDiskChart();
        } catch (Exception ex) {
            Log.d("APartedGpt", "Fatal Exception in showChartDisk:" + ex.getMessage() + " " + ex.getCause());
        }
    }

    /**
     * Uses the field idx, not a parameter, so it depends on being called from the
     * showPartitionList loop. A list longer than colorsPieChunks throws here, which that loop's
     * catch absorbs, stopping the row building.
     */
    private void setColorPartitionEntryView(PartitionGptVO partitionGptVO, Button buttonImagePart, TextView textViewNumPartition, TextView textViewCircleColor) {
        textViewCircleColor.setText("");
        // The circle's background must be a GradientDrawable or the cast throws.
        GradientDrawable shape = (GradientDrawable) textViewCircleColor.getBackground();
        shape.setColor(ChartMainView.colorsPieChunks[idx]);

        if (partitionGptVO.getCode() == Constants.EMPTY) {
            textViewNumPartition.setText("");
            buttonImagePart.setVisibility(View.GONE);
        } else
            textViewNumPartition.setText(String.format("%d", partitionGptVO.getNum()));
    }

    /**
     * Any code not listed gets no logo.
     */
    private void setImagePartition(Button buttonImagePart, int code) {
        switch (code) {
            case 8305: //Linux
                buttonImagePart.setBackground(drawableLinux);
                break;
            case 64768: //Linux
                buttonImagePart.setBackground(drawableLinux);
                break;
            case 33536:
                buttonImagePart.setBackground(drawableLinux);
                break;
            case 33280:
                buttonImagePart.setBackground(drawableLinux);
                break;
            case 44800: //Apple
                buttonImagePart.setBackground(drawableApple);
                break;
            case 43008: //Apple
                buttonImagePart.setBackground(drawableApple);
                break;
            case 3073: //Ms/Windows
                buttonImagePart.setBackground(drawableMs);
                break;
            case 1792:
                buttonImagePart.setBackground(drawableMs);
                break;
            case 16896:
                buttonImagePart.setBackground(drawableMs);
                break;
            case 16897:
                buttonImagePart.setBackground(drawableMs);
                break;
            case 9984:
                buttonImagePart.setBackground(drawableMs);
                break;
            default:
                buttonImagePart.setBackground(null);
                break;
        }
    }


    /**
     * Rewrites the start, end and size text of each row from the partition list. The row index i
     * and the list index can drift apart: when the list entry is temporary, one entry is skipped.
     * For example, with rows [A, B] and list [A, T, B], where T is temporary, i=0 reads A at 0,
     * and i=1 skips T at 1 and reads B at 2.
     */
    private void formatDataPartitionsUI() {
        try {
            int idxPartition = 0;
            for (int i = 0; i < mainActivity.linearLayoutPartitionList.getChildCount(); i++) {
                //No tomamos en cuenta las particiones temporales
                PartitionGptVO partition = mainModel.getDiskGptVO().getListPartitions().get(idxPartition);
                if (partition.isTemp()) {
                    idxPartition = idxPartition + 1;
                    partition = mainModel.getDiskGptVO().getListPartitions().get(idxPartition);
                }
                //Colocamos los valores en la UI
                View view = mainActivity.linearLayoutPartitionList.getChildAt(i);
                TextView textViewStart = view.findViewById(R.id.textViewStart);
                TextView textViewEnd = view.findViewById(R.id.textViewEnd);
                TextView textViewSize = view.findViewById(R.id.textViewSize);

                textViewStart.setText(FormatData.formatData(partition.getStart(), mainModel.getDiskGptVO().getSectorSize()));
                textViewEnd.setText(FormatData.formatData(partition.getEnd(), mainModel.getDiskGptVO().getSectorSize()));
                textViewSize.setText(FormatData.formatData(partition.getSize(), mainModel.getDiskGptVO().getSectorSize()));
                idxPartition = idxPartition + 1;
            }
        } catch (Exception e) {
            // Any exception, including a list index past the end, stops the pass with the rows
            // only partly updated.
            Log.d("APartedGpt", "!Fatal->Exception formatDataPartitions:" + e.getMessage() + "->" + e.getCause());
        }
    }

    /**
     * A tap while an edit, create or resize panel is open only closes that panel and clears its
     * flag, checked in that order, one per tap. Otherwise an empty slot opens CreatePresenter with
     * its index, and anything else opens EditPresenter.
     */
    void onClickPartition(int idxPartition) {
        try {
            if (mainActivity.editingPartition) {
                try {
                    editPresenter.buttonCancel.performClick(); //Ocultamos el layout de edicion
                } catch (Exception ex) {
                }
                mainActivity.editingPartition = false;
                return;
            }
            if (mainActivity.creatingPartition) {
                try {
                    createPresenter.createView.buttonCancel.performClick(); //Ocultamos el layout de edicion
                } catch (Exception ex) {
                }
                mainActivity.creatingPartition = false;
                return;
            }

            if (mainActivity.resizingPartition) {
                try {
                    editPresenter.resizePresenter.createView.buttonCancel.performClick(); //Ocultamos el layout de edicion
                } catch (Exception ex) {
                }
                mainActivity.resizingPartition = false;
                return;
            }

            if (mainModel.getDiskGptVO().getListPartitions().get(idxPartition).getCode() == Constants.EMPTY) {
                createPresenter = new CreatePresenter(mainActivity, mainModel.getDiskGptVO().getListPartitions().get(idxPartition), idxPartition);
                createPresenter.showLayout();
            } else {
                editPresenter = new EditPresenter(mainActivity, mainModel.getDiskGptVO().getListPartitions().get(idxPartition));
                editPresenter.showLayout(idxPartition);
            }
            // Marks the tapped row as selected; other rows' backgrounds are not reset here.
            mainActivity.linearLayoutPartitionList.getChildAt(idxPartition).setBackground(mainActivity.getResources().getDrawable(R.drawable.entry_partition_selected));
        } catch (Exception ex) {
        }
    }

    /**
     * The two checkboxes act as mutually exclusive, and neither checked means FORMAT_GB. For
     * example, ticking bytes while sectors is on clears sectors and selects FORMAT_BYTES.
     */
    void onClickUnit(View view) {
        if (view.getId() == R.id.checkBoxbytes) {
            if (checkBoxBytes.isChecked()) {
                checkBoxSectors.setChecked(false);
            }
        } else {
            if (checkBoxSectors.isChecked()) {
                checkBoxBytes.setChecked(false);
            }
        }
        if (checkBoxBytes.isChecked())
            FORMAT_DATA_TYPE = Constants.FORMAT_BYTES;
        else if (checkBoxSectors.isChecked())
            FORMAT_DATA_TYPE = Constants.FORMAT_SECTORS;
        else
            FORMAT_DATA_TYPE = Constants.FORMAT_GB;

        formatDataPartitionsUI();
    }

    /**
     * Example: an accepted tap at 5000 ms records that time; a tap at 5600 returns true; a tap at
     * 6100 is accepted and records 6100.
     */
    private boolean isDoubleClick() {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return true;
        }
        // Only accepted taps update the time, so a stream of quick taps stays ignored until one
        // second has passed since the last accepted one.
        mLastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

}
