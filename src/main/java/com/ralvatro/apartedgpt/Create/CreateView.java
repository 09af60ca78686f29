/*
 * Turns one existing row of the activity's partition list into an inline form for creating a
 * partition. show() runs the setup steps in a fixed order: it finds widgets in the row and in a
 * newly inflated create_tool_layout, appends that layout, switches the row to create mode, styles
 * and animates the controls, fills the name/type field and attaches the type popup.
 * endCreateControls reverses the visibility changes and removes the inflated layout, while
 * disableEditableTexts removes focus and edit styling from the fields. Several widgets are public
 * fields that other classes can read.
 */
package com.ralvatro.apartedgpt.Create;

import android.app.Service;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvatro.apartedgpt.Common.AnimateWindows;
import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.R;
import com.ralvatro.apartedgpt.Views.MView;

public class CreateView implements MView, PopupMenu.OnMenuItemClickListener {

    LinearLayout linearLayoutPartitionUI, linearLayoutGraph;
    public LinearLayout linearLayoutPartition;
    public TextView buttonFsPart;
    public EditText editTextNameType, editTextSize, editTextEnd;
    private EditText editTextStart;
    private TextView textViewCircleColor, textViewNameCreate, textViewFsCreate, textViewSizeCreate, textViewEndCreate, textViewNumPartition;
    public TextView textViewCreatePartitionTitle;
    public Button buttonOk, buttonCancel;
    private CreatePresenter createPresenter;
    private int idxView;
    View createView;
    public CheckBox checkBoxFormatCreate;
    SeekBar seekBarSize;

    public CreateView(CreatePresenter createPresenter, int idxView) {
        this.createPresenter = createPresenter;
        this.idxView = idxView;
    }


    /**
     * setObjectsUI must run first because every later step uses the fields it assigns. setValues
     * runs after setTextEditables so that, for non-GPT tables, it can make the name field
     * unfocusable again. Any exception is only logged, which can leave the row partly converted.
     */
    public void show() {
        try {
            setObjectsUI();
            setTextEditables();
            prepareCreateControls();
            setStyles();
            setAnimations();
            setValues();
            setActions();
        } catch (Exception e) {
            Log.d("APartedGpt", "!Fatal->Exception showLayout:" + e.getMessage() + "->" + e.getCause());
        }
    }


    public void setObjectsUI() {
        // idxView selects the row by position. If it is out of range, getChildAt returns null and
        // the next lookup throws, which show() catches.
        linearLayoutPartition = (LinearLayout) createPresenter.mainActivity.linearLayoutPartitionList.getChildAt(idxView);
        LayoutInflater inflater = (LayoutInflater) createPresenter.mainActivity.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means the layout is attached later, by addView.
        createView = inflater.inflate(R.layout.create_tool_layout, null);

        // Most widgets already live in the row itself. Only the seek bar, the two layouts and the
        // OK/Cancel buttons come from the inflated create layout.
        textViewEndCreate = (TextView) linearLayoutPartition.findViewById(R.id.textViewEndCreate);
        textViewSizeCreate = (TextView) linearLayoutPartition.findViewById(R.id.textViewSizeCreate);
        textViewCircleColor = (TextView) linearLayoutPartition.findViewById(R.id.textViewCircleColor);
        textViewNumPartition = (TextView) linearLayoutPartition.findViewById(R.id.textViewNumPartition);
        textViewCreatePartitionTitle = (TextView) linearLayoutPartition.findViewById(R.id.textViewCreatePartitionTitle);
        textViewNameCreate = (TextView) linearLayoutPartition.findViewById(R.id.textViewNameCreate);
        textViewFsCreate = (TextView) linearLayoutPartition.findViewById(R.id.textViewFsCreate);

        linearLayoutPartitionUI = (LinearLayout) createView.findViewById(R.id.linearLayoutPartitionUI);
        linearLayoutGraph = (LinearLayout) createView.findViewById(R.id.linearLayoutGraph);
        seekBarSize = (SeekBar) createView.findViewById(R.id.seekBarSize);

        editTextStart = (EditText) linearLayoutPartition.findViewById(R.id.textViewStart);
        editTextEnd = (EditText) linearLayoutPartition.findViewById(R.id.textViewEnd);
        editTextSize = (EditText) linearLayoutPartition.findViewById(R.id.textViewSize);
        editTextNameType = (EditText) linearLayoutPartition.findViewById(R.id.textViewName);
        buttonFsPart = (TextView) linearLayoutPartition.findViewById(R.id.buttonFsPart);

        buttonOk = (Button) createView.findViewById(R.id.buttonOkCreate);
        buttonCancel = (Button) createView.findViewById(R.id.buttonCancelCreate);
        checkBoxFormatCreate = (CheckBox) linearLayoutPartition.findViewById(R.id.checkBoxFormatCreate);


        linearLayoutPartition.addView(createView);
        // Removes the row's click handler while the form is open.
        linearLayoutPartition.setOnClickListener(null);
        seekBarSize.setProgress(0);
    }


