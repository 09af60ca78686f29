/*
 * Runs the screen for creating a partition in a free region of a GPT disk, from the opening
 * animation to the final success dialog. showLayout flags the activity as busy, inserts a
 * temporary empty entry below the selected region, builds a CreateView, and connects the seek bar,
 * size field and buttons, which all feed updatePartitionFromUi. After confirmation, CreateModel
 * does the work and reports back through handlerDialogProgress, whose messages drive a
 * ProgressBarCustom dialog. Cancelling or finishing calls onClickCancel, which restores the
 * region's saved start, end, size and filesystem and removes the temporary entry.
 */
package com.ralvatro.apartedgpt.Create;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.Common.FormatData;
import com.ralvatro.apartedgpt.MainUI.MainActivity;
import com.ralvatro.apartedgpt.R;
import com.ralvatro.apartedgpt.VO.PartitionGptVO;
import com.ralvatro.apartedgpt.Views.DialogConfirmation;
import com.ralvatro.apartedgpt.Views.ProgressBarCustom;

/**
 * Presenter for create and creation layout
 * */
public class CreatePresenter {
    /**
     * Receives handlerDialogProgress in the constructor so that its progress and result messages
     * come back to this presenter.
     */
    private CreateModel createModel;
    public CreateView createView;
    public PartitionGptVO partitionGptVO;
    /**
     * Position of the selected region among the partition list rows; the temporary entry is
     * inserted at idxView + 1.
     */
    public int idxView;
    public MainActivity mainActivity;

    private ProgressBarCustom progressBarCustom;
    public AlphaAnimation alphaAnimation;

    /**
     * Start, end, size and filesystem of the free region, saved in the constructor before any edit
     * so removeTempEmptyPartition can put them back.
     */
    protected Long oldStart;
    protected Long oldEnd;
    /**
     * Upper bound for the new partition's size, and the 100% point of the seek bar.
     */
    protected Long maxSize;
    /**
     * Placeholder entry for the space left after the new partition; it holds maxSize minus the
     * chosen size.
     */
    protected PartitionGptVO newEmptyPartitionGptVO;
    String oldFs;

    /**
     * Constructor
     *
     * @param partitionGptVO : fillable partition data
     * @param idxView        : index in view. Starts with 0. Header included.
     *                       Example, sdb1 index in view is 2 (sda and sda1 first).
     */
    public CreatePresenter(MainActivity mainActivity, PartitionGptVO partitionGptVO, int idxView) {
        this.mainActivity = mainActivity;
        this.partitionGptVO = partitionGptVO;
        this.idxView = idxView;

        // handlerDialogProgress is a field initializer, so it is already built when this line
        // runs.
        createModel = new CreateModel(this, handlerDialogProgress);

        oldFs = partitionGptVO.getFsFormated();
        oldStart = partitionGptVO.getStart();
        oldEnd = partitionGptVO.getEnd();
        maxSize = partitionGptVO.getSize();

        //click animation on layouts
        alphaAnimation = new AlphaAnimation(1.0F, 0.7F);
    }


    /**
     * Stays false until the intro animation ends; until then the Cancel button does nothing.
     */
    protected boolean CREATE_LOADED = false;
    /**
     * Time of the last accepted click, shared by every button this presenter wires up.
     */
    private long mLastClickTime = 0;

    /**
     * Instantiates a create view for pending selected partition,
     * adds a temporal empty partition below, and sets actions for downlying buttons and seekBar.
     */
    public void showLayout() {
        // The three activity flags allow only one create, edit or resize at a time, and this
        // method sets creatingPartition itself.
        if (mainActivity.creatingPartition ||
                mainActivity.editingPartition || mainActivity.resizingPartition)
            return;//avoids action over multiple partitions

        mainActivity.creatingPartition = true;
        CREATE_LOADED = false;
        // The steps run in this order: the temporary entry exists before the view is built for
        // idxView, the graph canvas exists before it is painted, and the edits are filled before
        // the intro animation starts moving them.
        try {
            //add empty partition...
            addTempEmptyPartition();

            //instantiate layout
            createView = new CreateView(this, this.idxView);
            createView.show();
            createView.buttonOk.setText(R.string.create);

            //init animations
            alphaAnimation = new AlphaAnimation(1F, 0.7F);

            //Set actions
            setActions();

            //init graph and seekBar
            showPartitionGraph();
            paintPartitionGraph(0);
            setSeekBar();

            //listeners
            setListeners();

            //update fields before scrolling
            updateEditEndFromSeekBar(0);
            updateEditSizeFromSeekBar(0);

            //...and scroll to selected partition
            startAnimationIntro();

        } catch (Exception e) {
            // Any failure here is only logged, and creatingPartition stays set.
            Log.d("APartedGpt", "!Fatal->Exception showLayout:" + e.getMessage() + "->" + e.getCause());
        }
    }


