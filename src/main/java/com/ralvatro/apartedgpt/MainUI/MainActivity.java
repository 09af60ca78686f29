/*
 * Runs the main screen. onCreate finds the toolbar, pie chart and partition list, then builds
 * MainPresenter and the tools, settings and change-device presenters. It asks MainPresenter to
 * show the main view, shows an ad banner and starts a ThreadValidate thread. Input arrives from
 * toolbar menu items, chart selection callbacks and public View-taking handlers. Most handlers
 * first pass a shared one-second double-click guard and call advertissing.addClickCountFlow before
 * handing off to a presenter. onNothingSelected reads the three public editing flags to cancel
 * whichever partition panel is open.
 */
package com.ralvatro.apartedgpt.MainUI;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.ralvatro.apartedgpt.ChangeDeviceUI.ChangeDevicePresenter;
import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.R;
import com.ralvatro.apartedgpt.Settings.SettingsPresenter;
import com.ralvatro.apartedgpt.ToolsUI.ToolsPresenter;
import com.ralvatro.apartedgpt.Tutorial.TutorialPresenter;
import com.ralvatro.apartedgpt.Views.DialogConfirmation;
import com.ralvatro.apartedgpt.adv.Advertissing;
import com.ralvatro.apartedgpt.business.ThreadValidate;

public class MainActivity extends AppCompatActivity implements OnChartValueSelectedListener, PopupMenu.OnMenuItemClickListener {

    ToolsPresenter toolsPresenter;

    SettingsPresenter settingsPresenter;

    ChangeDevicePresenter changeDevicePresenter;

    public LinearLayout linearLayoutPartitionList;
    public PieChart chart;

    public MainPresenter mainPresenter;

    public ChartMainView chartMainView;

    /**
     * Read by onNothingSelected: when true, clearing the chart selection clicks the edit panel's
     * cancel button.
     */
    public boolean editingPartition = false;

    public boolean creatingPartition = false;

    public boolean resizingPartition = false;

    Config config;


    /**
     * Time of the last accepted click, from SystemClock.elapsedRealtime, for isDoubleClick; only
     * accepted clicks update it.
     */
    private long mLastClickTime = 0;
    LinearLayout linearLayoutHeaderDisk;

    LinearLayout linearLayoutBanner;

    public Advertissing advertissing;