    private void setTextEditables() {
        editTextSize.setFocusableInTouchMode(true);
        editTextSize.setFocusable(true);
        editTextNameType.setFocusableInTouchMode(true);
        editTextNameType.setFocusable(true);
    }


    private void prepareCreateControls() {
        // The start field is hidden in create mode, and the create-only labels and the format
        // checkbox are shown.
        editTextStart.setVisibility(View.GONE);
        textViewEndCreate.setVisibility(View.VISIBLE);
        textViewSizeCreate.setVisibility(View.VISIBLE);
        textViewCircleColor.setVisibility(View.GONE);
        textViewNumPartition.setVisibility(View.GONE);
        textViewCreatePartitionTitle.setVisibility(View.VISIBLE);
        textViewNameCreate.setVisibility(View.VISIBLE);
        textViewFsCreate.setVisibility(View.VISIBLE);
        checkBoxFormatCreate.setVisibility(View.VISIBLE);
    }


    public void endCreateControls() {
        editTextStart.setVisibility(View.VISIBLE);
        textViewEndCreate.setVisibility(View.GONE);
        textViewSizeCreate.setVisibility(View.GONE);
        textViewCircleColor.setVisibility(View.VISIBLE);
        textViewNumPartition.setVisibility(View.VISIBLE);
        textViewCreatePartitionTitle.setVisibility(View.GONE);
        textViewNameCreate.setVisibility(View.GONE);
        textViewFsCreate.setVisibility(View.GONE);
        // Drops the filesystem click handler, puts back the filesystem text saved in the
        // presenter's oldFs and detaches the inflated layout. After this the row shows its normal
        // partition view again.
        buttonFsPart.setOnClickListener(null);
        checkBoxFormatCreate.setVisibility(View.GONE);

        editTextNameType.setText("");
        buttonFsPart.setText(createPresenter.oldFs);

        linearLayoutPartition.removeView(createView);
        buttonFsPart.setVisibility(View.VISIBLE);
    }


    /**
     * Turns every field into plain read-only text. It removes focus, the editbox background and
     * the padding, and clears the name field's click listener so the type popup can no longer
     * open.
     */
    public void disableEditableTexts() {
        editTextStart.setFocusableInTouchMode(false);
        editTextStart.setFocusable(false);
        editTextEnd.setFocusableInTouchMode(false);
        editTextEnd.setFocusable(false);
        editTextSize.setFocusableInTouchMode(false);
        editTextSize.setFocusable(false);
        editTextNameType.setFocusableInTouchMode(false);
        editTextNameType.setFocusable(false);
        buttonFsPart.setFocusableInTouchMode(false);
        buttonFsPart.setFocusable(false);

        editTextEnd.requestLayout();
        editTextEnd.setBackground(null);
        editTextSize.setBackground(null);
        editTextNameType.setBackground(null);
        buttonFsPart.setBackground(null);
        editTextNameType.setPadding(0, 0, 0, 0);
        editTextSize.setPadding(0, 0, 0, 0);
        editTextEnd.setPadding(0, 0, 0, 0);
        editTextNameType.setOnClickListener(null);
    }


