/*
 * Tutorial dialog that the presenter creates and shows. show inflates the layout and runs the
 * setup steps in order before displaying the dialog. The next button hands control back to the
 * presenter, which writes directly into the package-visible image and text views. The cancel
 * button saves whether to show the tutorial on start, closes the dialog and asks the main activity
 * for an interstitial.
 */
package com.ralvatro.apartedgpt.Tutorial;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvatro.apartedgpt.Common.AnimateWindows;
import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.MainUI.MainActivity;
import com.ralvatro.apartedgpt.R;
import com.ralvatro.apartedgpt.VO.TipVO;
import com.ralvatro.apartedgpt.Views.MView;

import java.util.List;

public class TutorialView extends Dialog implements MView{

    private TutorialPresenter tutorialPresenter;
    private List<TipVO> tipList;
    private LinearLayout linearLayoutTutorial;
    private TextView textViewTitle;
    /**
     * Package-visible so that TutorialPresenter.nextTip can set the icon and its visibility
     * directly.
     */
    ImageView imageViewTutorial;
    TextView textViewTipTutorial;
    private Button buttonNextTutorial;
    private Button buttonCancelTutorial;
    private CheckBox checkBoxShowOnStartTutorial;

    TutorialView(TutorialPresenter tutorialPresenter){
        // Config.ctx is the dialog's context, and the cancel handler later casts it to
        // MainActivity, so it must be that activity.
        super(Config.ctx, R.style.CustomDialogAnimateSliceFromLeft);
        this.tutorialPresenter = tutorialPresenter;
        // Requires tutorialPresenter.tutorialModel to be built already, because this line reads
        // from it.
        tipList = tutorialPresenter.tutorialModel.getListTip();
        // Requested here because window features must be set before setContentView, which runs
        // later in show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }


    public void show(){
        setContentView(R.layout.tutorial);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the window spans the full width and its
        // height fits the content.
        getWindow().setLayout(-1, -2);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The views must be looked up before setActions, setValues and setAnimations use them.
        setObjectsUI();
        setActions();
        setValues();
        setAnimations();
        super.show();
    }

    public void setObjectsUI(){
        textViewTitle = findViewById(R.id.textViewTitleTutorial);
        imageViewTutorial = findViewById(R.id.imageViewTutorial);
        textViewTipTutorial = findViewById(R.id.textViewTipTutorial);
        linearLayoutTutorial = findViewById(R.id.linearLayoutTutorial);
        buttonNextTutorial = findViewById(R.id.buttonNextTutorial);
        buttonCancelTutorial = findViewById(R.id.buttonCancelTutorial);
        checkBoxShowOnStartTutorial = findViewById(R.id.checkBoxShowOnStartTutorial);
    }

    public void setActions(){

        buttonNextTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tutorialPresenter.nextTip();
            }
        });

        buttonCancelTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences sharedPreferences = Config.ctx.getSharedPreferences("APartedGpt",Context.MODE_PRIVATE);
                // The flag is first written true and then overwritten with false when the box is
                // unchecked, so the stored value matches the checkbox. For example, unchecked
                // stores false and checked keeps true.
                sharedPreferences.edit().putBoolean("SHOW_TUTORIAL",true).apply();

                if(!checkBoxShowOnStartTutorial.isChecked()) sharedPreferences.edit().putBoolean("SHOW_TUTORIAL",false).apply();
                dismiss();
                ((MainActivity)Config.ctx).advertissing.showInterstitial();
            }
        });

    }

    public void setValues(){
        // The title is a fixed literal, not a string resource.
        textViewTitle.setText("Tutorial");
    }

    public void setAnimations(){
        AnimateWindows.setAnimationButton(buttonNextTutorial);
        AnimateWindows.setAnimationButton(buttonCancelTutorial);
    }

    /**
     * Required by MView, but show does not call it.
     */
    public void setStyles(){}


}