    /**
     * Accept button action.
     * Prepares the creation:
     * Validates inputs fs and size
     * Updates new temporal size partition with UI fields
     * Saves partition data in temporal class and shows confirmation window.
     */
    public void onClickOk() {
        String fs = createView.buttonFsPart.getText().toString();
        String name = createView.editTextNameType.getText().toString();

        // A blank choice or either "empty space" label counts as no filesystem; this is accepted
        // only when the type name is the extended-partition string, and then the filesystem
        // becomes that same string.
        if (fs.equals(Config.resources.getString(R.string.empty_space_str)) ||
                fs.equals("") ||
                fs.equals(Config.resources.getString(R.string.empty_extended_space_str))) {
            if (!name.equals(Constants.EXTENDED_STR)) {//extended exception...
                DialogConfirmation.showClose(Config.resources.getString(R.string.info), Config.resources.getString(R.string.select_filesystem));
                return;
            }
            fs = Constants.EXTENDED_STR;
        }

        //numeric inputs
        if (!validateSizeInput()) {
            DialogConfirmation.showClose(Config.resources.getString(R.string.error), Config.resources.getString(R.string.wrong_size_value));
            return;
        }
        // Copies the edited size into partitionGptVO before the dialog, so the dialog shows the
        // final start, end and size.
        updatePartitionFromUi();

        partitionGptVO.setFsFormated(fs);
        partitionGptVO.setType(name);

        //Show confirmation
        showConfirmationCreate();

    }