    /**
     * Rebuilds Config each time the activity comes to the foreground. A fresh launch runs onCreate
     * and then onResume, so buildConfig runs twice at startup.
     */
    @Override
    protected void onResume() {
        super.onResume();
        config = new Config(this);
        config.buildConfig();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The display stays on for as long as this window is shown.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // If any setup step throws, the steps after it do not run and a close dialog shows the
        // exception message.
        try {

            config = new Config(this);
            config.buildConfig();

            //add toolbar to the activity
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            setTitle("");

            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.drawable.parted);

            chart = findViewById(R.id.chart);
            linearLayoutPartitionList = findViewById(R.id.linearLayoutPartitions);

            linearLayoutHeaderDisk = findViewById(R.id.linearLayoutHeaderDisk);

            linearLayoutBanner = findViewById(R.id.linearLayoutBanner);


            chart.setOnChartValueSelectedListener(this);

            // ChangeDevicePresenter takes mainPresenter as its argument, so mainPresenter must be
            // built first.
            mainPresenter = new MainPresenter(this);

            changeDevicePresenter = new ChangeDevicePresenter(mainPresenter);
            toolsPresenter = new ToolsPresenter();
            settingsPresenter = new SettingsPresenter();


            mainPresenter.showMainView();

            advertissing = new Advertissing();

            advertissing.showBanner(linearLayoutBanner);

            advertissing.loadWaterFall();

            SharedPreferences sharedPreferences = getSharedPreferences("APartedGpt", Context.MODE_PRIVATE);
            sharedPreferences.getBoolean("SHOW_TUTORIAL", true);

            // A missing SHOW_TUTORIAL key reads as true, so the tutorial shows until the key is
            // stored as false.
            if (sharedPreferences.getBoolean("SHOW_TUTORIAL", true)) {
                TutorialPresenter tutorialPresenter = new TutorialPresenter();
                tutorialPresenter.showTutorial();
            }

            // Starts ThreadValidate with this activity as the last setup step, after the views and
            // presenters exist.
            ThreadValidate threadValidate = new ThreadValidate(this);
            threadValidate.start();
        } catch (Exception ex) {
            DialogConfirmation.showClose(getResources().getString(R.string.fatal_error), ex.getMessage());
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Actions are tied to menu_main item positions: 0 changes the device, 1 toggles the disk
        // header, 2 opens tools and 3 opens settings, so reordering the menu XML changes which
        // action each slot runs. Each listener returns false, so Android still passes the click on
        // to onOptionsItemSelected.
        menu.getItem(0).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (isDoubleClick()) {
                    return false;
                }
                advertissing.addClickCountFlow();
                // A new Dialog is created on every click and stored on mainPresenter before the
                // presenter shows it.
                mainPresenter.dialogChangeDevice = new Dialog(MainActivity.this, R.style.CustomDialogAnimateSliceFromRight);
                changeDevicePresenter.showDialog(mainPresenter.dialogChangeDevice);
                return false;
            }
        });

        menu.getItem(1).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (isDoubleClick()) {
                    return false;
                }
                advertissing.addClickCountFlow();
                // Flips the disk header between VISIBLE and GONE; GONE also frees its layout
                // space, unlike INVISIBLE.
                if (linearLayoutHeaderDisk.getVisibility() == View.VISIBLE) {
                    linearLayoutHeaderDisk.setVisibility(View.GONE);
                } else {
                    linearLayoutHeaderDisk.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        menu.getItem(2).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (isDoubleClick()) {
                    return false;
                }
                advertissing.addClickCountFlow();
                toolsPresenter.showDialog();
                return false;
            }
        });

        menu.getItem(3).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (isDoubleClick()) {
                    return false;
                }
                advertissing.addClickCountFlow();
                settingsPresenter.showDialog();
                return false;
            }
        });

        // The icon starts as the SD card image and is swapped only when Config.DEVICE equals the
        // eMMC or USB constant; any other value keeps the SD image.
        menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.sd_new));
        if (Config.DEVICE.equals(Config.EMMC_DEVICE)) {
            menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.emmc));
        }else if (Config.DEVICE.equals(Config.USB_DEVICE)) {
            menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.usb));
        }


        // Stores the inflated menu in a static field of ChangeDevicePresenter.
        ChangeDevicePresenter.menu = menu;
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // action_settings is consumed with no action; every other id goes to the default handling.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }








    /**
     * For this pie chart, h.getX() is the selected slice's index, and it is cast to int and passed
     * to onClickPartition. A null entry is ignored, and any exception from the presenter is
     * swallowed, so a failed click changes nothing here.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        if (e == null)
            return;

        try {
            advertissing.addClickCountFlow();
            mainPresenter.onClickPartition((int) h.getX());
            Log.i("VAL SELECTED",
                    "Value: " + e.getY() + ", index: " + h.getX()
                            + ", DataSet index: " + h.getDataSetIndex());
        }catch (Exception ex) {

        }
    }

    /**
     * Deselecting the chart clicks the cancel button of each panel whose flag is set. The flags
     * are checked independently, so more than one cancel can fire. Any exception is ignored.
     */
    @Override
    public void onNothingSelected() {

        try {
            if (editingPartition) {
                mainPresenter.editPresenter.buttonCancel.performClick();
            }

            if (creatingPartition) {
                mainPresenter.createPresenter.createView.buttonCancel.performClick();
            }

            if (resizingPartition) {
                mainPresenter.editPresenter.resizePresenter.createView.buttonCancel.performClick();
            }

            Log.i("PieChart", "nothing selected");
        }catch (Exception ex) {}
    }

    /**
     * A second tap within one second of the last accepted click is dropped before it is counted.
     */
    public void onClickFixSdcard(View view) {
        if (isDoubleClick()) {
            return;
        }
        advertissing.addClickCountFlow();
        toolsPresenter.onClickFixSdCard();
    }

    public void onClickEnableSwap(View view) {
        if (isDoubleClick()) {
            return;
        }
        advertissing.addClickCountFlow();
        toolsPresenter.onClickSwap();
    }

    public void onClickUnmount(View view) {
        if (isDoubleClick()) {
            return;
        }
        advertissing.addClickCountFlow();
        toolsPresenter.onClickUnmount();
    }

    /**
     * Has no double-click guard, so every tap is counted and forwarded.
     */
    public void onClickUnit(View view) {
        advertissing.addClickCountFlow();
        mainPresenter.onClickUnit(view);
    }

    /**
     * Goes up two levels, from the view to its header LinearLayout and then to the root
     * LinearLayout, and clicks the root. The casts throw if either parent is not a LinearLayout.
     */
    public void performClickParentView(View view) {
        advertissing.addClickCountFlow();
        LinearLayout linearLayoutHeader = ((LinearLayout)view.getParent());
        LinearLayout linearLayoutRoot = (LinearLayout)linearLayoutHeader.getParent();
        linearLayoutRoot.performClick();
    }

    /**
     * Returns true when under 1000 ms have passed since the last accepted click. Rejected clicks
     * do not reset the timer, so taps every 600 ms are accepted at 0, 1200 and 2400 ms. One timer
     * is shared by all guarded controls.
     */
    private boolean isDoubleClick() {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return true;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

    /**
     * Inflates menu_type into a PopupMenu anchored at v; no item listener is attached here.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_type, popup.getMenu());
        popup.show();
    }

    /**
     * Back shows an interstitial and then an exit confirmation instead of leaving at once. Button
     * 0 is rewired to click button 1 first and then exit through onBackPressedSuper.
     */
    @Override
    public void onBackPressed() {
        advertissing.showInterstitial();
        final Button[] buttonsExitDialog = com.ralvatro.apartedgpt.Views.DialogConfirmation.show("Exit", "Do you want to exit the app?", null);
        buttonsExitDialog[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonsExitDialog[1].performClick();
                onBackPressedSuper();
            }
        });
    }

    /**
     * Runs the default back handling and then calls finish.
     */
    public void onBackPressedSuper() {
        super.onBackPressed();
        finish();
    }

    /**
     * Popup item clicks are left unhandled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {}
}
