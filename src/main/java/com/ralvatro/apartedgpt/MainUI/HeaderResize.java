/*
 * Lets the user drag on the column titles of the partition table to widen or narrow the start, end
 * and size columns. setUp looks up the title views and then attaches a touch listener to four of
 * them. On each move event, a listener compares the finger's x with where it first touched down,
 * and calls a moveAll method with only the direction. That method changes the title's width by
 * speedResize pixels and applies the same change to the matching field in every partition row,
 * with widths floored at 0.
 */
package com.ralvatro.apartedgpt.MainUI;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvatro.apartedgpt.R;

public class HeaderResize {

    /**
     * Supplies the header views, the row container linearLayoutPartitionList and, through its
     * presenter, the partition list whose size bounds each row loop.
     */
    MainActivity mainActivity;

    /**
     * Pixels added to or removed from a column per move event, no matter how far the finger
     * travelled.
     */
    int speedResize = 10;
    TextView textViewNumPartitionTitle;
    TextView textViewStartTitle;
    TextView textViewEndTitle;
    TextView textViewSizeTitle;
    TextView textViewNameTitle;
    TextView textViewTypePartTitle;

    Button buttonTableSep1;
    Button buttonTableSep2;
    Button buttonTableSep3;
    Button buttonTableSep4;
    Button buttonTableSep5;

    /**
     * Touch-down x and latest move x, shared by all four listeners. Each gesture begins with
     * ACTION_DOWN, which resets x1 before any move is compared.
     */
    private float x1, x2;
    final int MIN_DISTANCE = 10;

    //**************************************************************************
    //Constructor*
    //**************************************************************************