    /**
     * Shows confirmation dialog with partition data and proccess progression
     */
    private void showConfirmationCreate() {
        // Read once here, so the type shown in the dialog is the one set again when the user
        // confirms.
        final String type = createView.editTextNameType.getText().toString();

        //Show dialog progress information after confirmation, with partition information.
        final Button[] buttons = DialogConfirmation.show(
                Config.resources.getString(R.string.create_partition),
                Config.resources.getString(R.string.create_partition_dialog),
                partitionGptVO);

        // Confirm button: starts the model with the format checkbox value, then opens the progress
        // dialog that handler messages will update.
        buttons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (isDoubleClick())
                        return;
                    // The dialog is closed before the work starts so it cannot be confirmed twice.
                    DialogConfirmation.dialogConfirmationWithPartInfo.dismiss();
                    partitionGptVO.setType(type);
                    createModel.createPartition(createView.checkBoxFormatCreate.isChecked());
                    progressBarCustom = new ProgressBarCustom(mainActivity, Config.resources.getString(R.string.preparing_device), false, Constants.ACTION_CREATE_PARTITION);
                    progressBarCustom.createAndShow();
                    progressBarCustom.setTitle(Config.resources.getString(R.string.create));
                    progressBarCustom.setMax(100);
                    progressBarCustom.setPartitionInfo(partitionGptVO);
                } catch (Exception e) {
                }
            }
        });

        // Decline button: clears the type set by onClickOk and closes the dialog; sizes and start
        // are left as edited.
        buttons[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    partitionGptVO.setType("");
                    DialogConfirmation.dialogConfirmationWithPartInfo.dismiss();
                } catch (Exception e) {
                }
            }
        });
    }



    /**
     * Set buttons actions.
     */
    public void setActions() {
        //filesystem
        createView.buttonFsPart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoubleClick()) return;
                // Opens the filesystem chooser with this presenter, which it can use to set the
                // choice.
                new ChooseFsView(CreatePresenter.this).show();
            }
        });

        //Ok
        createView.buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoubleClick()) return;
                onClickOk();
            }
        });

        //Cancel
        createView.buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoubleClick()) return;
                // Clicks made before the intro animation has finished are ignored, so cancel
                // cannot run while the animation is still writing the edits.
                if (CREATE_LOADED)//avoids quick double beginning clicks
                    onClickCancel();
            }
        });

    }


    /**
     * Adds temporal empty partition just under the selected one, with empty selected partition size.
     * Updates global object data.
     */
    public void addTempEmptyPartition() {
        // The placeholder starts as a copy of the whole free region's bounds;
        // updatePartitionFromUi later shrinks its size as the new partition grows.
        newEmptyPartitionGptVO = new PartitionGptVO();
        newEmptyPartitionGptVO.setCode(Constants.EMPTY);
        newEmptyPartitionGptVO.setNum(Constants.EMPTY);
        newEmptyPartitionGptVO.setTemp(true);
        newEmptyPartitionGptVO.setStart(partitionGptVO.getStart());
        newEmptyPartitionGptVO.setEnd(partitionGptVO.getEnd());
        newEmptyPartitionGptVO.setSize(partitionGptVO.getSize());
        newEmptyPartitionGptVO.setType("");
        newEmptyPartitionGptVO.setFsFormated("");
        // Marks the selected region as the one being created.
        partitionGptVO.setNum(Constants.CREATING);

        // Inserts directly into the disk model's live partition list, which the chart and list
        // views read.
        mainActivity.mainPresenter.mainModel.getDiskGptVO().getListPartitions().add(idxView + 1, newEmptyPartitionGptVO);
    }


    /**
     * Restores the selected partition's original values and removes the temporal empty partition.
     */
    public void removeTempEmptyPartition() {
        // Code and num go back to EMPTY, undoing the CREATING mark set in addTempEmptyPartition.
        partitionGptVO.setCode(Constants.EMPTY);
        partitionGptVO.setNum(Constants.EMPTY);
        partitionGptVO.setStart(oldStart);
        partitionGptVO.setEnd(oldEnd);
        partitionGptVO.setSize(maxSize);
        partitionGptVO.setFsFormated(oldFs);//original filesystem back

        //remove from temporal list...
        mainActivity.mainPresenter.mainModel.getDiskGptVO().getListPartitions().remove(newEmptyPartitionGptVO);
    }


    /**
     * The bar runs 0 to 100, a percentage of maxSize.
     */
    protected void setSeekBar() {
        createView.seekBarSize.setMax(100);

        SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only a drag by the user rewrites the edits from the bar; when validateSizeInput
                // or the intro animation moves the bar, the edits are left as set there.
                if (fromUser) {
                    updateEditEndFromSeekBar(progress);
                    updateEditSizeFromSeekBar(progress);
                }

                // Runs for every change, including programmatic ones, so the model and graph
                // always match the current size text.
                updatePartitionFromUi();
                paintPartitionGraph(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        createView.seekBarSize.setOnSeekBarChangeListener(seekBarListener);
    }


    /**
     * Updates global data with created partition data for partition selected in view.
     */
    private void updatePartitionFromUi() {
        try {
            // The size field is the source of truth; end is start + size. Example: start 2048,
            // size 4000 gives end 6048, and the temporary entry gets maxSize - 4000.
            long newSize = FormatData.getBytesFromSize(createView.editTextSize.getText().toString(), Config.diskGptVO.getSectorSize());
            long newEnd = (partitionGptVO.getStart() + newSize);
            String maxSizeGb = FormatData.formatData(maxSize, Config.diskGptVO.getSectorSize(), Constants.FORMAT_GB);
            String newSizeGb = FormatData.formatData(newSize, Config.diskGptVO.getSectorSize(), Constants.FORMAT_GB);

            //current partition
            partitionGptVO.setSize(newSize);
            partitionGptVO.setEnd(newEnd);

            //if the size shows as the maximum, use the whole maxSize
            if (maxSizeGb.equals(newSizeGb)) {
                partitionGptVO.setSize(maxSize);
                partitionGptVO.setEnd(partitionGptVO.getStart()+this.maxSize);
            }

            //temporal partition
            newEmptyPartitionGptVO.setSize(maxSize - newSize);//temporal up to limit

            //update chart
            mainActivity.chartMainView.setData();
        } catch (Exception e) {
        }
    }


    /**
     * Update edit to values dragging seekBar
     */
    private void updateEditEndFromSeekBar(int progress) {
        try {
            // progress * maxSize is computed in long because maxSize is a Long. Example: start
            // 2048, maxSize 10000, progress 25 gives 2048 + 2500 = 4548.
            final long newEndProgress = partitionGptVO.getStart() + (progress * this.maxSize / 100L);

            //update edits
            createView.editTextEnd.setText(FormatData.formatData(newEndProgress, mainActivity.mainPresenter.mainModel.getDiskGptVO().getSectorSize()));
        } catch (Exception e) {
        }
    }


    /**
     * Updates edit size dragging seekBars
     */
    private void updateEditSizeFromSeekBar(int progress) {
        try {
            // Same percentage as the end field without the start offset: progress 25 of maxSize
            // 10000 gives 2500.
            final long newEndProgressSize = (progress * this.maxSize / 100L);

            //update edits
            createView.editTextSize.setText(FormatData.formatData(newEndProgressSize, mainActivity.mainPresenter.mainModel.getDiskGptVO().getSectorSize()));
        } catch (Exception e) {
        }
    }

    /**
     * Built once by showPartitionGraph and reused by every paintPartitionGraph call; painting
     * before that throws inside the try and is ignored.
     */
    private Paint paint;
    private Canvas canvas;
    private int widthPartGraph;

    protected void showPartitionGraph() {
        try {
            paint = new Paint();
            // Graph width is the screen width minus 100 density-independent pixels; the bitmap is
            // 25 dp high.
            widthPartGraph = Config.resources.getDisplayMetrics().widthPixels - (int) (100 * (Config.resources.getDisplayMetrics().density)); //final width...
            Bitmap bmOverlay = Bitmap.createBitmap(widthPartGraph, (int) (25 * (Config.resources.getDisplayMetrics().density)), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bmOverlay);
            // The ImageView shows the bitmap the canvas draws into, so later paints only need the
            // view to be invalidated.
            ImageView graphImageView = new ImageView(mainActivity);
            graphImageView.setImageBitmap(bmOverlay);
            createView.linearLayoutGraph.addView(graphImageView);
        } catch (Exception ex) {
        }
    }


    protected void paintPartitionGraph(int progress) {
        try {
            // Clears any shader so the plain colors below are used.
            paint.setShader(null);

            // Paints the whole strip white first, then the used part over it, so shrinking the
            // size removes the old fill.
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, widthPartGraph, 50 * (Config.resources.getDisplayMetrics().density), paint);

            paint.setColor(Color.parseColor("#99CCFF"));
            // Integer math: progress 30 on a 980-pixel strip fills 30 * 980 / 100 = 294 pixels.
            canvas.drawRect(0, 0, (progress * widthPartGraph / 100), 50 * (Config.resources.getDisplayMetrics().density), paint); //progress

            // The canvas writes straight into the bitmap, so the views are invalidated to show the
            // new pixels.
            createView.linearLayoutPartitionUI.requestLayout();
            createView.linearLayoutPartitionUI.invalidate();
            createView.linearLayoutGraph.requestLayout();
            createView.linearLayoutGraph.invalidate();

        } catch (Exception ex) {
        }
    }


    /**
     * Restore empty partition to creation mode view.
     */
    private void setOldValues() {

        // Shows the full free region again in the end and size fields.
        updateEditEndFromSeekBar(100);
        updateEditSizeFromSeekBar(100);
        this.mainActivity.chartMainView.setData();
        this.mainActivity.chart.highlightValue(null);
        createView.linearLayoutPartition.setBackground(Config.resources.getDrawable(R.drawable.entry_partition_empty));
        // Row clicks now highlight the region's chart entry, as for other rows outside create
        // mode.
        createView.linearLayoutPartition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoubleClick()) return;
                mainActivity.chart.highlightValue(idxView, 0);
                v.startAnimation(alphaAnimation);
            }
        });

        createView.buttonFsPart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filesystem button now forwards clicks to its parent row instead of opening
                // the chooser.
                mainActivity.performClickParentView(createView.buttonFsPart);
            }
        });

    }


    /**
     * Stops create event and activates event on click on view.
     */
    public void onClickCancel() {
        // Order matters: controls are closed and the edits disabled before the placeholder is
        // removed and the row is reset to an empty region.
        try {
            startAnimationCancel();

            createView.endCreateControls();
            createView.disableEditableTexts();
            removeTempEmptyPartition();
            setOldValues();
        } catch (Exception e) {
            Log.d("APartedGpt", "!Fatal->Exception onClickCancel:" + e.getMessage() + "->" + e.getCause());
        }
        // Outside the try, so the busy flag is cleared even when a step above throws, letting
        // another action start.
        mainActivity.creatingPartition = false;
    }


    /**
     * Animates cancel shrinking and fading out the create view.
     */
    protected void startAnimationCancel() {
        // Shrinks and fades the create view from full size to nothing over 150 ms; the view is not
        // removed here.
        ValueAnimator animatorCreateView = ValueAnimator.ofFloat(1f, 0f);
        animatorCreateView.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                createView.createView.setScaleX(value);
                createView.createView.setScaleY(value);
                createView.createView.setAlpha(value);
            }
        });

        animatorCreateView.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });

        animatorCreateView.setDuration(150);
        animatorCreateView.start();
    }


    /**
     * Set input editActions
     */
    protected void setListeners() {
        // The text watcher has no effect; sizes are checked on focus change and on the Done key
        // instead.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        createView.editTextSize.addTextChangedListener(textWatcher);
        // Runs on both gaining and losing focus, correcting the field each time.
        createView.editTextSize.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                validateSizeInput();
            }
        });


        createView.editTextSize.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // Only the Done action is consumed; other editor actions go on to the default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    validateSizeInput();

                    handled = true;
                }
                return handled;
            }
        });

    }

    /**
     * Validates input sizes for right and fits partition sizes.
     *
     * @return Boolean - false if size is below 1MB or above the maximum size
     */
    protected boolean validateSizeInput() {
        try {

            // Returns false and resets the field when the value is too small, too large, or cannot
            // be parsed; otherwise it updates the end field and bar and returns true.
            int sectorSize = Config.diskGptVO.getSectorSize();

            Long newSize = FormatData.getBytesFromSize(createView.editTextSize.getText().toString(), sectorSize);
            String maxSizeGb = FormatData.formatData(this.maxSize, sectorSize, Constants.FORMAT_GB);
            String newSizeGb = FormatData.formatData(newSize, sectorSize, Constants.FORMAT_GB);

            // The lower limit is 1024 * 1024 in the units getBytesFromSize returns; smaller values
            // are raised to it.
            if (newSize < 1024 * 1024) {
                createView.editTextSize.setText(FormatData.formatData(1024L * 1024, sectorSize));
                createView.seekBarSize.setProgress((int) (100L / (this.maxSize)));
                return false;
            }

            // A value slightly over maxSize is still accepted when it prints the same in GB,
            // because the GB text of maxSize can round down below maxSize.
            if (newSize > this.maxSize && !maxSizeGb.equals(newSizeGb)) {
                createView.editTextSize.setText(FormatData.formatData(this.maxSize, sectorSize));
                createView.seekBarSize.setProgress(100);
                return false;
            }

            //already validated, update
            createView.editTextEnd.setText(FormatData.formatData((newSize + partitionGptVO.getStart()), sectorSize));
            // Bar position is the size as a share of maxSize: 2500 of 5000 gives 50.
            createView.seekBarSize.setProgress((int) ((newSize * 100) / this.maxSize));

            //check fake limits out of bounds
            if (maxSizeGb.equals(newSizeGb)) {
                createView.editTextEnd.setText(FormatData.formatData(partitionGptVO.getStart() + this.maxSize, sectorSize));
                createView.seekBarSize.setProgress(100);
            }

            createView.seekBarSize.requestLayout();
            createView.editTextEnd.requestLayout();

        } catch (Exception ex) {
            // Parse and format failures are logged and reported as invalid input.
            Log.d("APartedGpt", "Exception validating input sizes:" + ex.getMessage());
            return false;
        }

        return true;
    }


    /**
     * Animates seekBar from 100% down to 0% and scrolls to selected partition.
     */
    private void startAnimationIntro() {

        final ScrollView scrollViewPartitions = mainActivity.findViewById(R.id.scrollViewPartitions);

        // Sweeps from 100% to 0% over 500 ms so the user sees the range before starting from an
        // empty size.
        ValueAnimator animatorSeekBar = ValueAnimator.ofInt(100, 0);
        animatorSeekBar.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();

                // The edits are set before the bar moves, because the bar's listener reads the
                // size text to update the model.
                updateEditEndFromSeekBar(value);
                updateEditSizeFromSeekBar(value);
                createView.seekBarSize.setProgress(value);
                createView.seekBarSize.requestLayout();

            }
        });
        animatorSeekBar.setDuration(500);
        animatorSeekBar.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancel is enabled only here, after the last frame, and the list then scrolls so
                // the selected row is at its top.
                CREATE_LOADED = true;
                scrollViewPartitions.scrollTo(0, mainActivity.linearLayoutPartitionList.getChildAt(idxView).getTop());
            }
        });
        animatorSeekBar.start();
    }


    /**
     * Check for impatient user double-clicks
     * 1000ms
     */
    private boolean isDoubleClick() {
        // A click within 1000 ms of the last accepted one is rejected and does not reset the
        // timer, so repeated fast taps are all ignored until a second has passed.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return true;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return false;
    }


    //----------------------------shell events----------------------------

    private Handler handlerDialogProgress = new Handler() {
        // Each message carries its case in the "custom_progress" int; text comes in "new_message"
        // and percentages in "new_progress". Unknown cases and any exception are ignored.
        public void handleMessage(Message msg) {
            try {
                final int case_message = msg.getData().getInt("custom_progress");
                String info;
                switch (case_message) {
                    case Constants.HANDLE_SET_MESSAGE:
                        String data = msg.getData().getString("new_message");
                        handleSetMessage(data);
                        break;
                    case Constants.HANDLE_SET_PARTITION_INFO:
                        info = msg.getData().getString("new_message");
                        handleSetPartitionInfo(info);
                        break;
                    case Constants.HANDLE_UPDATE_PROGRESS:
                        int progress = msg.getData().getInt("new_progress");
                        handleUpdateProgress(progress);
                        break;
                    case Constants.HANDLE_REWARD_ACCEPTED:
                        handleRewardAccepted();
                        break;
                    case Constants.HANDLE_FINALIZED:
                        handleFinalize();
                        break;
                    case Constants.HANDLE_UNEXPECTED_ERROR:
                        String error = msg.getData().getString("new_message");
                        handleUnexpectedError(error);
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
            }
        }
    };


    /**
     * Dialog set custom message.
     */
    private void handleSetMessage(String data) {
        // The progress dialog may not exist yet when a message is handled, so each handler checks
        // for null.
        if (progressBarCustom != null) {
            progressBarCustom.setMessage(data);
        }
    }

    /**
     * Starts the creation and shows the progress dialog.
     */
    private void handleRewardAccepted() {
        // Does the same as the confirm button, but passes true as the third argument to
        // ProgressBarCustom and does not set a maximum.
        createModel.createPartition(createView.checkBoxFormatCreate.isChecked());
        progressBarCustom = new ProgressBarCustom(mainActivity, Config.resources.getString(R.string.preparing_device), true, Constants.ACTION_CREATE_PARTITION);
        progressBarCustom.createAndShow();
        progressBarCustom.setTitle(Config.resources.getString(R.string.create));
        progressBarCustom.setPartitionInfo(partitionGptVO);
    }


    /**
     * Dialog set message and reloads partition info
     */
    private void handleSetPartitionInfo(String message) {
        if (progressBarCustom != null) {
            progressBarCustom.setMessage(message);
            // Shows the partition data again, since the model may have changed it.
            progressBarCustom.setPartitionInfo(partitionGptVO);
        }
    }


    /**
     * Progress to dialog
     */
    private void handleUpdateProgress(int progress) {
        if (progressBarCustom != null) {
            progressBarCustom.setProgress(progress);
            // Redraws the dialog after setting the new value.
            progressBarCustom.refreshProgress();
        }
    }


    /**
     * Shows error message and turns the progressbar cancel button into a close button.
     */
    private void handleUnexpectedError(String error) {
        // The dialog stays open with the error, and its button now only closes it; the main view
        // is reset either way.
        if (progressBarCustom != null) {
            progressBarCustom.setMessage(error);
            progressBarCustom.buttonCancel.setText(R.string.close);
            progressBarCustom.buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressBarCustom.cancel();
                }
            });
        }
        mainActivity.mainPresenter.showMainView();
    }


    /**
     * Finalize creation process
     */
    private void handleFinalize() {
        // Runs the full cancel path first, which removes the placeholder and clears the busy flag
        // before the main view reloads.
        onClickCancel();

        mainActivity.mainPresenter.showMainView();
        if (progressBarCustom != null) {
            progressBarCustom.cancel();
        }

        final Button[] buttons = DialogConfirmation.showInfo(
                Config.resources.getString(R.string.success),
                Config.resources.getString(R.string.partition_created));
        buttons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The success dialog's first button clicks its second one to get that button's
                // action, then asks the activity's ad object to show an interstitial.
                buttons[1].performClick();//trigger de main view
                mainActivity.advertissing.showInterstialByClicks();
            }
        });
    }

}
