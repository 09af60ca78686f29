/*
 * Drives resizing of an existing partition by reusing the create-partition screen inherited from
 * CreatePresenter. The constructor takes the partition from the disk list and works out the
 * largest size it may reach from the free space right after it. showLayout makes sure a free slot
 * follows the partition, inserting a zero-size placeholder if needed, then opens and adapts the
 * CreateView. On confirm, a clone of the edited partition goes to EditModel.resize alongside a
 * progress bar. onClickCancel then restores the old start, end and size, removes or resets the
 * slot, redraws the chart and clears the activity's busy flags.
 */
package com.ralvatro.apartedgpt.Edit;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.Common.FormatData;
import com.ralvatro.apartedgpt.Create.CreatePresenter;
import com.ralvatro.apartedgpt.Create.CreateView;
import com.ralvatro.apartedgpt.MainUI.MainActivity;
import com.ralvatro.apartedgpt.R;
import com.ralvatro.apartedgpt.VO.PartitionGptVO;
import com.ralvatro.apartedgpt.Views.DialogConfirmation;
import com.ralvatro.apartedgpt.Views.ProgressBarCustom;

public class ResizePresenter extends CreatePresenter
{
    private EditPresenter editPresenter;
    /**
     * True only when addEmptyPartition inserted a placeholder, which tells
     * removeTempEmptyPartition to delete it rather than restore an existing entry.
     */
    private Boolean addedTempEmpty;

    ResizePresenter(MainActivity mainActivity, EditPresenter editPresenter, PartitionGptVO partitionGptVOSelected, int idxViewSelected)
    {
        super(mainActivity, partitionGptVOSelected, idxViewSelected);
        partitionGptVO = Config.diskGptVO.getListPartitions().get(idxViewSelected);
        // The starting size is saved so setOldValues can put it back when the resize ends.
        partitionGptVO.setOldSize(partitionGptVOSelected.getSize());

        this.editPresenter = editPresenter;

        PartitionGptVO partitionGptVONext = Config.diskGptVO.getListPartitions().get(idxViewSelected+1);

        // The partition can grow into the free space that follows it
        if(!partitionGptVO.getType().equals(Constants.LOGICAL_STR))
            if(partitionGptVONext.getCode() == Constants.EMPTY)
                maxSize = partitionGptVONext.getSize() + partitionGptVOSelected.getSize();

        // A logical partition can only grow into free space inside the extended area, which is
        // recognised by the empty extended space label rather than by the EMPTY code. For example,
        // a partition of size 100 followed by such free space of 50 gets maxSize 150; otherwise
        // maxSize is left as it was.
        if(partitionGptVO.getType().equals(Constants.LOGICAL_STR))
            if(partitionGptVONext.getFsFormated().equals(Config.resources.getString(R.string.empty_extended_space_str)))
                maxSize = partitionGptVONext.getSize() + partitionGptVOSelected.getSize();

        addedTempEmpty=false;
    }

    @Override
    public void showLayout()
    {
        // The layout opens only when none of the three busy flags is set, so only one such session
        // runs at a time.
        if(mainActivity.creatingPartition || mainActivity.editingPartition || mainActivity.resizingPartition)
            return;

        mainActivity.resizingPartition=true;
        // CREATE_LOADED stays false until every step below succeeds, so it is true only for a
        // fully built screen.
        CREATE_LOADED = false;

        try
        {
            // The free slot after the partition must already be in the list before the view, graph
            // and seek bar are set up.
            addTempEmptyPartition();

            createView = new CreateView(this, idxView);
            createView.show();
            createView.textViewCreatePartitionTitle.setText(R.string.resize_partition);

            if(Config.diskGptVO.getTable() != Constants.GPT)
            {
                createView.editTextNameType.setText(partitionGptVO.getType());
            }

            setActions();

            showPartitionGraph();
            paintPartitionGraph(0);
            setSeekBar();
            setListeners();

            final ScrollView scrollView = (ScrollView) mainActivity.findViewById(R.id.scrollViewPartitions);
            scrollView.scrollTo(0,  mainActivity.linearLayoutPartitionList.getChildAt(idxView).getTop());

            // Resizing keeps the file system and name, so the format option is hidden and those
            // controls are disabled.
            createView.checkBoxFormatCreate.setVisibility(View.GONE);
            createView.buttonFsPart.setOnClickListener(null);
            createView.editTextNameType.setEnabled(false);

            createView.buttonOk.setText(R.string.resize);
            CREATE_LOADED = true;
        }
        catch (Exception ex)
        {
            // Clearing the flag on failure lets a later create, edit or resize start again.
            mainActivity.resizingPartition = false;
            Log.d("APartedGpt", "!Fatal->Exception showLayout:" + ex.getMessage() + "->" + ex.getCause());
        }
    }

