/*
 * Builds dialogs from the shared confirm_dialog layout in three static variants. show makes a
 * confirmation that can list a partition's details. showClose has only a close button. showInfo
 * adds an info icon and relabels OK as close. Each returns {ok, cancel} so the caller can attach
 * the OK action, because only cancel click handlers are set here. Every variant makes its dialog
 * non-cancelable, so back presses and outside taps do not close it.
 */
package com.ralvatro.apartedgpt.Views;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvatro.apartedgpt.Common.AnimateWindows;
import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.Common.FormatData;
import com.ralvatro.apartedgpt.R;
import com.ralvatro.apartedgpt.VO.PartitionGptVO;

public class DialogConfirmation {

    /**
     * Public and static, and replaced on every call to show, so it refers only to the most recent
     * dialog that show created.
     */
    public static Dialog dialogConfirmationWithPartInfo;

    /**
     * Returns the buttons after the dialog is already visible. The caller sets the OK behaviour,
     * while cancel already dismisses the dialog.
     */
    public static Button[] show(String title, String message, PartitionGptVO info){

        dialogConfirmationWithPartInfo = new Dialog(Config.ctx,R.style.CustomDialogAnimateSliceFromLeft);
        dialogConfirmationWithPartInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogConfirmationWithPartInfo.setContentView(R.layout.confirm_dialog);
        TextView textViewTitle = dialogConfirmationWithPartInfo.findViewById(R.id.textViewTitleConfirmDialog);
        TextView textViewMessage = dialogConfirmationWithPartInfo.findViewById(R.id.textViewMessageConfirmation);
        Button buttonOk = dialogConfirmationWithPartInfo.findViewById(R.id.buttonOkConfirmation);
        Button buttonCancel = dialogConfirmationWithPartInfo.findViewById(R.id.buttonCancelConfirmation);
        LinearLayout linearLayoutInfo = dialogConfirmationWithPartInfo.findViewById(R.id.linearLayoutInfoPartition);

        textViewTitle.setText(title);
        textViewMessage.setText(message);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { dialogConfirmationWithPartInfo.dismiss();
            }
        });

        AnimateWindows.setAnimationButton(buttonOk);
        AnimateWindows.setAnimationButton(buttonCancel);
        dialogConfirmationWithPartInfo.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogConfirmationWithPartInfo.show();
        // Index 0 is OK and index 1 is cancel, the same order in all three variants.
        Button[] buttons = {buttonOk,buttonCancel};

        // The detail area is hidden first and shown only when info is not null. A null info leaves
        // it gone.
        linearLayoutInfo.setVisibility(View.GONE);
        if(info!=null){
            // Reads Config.diskGptVO, so that global must be set whenever a partition is passed.
            setInfoValues(info,dialogConfirmationWithPartInfo);
            linearLayoutInfo.setVisibility(View.VISIBLE);
        }

        // Applied after show, and it still makes this dialog ignore back presses and outside taps.
        dialogConfirmationWithPartInfo.setCancelable(false);
        return buttons;
    }

    public static Button[] showClose(String title, String message){

        final Dialog dialogConfirmation = new Dialog(Config.ctx,R.style.CustomDialogAnimateSliceFromLeft);
        dialogConfirmation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogConfirmation.setContentView(R.layout.confirm_dialog);
        TextView textViewTitle = dialogConfirmation.findViewById(R.id.textViewTitleConfirmDialog);
        TextView textViewMessage = dialogConfirmation.findViewById(R.id.textViewMessageConfirmation);
        Button buttonOk = dialogConfirmation.findViewById(R.id.buttonOkConfirmation);
        Button buttonCancel = dialogConfirmation.findViewById(R.id.buttonCancelConfirmation);
        LinearLayout linearLayoutInfo = dialogConfirmation.findViewById(R.id.linearLayoutInfoPartition);

        // With OK hidden, the cancel button relabelled close is the only visible button, and its
        // listener dismisses the dialog.
        buttonOk.setVisibility(View.GONE);
        buttonCancel.setText(R.string.close);
        textViewTitle.setText(title);
        textViewMessage.setText(message);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { dialogConfirmation.dismiss();
            }
        });

        AnimateWindows.setAnimationButton(buttonOk);
        AnimateWindows.setAnimationButton(buttonCancel);
        dialogConfirmation.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogConfirmation.show();
        Button[] buttons = {buttonOk,buttonCancel};

        // showClose never takes partition info, so the detail area is always hidden.
        linearLayoutInfo.setVisibility(View.GONE);
        dialogConfirmation.setCancelable(false);
        return buttons;
    }

    public static Button[] showInfo(String title, String message){

        final Dialog dialogConfirmation = new Dialog(Config.ctx,R.style.CustomDialogAnimateSliceFromLeft);
        dialogConfirmation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogConfirmation.setContentView(R.layout.confirm_dialog);
        TextView textViewTitle = dialogConfirmation.findViewById(R.id.textViewTitleConfirmDialog);
        TextView textViewMessage = dialogConfirmation.findViewById(R.id.textViewMessageConfirmation);
        Button buttonOk = dialogConfirmation.findViewById(R.id.buttonOkConfirmation);
        Button buttonCancel = dialogConfirmation.findViewById(R.id.buttonCancelConfirmation);
        Button buttonImage = dialogConfirmation.findViewById(R.id.buttonImage);
        // Swaps the header image to the info drawable. This is the only difference in look from
        // the other variants apart from the buttons.
        buttonImage.setBackground(Config.resources.getDrawable(R.drawable.info));
        LinearLayout linearLayoutInfo = dialogConfirmation.findViewById(R.id.linearLayoutInfoPartition);

        // Cancel is hidden and OK is shown as close. No listener is set on OK here, so what it
        // does comes from the caller through buttons[0].
        buttonCancel.setVisibility(View.GONE);
        buttonOk.setText(R.string.close);
        textViewTitle.setText(title);
        textViewMessage.setText(message);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { dialogConfirmation.dismiss();
            }
        });

        AnimateWindows.setAnimationButton(buttonOk);
        AnimateWindows.setAnimationButton(buttonCancel);
        dialogConfirmation.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogConfirmation.show();
        Button[] buttons = {buttonOk,buttonCancel};

        linearLayoutInfo.setVisibility(View.GONE);
        dialogConfirmation.setCancelable(false);
        return buttons;
    }

    /**
     * Fills the partition detail rows inside the given dialog. The number row appears only for a
     * positive number. The size is formatted with the global disk's sector size. The first row
     * shows a name for GPT tables and a type otherwise, with null values shown as empty text.
     */
    private static void setInfoValues(PartitionGptVO partitionGptVO, Dialog dialogConfirmationWithPartInfo) {
        TextView labelName;
        TextView valorNumber;
        TextView labelNumber;
        TextView valorName;
        TextView valorSize;
        TextView valorFs;

        LinearLayout linearLayoutInfo = dialogConfirmationWithPartInfo.findViewById(R.id.linearLayoutInfoPartition);
        labelName = linearLayoutInfo.findViewById(R.id.textViewInfoName);
        valorNumber = linearLayoutInfo.findViewById(R.id.textViewInfoNumberValue);
        labelNumber = linearLayoutInfo.findViewById(R.id.textViewInfoNumber);
        valorName = linearLayoutInfo.findViewById(R.id.textViewInfoNameTypeValue);
        valorSize = linearLayoutInfo.findViewById(R.id.textViewInfoSizeValue);
        valorFs = linearLayoutInfo.findViewById(R.id.textViewInfoFsValue);

        // A positive number shows both the label and the value; for example, num 3 shows "3". Zero
        // or a negative number hides both.
        if(partitionGptVO.getNum()>0) {
            valorNumber.setVisibility(View.VISIBLE);
            labelNumber.setVisibility(View.VISIBLE);
            valorNumber.setText(partitionGptVO.getNum()+"");
        }
        else {
            valorNumber.setVisibility(View.GONE);
            labelNumber.setVisibility(View.GONE);
            valorNumber.setText("");
        }

        valorNumber.setText(partitionGptVO.getNum()+"");
        // The partition size is formatted with Config.diskGptVO's sector size, so that disk must
        // describe the same device as this partition.
        valorSize.setText(FormatData.formatData(partitionGptVO.getSize(), Config.diskGptVO.getSectorSize()));
        valorFs.setText(partitionGptVO.getFsFormated());

        // For a GPT table the row reads name with getName(). For any other table kind it reads
        // type with getType().
        if(Config.diskGptVO.getTable()== Constants.GPT) {

            labelName.setText(R.string.name);
            // A null name becomes empty text, so no stale value is left from an earlier use of the
            // layout.
            if(partitionGptVO.getName()==null) valorName.setText("");
            else valorName.setText(partitionGptVO.getName());
        }
        else {

            labelName.setText(R.string.type);
            if(partitionGptVO.getType()==null) valorName.setText("");
            else valorName.setText(partitionGptVO.getType());
        }
    }
}