    public void setStyles() {
        // Gives the editable fields the platform editbox background. disableEditableTexts later
        // sets these backgrounds back to null.
        editTextEnd.setBackground(createPresenter.mainActivity.getResources().getDrawable(android.R.drawable.editbox_background));
        editTextSize.setBackground(createPresenter.mainActivity.getResources().getDrawable(android.R.drawable.editbox_background));
        editTextNameType.setBackground(createPresenter.mainActivity.getResources().getDrawable(android.R.drawable.editbox_background));
        buttonFsPart.setBackground(createPresenter.mainActivity.getResources().getDrawable(android.R.drawable.editbox_background));
    }


    public void setValues() {
        // For GPT tables the field is a free-text name. For any other table it becomes a type
        // field that cannot be typed into, starts at PRIMARY_STR and can only be changed through
        // the popup attached in setActions.
        if (Config.diskGptVO.getTable() == Constants.GPT) {
            textViewNameCreate.setText(R.string.name);

        } else {
            textViewNameCreate.setText(R.string.type);
            editTextNameType.setFocusableInTouchMode(false);
            editTextNameType.setFocusable(false);
            editTextNameType.setText(Constants.PRIMARY_STR);
            buttonFsPart.setVisibility(View.VISIBLE);
            checkBoxFormatCreate.setVisibility(View.VISIBLE);
            textViewFsCreate.setVisibility(View.VISIBLE);
        }


        // Runs for every table kind. If the row's filesystem text equals the
        // empty_extended_space_str resource, the type is overwritten with LOGICAL_STR. This also
        // replaces PRIMARY_STR set just above.
        if (buttonFsPart.getText().toString().equals(Config.resources.getString(R.string.empty_extended_space_str))) {
            editTextNameType.setText(Constants.LOGICAL_STR);
        }

    }

    public void setAnimations() {
        AnimateWindows.setAnimationButton(buttonFsPart);
        AnimateWindows.setAnimationButton(buttonOk);
        AnimateWindows.setAnimationButton(buttonCancel);
    }


    public void setActions() {
        //>El tipo de partición solo se cambia/muestra en MBR
        if (Config.diskGptVO.getTable() == Constants.GPT || Config.diskGptVO.hasExtendedPart()) {
            // In these cases no popup is attached, so the type stays whatever setValues put there.
            return;
        }

        editTextNameType.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears the filesystem shown on the button and stored in the presenter's
                // partitionGptVO before offering a new type, so a filesystem chosen earlier is not
                // kept.
                buttonFsPart.setText("");
                createPresenter.partitionGptVO.setFsFormated("");

                PopupMenu popup = new PopupMenu(Config.ctx, v);
                // This view handles the menu choice in onMenuItemClick.
                popup.setOnMenuItemClickListener(CreateView.this);
                popup.inflate(R.menu.menu_type);
                popup.show();
            }
        });
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Primary shows the filesystem controls and pre-checks formatting. Extended hides them and
        // unchecks formatting. Any other item returns false to report it was not handled.
        switch (item.getItemId()) {
            case R.id.primary:
                editTextNameType.setText(Constants.PRIMARY_STR);
                buttonFsPart.setVisibility(View.VISIBLE);
                checkBoxFormatCreate.setVisibility(View.VISIBLE);
                checkBoxFormatCreate.setChecked(true);
                textViewFsCreate.setVisibility(View.VISIBLE);

                return true;
            case R.id.extended:
                editTextNameType.setText(Constants.EXTENDED_STR);
                buttonFsPart.setVisibility(View.GONE);
                checkBoxFormatCreate.setVisibility(View.GONE);
                checkBoxFormatCreate.setChecked(false);
                textViewFsCreate.setVisibility(View.GONE);
                return true;
            default:
                return false;
        }
    }
}