    public HeaderResize(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    //**************************************************************************
    //Methods
    //**************************************************************************

    public void setUp() {

        // Views are bound before listeners are attached. One try covers every step, so an
        // exception silently skips everything after it: a missing start title leaves the end, size
        // and name titles without listeners.
        try {
            setObjectsUI();
            setTouchTable2();
            setTouchTable3();
            setTouchTable4();
            setTouchTable5();
        } catch (Exception e) {

        }
    }

    public void setObjectsUI() {

        // Lookups run against the activity's current layout, so setUp must be called after the
        // content view is set. findViewById returns null for an id that isn't present.
        textViewNumPartitionTitle = (TextView) mainActivity.findViewById(R.id.textViewNumPartitionTitle);
        textViewStartTitle = (TextView) mainActivity.findViewById(R.id.textViewStartTitle);
        textViewEndTitle = (TextView) mainActivity.findViewById(R.id.textViewEndTitle);
        textViewSizeTitle = (TextView) mainActivity.findViewById(R.id.textViewSizeTitle);
        textViewNameTitle = (TextView) mainActivity.findViewById(R.id.textViewNameTitle);
        textViewTypePartTitle = (TextView) mainActivity.findViewById(R.id.textViewTypePartTitle);

        buttonTableSep1 = (Button) mainActivity.findViewById(R.id.buttonTableSep1);
        buttonTableSep2 = (Button) mainActivity.findViewById(R.id.buttonTableSep2);
        buttonTableSep3 = (Button) mainActivity.findViewById(R.id.buttonTableSep3);
        buttonTableSep4 = (Button) mainActivity.findViewById(R.id.buttonTableSep4);
        buttonTableSep5 = (Button) mainActivity.findViewById(R.id.buttonTableSep5);
    }



    //*****************************************************************
    //*****************************************************************
    //*****************************************************************
    //ZONE: NUM START END SIZE NAME
    //*****************************************************************

    private void moveAll2Sep(int xDiff) {

        // Only the sign of xDiff matters. Any positive value widens the start column by
        // speedResize, and anything else, including zero, narrows it.
        try {

            //Head
            ViewGroup.LayoutParams params = textViewStartTitle.getLayoutParams();

            if (xDiff > 0) {
                params.width = params.width + speedResize;
            } else {
                params.width = params.width - speedResize;
            }

            // Floors the width at 0. If the width held a negative layout constant such as
            // WRAP_CONTENT (-2), one step turns it into a fixed size: -2+10 = 8, or -2-10 clamped
            // to 0.
            if (params.width < 0) {
                params.width = 0;
            }
            // Writing the params back makes the header cell lay out again at the new width.
            textViewStartTitle.setLayoutParams(params);

            //Partition rows
            for (int k = 0; k < mainActivity.mainPresenter.mainModel.getDiskGptVO().getListPartitions().size(); k++) {
                // Row k of the container is assumed to show partition k. The per-row try means a
                // missing child, where getChildAt returns null, or a missing field skips only that
                // row.
                try {
                    View viewPartition = mainActivity.linearLayoutPartitionList.getChildAt(k);

                    // A view of another type here throws ClassCastException, which the row's own
                    // catch absorbs.
                    EditText textViewStart = (EditText) viewPartition.findViewById(R.id.textViewStart);

                    ViewGroup.LayoutParams params2 = textViewStart.getLayoutParams();

                    if (xDiff > 0) {
                        // Each row field gets the same step as the header, so header and rows stay
                        // aligned if they started at equal widths.
                        params2.width = params2.width + speedResize;
                    } else {
                        params2.width = params2.width - speedResize;
                    }

                    if (params2.width < 0) {
                        params2.width = 0;
                    }

                    textViewStart.setLayoutParams(params2);
                } catch (Exception e) {

                }

            }

        } catch (Exception e) {

        }
    }

    /**
     * Same steps as moveAll2Sep, applied to the end title and each row's end field.
     */
    private void moveAll3Sep(int xDiff) {

        try {
            //Head
            ViewGroup.LayoutParams params = textViewEndTitle.getLayoutParams();

            if (xDiff > 0) {
                params.width = params.width + speedResize;
            } else {
                params.width = params.width - speedResize;
            }

            if (params.width < 0) {
                params.width = 0;
            }
            textViewEndTitle.setLayoutParams(params);

            //Partition rows
            for (int k = 0; k < mainActivity.mainPresenter.mainModel.getDiskGptVO().getListPartitions().size(); k++) {
                try {
                    View viewPartition = mainActivity.linearLayoutPartitionList.getChildAt(k);

                    EditText textViewEnd = (EditText) viewPartition.findViewById(R.id.textViewEnd);

                    ViewGroup.LayoutParams params2 = textViewEnd.getLayoutParams();


                    if (xDiff > 0) {
                        params2.width = params2.width + speedResize;
                    } else {
                        params2.width = params2.width - speedResize;
                    }

                    if (params2.width < 0) {
                        params2.width = 0;
                    }



                    textViewEnd.setLayoutParams(params2);
                } catch (Exception e) {

                }

            }

        } catch (Exception e) {

        }
    }

    /**
     * Same steps, applied to the size title and each row's size field.
     */
    private void moveAll4Sep(int xDiff) {


        try {
            //Head
            ViewGroup.LayoutParams params = textViewSizeTitle.getLayoutParams();

            if (xDiff > 0) {
                params.width = params.width + speedResize;
            } else {
                params.width = params.width - speedResize;
            }

            if (params.width < 0) {
                params.width = 0;
            }
            textViewSizeTitle.setLayoutParams(params);

            //Partition rows
            for (int k = 0; k < mainActivity.mainPresenter.mainModel.getDiskGptVO().getListPartitions().size(); k++) {
                try {
                    View viewPartition = mainActivity.linearLayoutPartitionList.getChildAt(k);

                    EditText textViewSize = (EditText) viewPartition.findViewById(R.id.textViewSize);

                    ViewGroup.LayoutParams params2 = textViewSize.getLayoutParams();

                    if (xDiff > 0) {
                        params2.width = params2.width + speedResize;
                    } else {
                        params2.width = params2.width - speedResize;
                    }

                    if (params2.width < 0) {
                        params2.width = 0;
                    }
                    textViewSize.setLayoutParams(params2);
                } catch (Exception e) {

                }

            }

        } catch (Exception e) {

        }
    }

    public void setTouchTable2() {

        //arrow resize "num/start/end/size/name"
        textViewStartTitle.setOnTouchListener(new View.OnTouchListener() {
            // ACTION_DOWN stores the start x, and every ACTION_MOVE compares against that start
            // rather than the previous move. After a touch-down at 100, moves to 130 and then 110
            // both widen by 10, and only a move below 100 narrows.
            @Override
            public boolean onTouch(View v, MotionEvent touchevent) {
                switch (touchevent.getAction()) {
                    // when user first touches the screen we get x coordinate
                    case MotionEvent.ACTION_DOWN: {
                        x1 = touchevent.getX();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        try {
                            x2 = touchevent.getX();
                            float deltaX = x2 - x1;
                            float absDeltaX = Math.abs(deltaX);
                            // Logs every move event with both positions and the distance from the
                            // touch-down point.
                            Log.d("APartedGpt", "X1:" + x1 + " X2:" + x2 + " Delta" + deltaX + "  Abs:" + absDeltaX);
                            // Equal x values, meaning no horizontal movement, fall to the else
                            // branch and narrow by one step.
                            if (x2 > x1) {
                                moveAll2Sep(1);
                            } else {
                                moveAll2Sep(-1);
                            }
                        } catch (Exception e) {

                        }
                        break;
                    }
                    // Nothing to finish on release, because widths were already applied during the
                    // moves.
                    case MotionEvent.ACTION_UP: {

                        break;
                    }
                }
                // Returning true for every action, including ACTION_DOWN, consumes the gesture so
                // this title keeps receiving the move events that follow.
                return true;
            }
        });

    }

    /**
     * Same drag handling as setTouchTable2, but it drives the end column through moveAll3Sep.
     */
    public void setTouchTable3() {

        //arrow resize "num/start/end/size/name"
        textViewEndTitle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent touchevent) {
                switch (touchevent.getAction()) {
                    // when user first touches the screen we get x coordinate
                    case MotionEvent.ACTION_DOWN: {
                        x1 = touchevent.getX();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        try {
                            x2 = touchevent.getX();
                            float deltaX = x2 - x1;
                            float absDeltaX = Math.abs(deltaX);
                            Log.d("APartedGpt", "X1:" + x1 + " X2:" + x2 + " Delta" + deltaX + "  Abs:" + absDeltaX);
                            if (x2 > x1) {
                                moveAll3Sep(1);
                            } else {
                                moveAll3Sep(-1);
                            }
                        } catch (Exception e) {

                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {

                        break;
                    }
                }
                return true;
            }
        });

    }

