/*
 * Presents a dialog whose scrollable text area receives output appended by the edit presenter,
 * with one button that closes it. show builds the layout and finds its views before displaying, so
 * appendText must not be called until show has run, because textViewOutput is only assigned there.
 * Closing the dialog also calls showInterstialByClicks on the main activity's advertissing object.
 */
package com.ralvatro.apartedgpt.Edit;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.R;

public class RepairView extends Dialog
{
    private EditPresenter editPresenter;
    private TextView textViewOutput;
    private Button buttonCancelRepair;

    RepairView(EditPresenter editPresenter)
    {
        // The dialog's context comes from Config.ctx, not from the presenter's activity.
        super(Config.ctx);
        this.editPresenter = editPresenter;
    }

    @Override
    public void show()
    {
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.repair);
        textViewOutput = (TextView)findViewById(R.id.textViewOutput);
        buttonCancelRepair = (Button)findViewById(R.id.buttonCancelRepair);

        // Lets the output text scroll once it grows past the view's height.
        textViewOutput.setMovementMethod(new ScrollingMovementMethod());

        setAnimationButton(buttonCancelRepair);

        setActions();

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        super.show();
    }

    void appendText(String text)
    {
        this.textViewOutput.append(text);
    }

    private void setActions()
    {
        buttonCancelRepair.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                editPresenter.mainActivity.advertissing.showInterstialByClicks();
            }
        });
    }

    // Fades and darkens the button while it is pressed
    private void setAnimationButton(Button button)
    {
        final AlphaAnimation alphaAnimation = new AlphaAnimation(1F, 0.7F);

        button.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        v.startAnimation(alphaAnimation);
                        v.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                }
                // Returning false leaves the event unconsumed, so the button's click listener
                // still runs after the visual feedback.
                return false;
            }
        });
    }
}