    // Uses the following free space, or inserts an empty placeholder after the partition
    @Override
    public void addTempEmptyPartition()
    {
        // By default the existing entry after the partition is the slot to grow into, and its size
        // is saved so removeTempEmptyPartition can restore it.
        newEmptyPartitionGptVO = Config.diskGptVO.getListPartitions().get(idxView+1);
        newEmptyPartitionGptVO.setOldSize(newEmptyPartitionGptVO.getSize());

        // A placeholder is inserted only when the next entry is not free space. On GPT disks that
        // means its code is not EMPTY; otherwise a primary partition tests the code and a logical
        // one tests for the empty extended space label. Other types get no placeholder.
        if(Config.diskGptVO.getTable() == Constants.GPT)
        {
            if(Config.diskGptVO.getListPartitions().get(idxView + 1).getCode() != Constants.EMPTY)
                addEmptyPartition();
        }
        else
            {
            if(partitionGptVO.getType().equals(Constants.PRIMARY_STR) && Config.diskGptVO.getListPartitions().get(idxView + 1).getCode() != Constants.EMPTY)
                addEmptyPartition();

            if(partitionGptVO.getType().equals(Constants.LOGICAL_STR) && !Config.diskGptVO.getListPartitions().get(idxView + 1).getFsFormated().equals(Config.resources.getString(R.string.empty_extended_space_str)))
                addEmptyPartition();
        }
    }

    private void addEmptyPartition()
    {
        newEmptyPartitionGptVO = new PartitionGptVO();
        newEmptyPartitionGptVO.setCode(Constants.EMPTY);
        newEmptyPartitionGptVO.setNum(Constants.EMPTY);
        newEmptyPartitionGptVO.setTemp(true);
        // The placeholder has size zero and starts and ends at the partition's end, so inserting
        // it changes no other partition.
        newEmptyPartitionGptVO.setStart(partitionGptVO.getEnd());
        newEmptyPartitionGptVO.setEnd(partitionGptVO.getEnd());
        newEmptyPartitionGptVO.setSize(0L);
        newEmptyPartitionGptVO.setType("");
        newEmptyPartitionGptVO.setFsFormated("");
        mainActivity.mainPresenter.mainModel.getDiskGptVO().getListPartitions().add(idxView + 1, newEmptyPartitionGptVO);
        addedTempEmpty = true;
    }

    @Override
    public void removeTempEmptyPartition()
    {
        // Removes the inserted placeholder from the list, or gives an existing free entry back its
        // saved size and clears its temp flag.
        if(addedTempEmpty)
            mainActivity.mainPresenter.mainModel.getDiskGptVO().getListPartitions().remove(newEmptyPartitionGptVO);
        else
        {
            newEmptyPartitionGptVO.setSize(newEmptyPartitionGptVO.getOldSize());
            newEmptyPartitionGptVO.setTemp(false);
        }
    }