    /**
     * Same drag handling on the size title, driving moveAll4Sep.
     */
    public void setTouchTable4() {

        //arrow resize "num/start/end/size/name"
        textViewSizeTitle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent touchevent) {
                switch (touchevent.getAction()) {
                    // when user first touches the screen we get x coordinate
                    case MotionEvent.ACTION_DOWN: {
                        x1 = touchevent.getX();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        try {
                            x2 = touchevent.getX();
                            float deltaX = x2 - x1;
                            float absDeltaX = Math.abs(deltaX);
                            Log.d("APartedGpt", "X1:" + x1 + " X2:" + x2 + " Delta" + deltaX + "  Abs:" + absDeltaX);
                            if (x2 > x1) {
                                moveAll4Sep(1);
                            } else {
                                moveAll4Sep(-1);
                            }
                        } catch (Exception e) {

                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {

                        break;
                    }
                }
                return true;
            }
        });

    }

    /**
     * Same drag handling on the name title. Its moves call moveAll4Sep, so they change the size
     * title and each row's size field.
     */
    public void setTouchTable5() {

        //arrow resize "num/start/end/size/name"

        textViewNameTitle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent touchevent) {
                switch (touchevent.getAction()) {
                    // when user first touches the screen we get x coordinate
                    case MotionEvent.ACTION_DOWN: {
                        x1 = touchevent.getX();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        try {
                            x2 = touchevent.getX();
                            float deltaX = x2 - x1;
                            float absDeltaX = Math.abs(deltaX);
                            Log.d("APartedGpt", "X1:" + x1 + " X2:" + x2 + " Delta" + deltaX + "  Abs:" + absDeltaX);
                            if (x2 > x1) {
                                moveAll4Sep(1);
                            } else {
                                moveAll4Sep(-1);
                            }
                        } catch (Exception e) {

                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {

                        break;
                    }
                }
                return true;
            }
        });
    }
}
