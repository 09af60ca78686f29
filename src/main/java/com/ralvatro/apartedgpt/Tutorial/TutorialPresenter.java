/*
 * Drives the tutorial. showTutorial builds a new model, creates and shows the dialog, and displays
 * the first tip. After that, each nextTip call from the view's next button shows the tip at idxTip
 * and advances the index.
 */
package com.ralvatro.apartedgpt.Tutorial;

import android.view.View;

import com.ralvatro.apartedgpt.VO.TipVO;

public class TutorialPresenter {

    TutorialModel tutorialModel;
    private TutorialView tutorialView;
    private int idxTip = 0;

    public void showTutorial(){

        // Reset so that calling showTutorial again starts from the first tip.
        idxTip = 0;
        tutorialModel = new TutorialModel();
        tutorialModel.buildTipList();

        // The model must be built first, because the view's constructor reads its tip list.
        tutorialView = new TutorialView(this);
        tutorialView.show();
        // Runs after show, because the views that nextTip writes to are looked up during show.
        nextTip();
    }

    void nextTip(){

        try{

            tutorialView.textViewTipTutorial.setText(tutorialModel.getListTip().get(idxTip).getTip());
            int idResIcon = tutorialModel.getListTip().get(idxTip).getResid();
            // A resource id of -1 marks a tip with no icon, so the image is hidden instead of
            // showing the previous tip's picture.
            if(idResIcon != -1) {
                tutorialView.imageViewTutorial.setImageResource(idResIcon);
                tutorialView.imageViewTutorial.setVisibility(View.VISIBLE);
            }
            else{
                tutorialView.imageViewTutorial.setVisibility(View.GONE);
            }
            // Advanced only after a tip is shown. Once the last tip has been shown, get throws,
            // the empty catch swallows the exception, and the dialog keeps the last tip.
            idxTip++;
        }
        catch (Exception e){}
    }
}
