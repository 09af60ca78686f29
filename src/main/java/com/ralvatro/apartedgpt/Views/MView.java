/*
 * Setup steps a dialog view implements. TutorialView runs them from show.
 */
package com.ralvatro.apartedgpt.Views;

public interface MView{

    void show();
    void setObjectsUI();
    void setActions();
    void setValues();
    void setStyles();
    void setAnimations();
}