    private void setOldValues()
    {
        // oldStart and oldEnd are inherited, and the size comes from the value saved in the
        // constructor, so any edits made on screen are undone.
        partitionGptVO.setStart(oldStart);
        partitionGptVO.setEnd(oldEnd);
        partitionGptVO.setSize(partitionGptVO.getOldSize());

        createView.linearLayoutPartition.setBackground(mainActivity.getResources().getDrawable(R.drawable.entry_partition));
        // These listeners replace the ones cleared or changed while resizing, so the row again
        // highlights its chart slice and the file system button again forwards clicks to its
        // parent view.
        createView.linearLayoutPartition.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                mainActivity.chart.highlightValue(idxView, 0);
                v.startAnimation(alphaAnimation);
            }
        });

        createView.buttonFsPart.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                mainActivity.performClickParentView(createView.buttonFsPart);
            }
        });

        createView.editTextEnd.setText(FormatData.formatData(partitionGptVO.getEnd(), mainActivity.mainPresenter.mainModel.getDiskGptVO().getSectorSize()));
        createView.editTextSize.setText(FormatData.formatData(partitionGptVO.getSize(), mainActivity.mainPresenter.mainModel.getDiskGptVO().getSectorSize()));
    }

    @Override
    public void onClickOk()
    {
        if(!validateSizeInput())
        {
            DialogConfirmation.showClose(Config.resources.getString(R.string.error), Config.resources.getString(R.string.wrong_size_value));
            return;
        }

        final Button[] buttons = DialogConfirmation.show(Config.resources.getString(R.string.resize_partition), Config.resources.getString(R.string.resize_partition_dialog), partitionGptVO);
        buttons[0].setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                try
                {
                    if (isDoubleClick())
                        return;

                    buttons[1].performClick();

                    // EditModel works on a clone because onClickCancel below resets partitionGptVO
                    // to its old start, end and size right after resize is called.
                    PartitionGptVO partitionGptVOCloned = (PartitionGptVO) partitionGptVO.clone();
                    EditModel editModel = new EditModel(editPresenter, partitionGptVOCloned, editPresenter.handlerDialogProgress);
                    editModel.resize();

                    editPresenter.progressBarCustom = new ProgressBarCustom(mainActivity, Config.resources.getString(R.string.preparing_device), false, Constants.ACTION_RESIZE_PARTITION);
                    editPresenter.progressBarCustom.createAndShow();
                    editPresenter.progressBarCustom.setTitle(Config.resources.getString(R.string.resize));
                    editPresenter.progressBarCustom.setMax(100);
                    editPresenter.progressBarCustom.setPartitionInfo(partitionGptVO);

                    // Restores the on-screen values after the job starts; the one-second check is
                    // cleared first, as the confirm tap has just been accepted.
                    mLastClickTime = 0;
                    onClickCancel();
                }
                catch (Exception ex) { }
            }
        });
    }

    @Override
    public void onClickCancel()
    {
        try
        {
            // A tap within one second of the last accepted one returns from the method at once,
            // which skips cancelResize as well.
            if (isDoubleClick())
                return;

            startAnimationCancel();
            createView.endCreateControls();
            createView.disableEditableTexts();
            setOldValues();
            // Values are restored and the placeholder removed before the chart data is reset, so
            // the chart reflects the list as it was before resizing.
            removeTempEmptyPartition();

            mainActivity.chartMainView.setData();
            mainActivity.chart.highlightValue(null);
            mainActivity.resizingPartition = false;
            mainActivity.editingPartition = false;
        }
        catch (Exception ex)
        {
            // Even when a step fails, both flags are cleared and cancelResize still runs after the
            // catch.
            mainActivity.resizingPartition = false;
            mainActivity.editingPartition = false;
            Log.d("APartedGpt", "!Fatal->Exception onClickCancel:" + ex.getMessage() + "->" + ex.getCause());
        }
        cancelResize();
    }

    private void cancelResize()
    {
        // The view is shared with partition creation, so its title goes back to the create title
        // and its labels back to the partition's values.
        createView.buttonFsPart.setText(partitionGptVO.getFsFormated());
        createView.textViewCreatePartitionTitle.setText(R.string.create_partition);
        createView.editTextNameType.setText(partitionGptVO.getType());
    }


    /**
     * Time of the last accepted confirm or cancel tap, in elapsedRealtime milliseconds.
     */
    private long mLastClickTime = 0;
    // Ignores clicks that come within one second of the last accepted one
    private boolean isDoubleClick()
    {
        if((SystemClock.elapsedRealtime() - mLastClickTime) < 1000)
            return true;
        else
            mLastClickTime = SystemClock.elapsedRealtime();

        return false;
    }
}
