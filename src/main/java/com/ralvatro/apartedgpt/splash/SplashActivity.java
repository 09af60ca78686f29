/*
 * Splash screen that builds the shared Config from this activity and then hands control to
 * SplashPresenter.installAndCheck. If anything in onCreate throws, the splash is skipped,
 * MainActivity is opened directly, and this activity finishes. It also holds the progress dialog
 * and answers the storage permission request with a toast when it is denied.
 */
package com.ralvatro.apartedgpt.splash;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.MainUI.MainActivity;
import com.ralvatro.apartedgpt.R;

public class SplashActivity extends Activity {
    SplashPresenter splashPresenter;
    private TextView textViewTitleSplash;
    LinearLayout linearLayoutGato;
    ProgressDialog progDialog;

    /**
     * Any earlier dialog is dismissed and replaced. The new one uses style 0, the spinner style,
     * and cannot be cancelled by the user. It returns null if building it throws.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        try{
            if(progDialog != null){
                progDialog.dismiss();
            }
            progDialog = new ProgressDialog(SplashActivity.this);
            progDialog.setProgressStyle(0);
            progDialog.setMessage("----");
            progDialog.setCancelable(false);
            return progDialog;

        }catch (Exception e){
            return null;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.splash);
            setObjectsUI();
            setStyles();
            // Config is built before the presenter starts, since the splash model and the binary
            // checkers read Config.ctx and Config.resources.
            Config config = new Config(this);
            config.buildConfig();

            splashPresenter = new SplashPresenter(this);
            splashPresenter.installAndCheck();

        }catch (Exception e){
            Log.d("APartedGpt", "Exception Splash.onCreate:"+e.getCause()+e.getMessage());
            // The fallback opens the main screen without the splash's binary setup, root check or
            // disk scan.
            startActivity(new Intent(this,MainActivity.class));
            finish();

        }
    }//-----------------------------------------



    private void setObjectsUI(){
        //-----------------------
        textViewTitleSplash = (TextView) findViewById(R.id.textViewTitleSplash);
        linearLayoutGato = (LinearLayout) findViewById(R.id.linearLayoutGato);
        progDialog = new ProgressDialog(SplashActivity.this);
    }

    private void setStyles(){
        // The font file is loaded from assets and needs setObjectsUI to have found the title view
        // first.
        Typeface customFontVT323 = Typeface.createFromAsset(getAssets(), "fonts/mr_robot.ttf");
        textViewTitleSplash.setTypeface(customFontVT323);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case Constants.REQUEST_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(this, "Oops you just denied the permission, AParted Manual couldn't work.", Toast.LENGTH_LONG).show();

                }
                return;
            }

        }
    }


}//END SPLASH CLASS
