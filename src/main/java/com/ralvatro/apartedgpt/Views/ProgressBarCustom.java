/*
 * Shows a modal progress dialog for a long-running task, drawn either as a bar whose width grows
 * with progress or as an animated GIF spinner when no progress is known. The caller builds the
 * object, calls createAndShow, and then stores values with setMax and setProgress. It then posts
 * messages to handlerProgressBar, which redraws the bar, re-reads the message text or closes the
 * dialogs. Progress numbers, the message text and the stop flag are static, so every instance
 * shares them. The cancel button and a back-press both open a stop confirmation, which for action
 * 8 raises Filesystem.STOP_WIPE_ACTION.
 */
package com.ralvatro.apartedgpt.Views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;
import com.ralvatro.apartedgpt.Common.FormatData;
import com.ralvatro.apartedgpt.Common.GifDecoderView;
import com.ralvatro.apartedgpt.Common.Utils;
import com.ralvatro.apartedgpt.MainUI.MainActivity;
import com.ralvatro.apartedgpt.R;
import com.ralvatro.apartedgpt.VO.PartitionGptVO;
import com.ralvatro.apartedgpt.business.Filesystem;

import java.io.IOException;
import java.io.InputStream;

public class ProgressBarCustom{

	/**
	 * Message codes read by handlerProgressBar from the "progress_bar_message" bundle key.
	 */
	final static int HANDLER_REFRESH_NATIVE_ADV = 3;
	public static final int HANDLER_REFRESH_FINALIZE = 0x000;
	public static final int HANDLER_REFRESH_PROGRESS = 0x001;
	public static final int HANDLER_REFRESH_TEXT = 0x002;
	
	
	/**
	 * Static, so every instance and getViewsProgressBar share one native ad view and one
	 * container.
	 */
	public static LinearLayout adViewNativeProgressBar,nativeAdContainerProgressBar; 

	/**
	 * PROGRESS is the bar width in pixels, while MAX_PROGRESS_FORMAT and ACTUAL_PROGRESS_FORMAT
	 * are in the caller's own units; calculateProgress converts one to the other.
	 */
	public static Integer PROGRESS, MAX_PROGRESS_FORMAT,ACTUAL_PROGRESS_FORMAT;
	public Integer WIDTH_DIALOG, TYPE_PROGRESS;
	public static Integer SIZE_PROGRESS_BAR;
	/**
	 * Set true when the handler finalizes and reset to false by each constructor, so outside loops
	 * can poll it to learn the dialog has closed.
	 */
	public static Boolean THREAD_STOP_PROG_BAR=false;
	/**
	 * The handler's text case re-reads this static field, so a worker assigns new text here and
	 * then sends HANDLER_REFRESH_TEXT.
	 */
	public static String TEXT_DATA;
	float density;
	/**
	 * Compared against 8 in the stop confirmation to decide whether the wipe flag is raised.
	 */
	public int action;

	View progessBarView;
	MainActivity activity;
	AlertDialog dialogStopEncode;
	Dialog dialogProgressBar;
	LinearLayout linearLayoutProgressBar,linearLayoutProgressBarTextData,
	linearLayoutProgressBarTotal, linearLayoutInfoProgressPartition;
	TextView editViewTextData;
	TextView textViewTitle;
	LinearLayout linearLayoutRoot;
	Boolean noProgress;
	GifDecoderView viewProgress;
	
	public ProgressBarCustom(MainActivity activityR,String messageData,int action) {
		activity = activityR;
		this.action = action;
		TEXT_DATA = messageData;
		density = activity.getResources().getDisplayMetrics().density;
		// The full bar width is the screen width minus 20dp; for example 1080px at density 2 gives
		// 1080 - 40 = 1040px.
		SIZE_PROGRESS_BAR = Utils.getWidhtResolution(activityR) - (int) (density * 20);
		PROGRESS=0;
		/*set orientation portrait*/
		activityR.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		THREAD_STOP_PROG_BAR=false;
		this.noProgress=false;
	}


	public ProgressBarCustom(MainActivity activityR,String messageData,Boolean noProgress,int action) {
		activity = activityR;
		this.action = action;
		TEXT_DATA = messageData;
		density = activity.getResources().getDisplayMetrics().density;
		// This constructor uses a 50dp margin instead of 20dp, so at density 2 on a 1080px screen
		// the bar is 980px.
		SIZE_PROGRESS_BAR = Utils.getWidhtResolution(activityR) - (int) (density * 50);
		PROGRESS=0;
		/*set orientation portrait*/
		activityR.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		this.noProgress=noProgress;
		THREAD_STOP_PROG_BAR=false;
	}

	public void createAndShow(){
		try{
			// The dialog is 10dp narrower than the screen, which leaves room around the bar's
			// track.
			WIDTH_DIALOG=Utils.getWidhtResolution(activity)-(int) (density * 10);
			
			progessBarView = LayoutInflater.from(activity).inflate(R.layout.progress_bar_custom, null);
			linearLayoutRoot=(LinearLayout)progessBarView.findViewById(R.id.linearLayoutProgressBarContent);
			linearLayoutRoot.getLayoutParams().width=WIDTH_DIALOG;
			linearLayoutProgressBarTextData= (LinearLayout)progessBarView.findViewById(R.id.linearLayoutProgressBarContent);
			editViewTextData=(TextView)progessBarView.findViewById(R.id.textViewMessage);
			textViewTitle=(TextView)progessBarView.findViewById(R.id.textViewTitle);
			linearLayoutProgressBarTotal=(LinearLayout)progessBarView.findViewById(R.id.linearLayoutProgressBarTotal);
			linearLayoutProgressBar=(LinearLayout)progessBarView.findViewById(R.id.linearLayoutProgressBar);
			buttonCancel=(Button)progessBarView.findViewById(R.id.buttonCancel);
			linearLayoutInfoProgressPartition=(LinearLayout)progessBarView.findViewById(R.id.linearLayoutInfoProgressPartition);
			linearLayoutInfoProgressPartition.setVisibility(View.GONE);

			linearLayoutProgressBarTotal.getLayoutParams().width=SIZE_PROGRESS_BAR;
			// In spinner mode the GIF is added, and both the bar and its track are hidden, so
			// refreshProgress has nothing visible to resize.
			if(noProgress){
				addUndeterminedProgressView(); 
				linearLayoutProgressBarTotal.setVisibility(View.GONE);
				linearLayoutProgressBar.setVisibility(View.GONE);
			}
			
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showCancelConfirmation();
				}
			});

			dialogProgressBar=new Dialog(activity);
			
			// Cancelling the dialog, for example with back, dismisses it before this listener
			// runs, and the confirmation's "No" button shows it again.
			dialogProgressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					showCancelConfirmation(); 
					
				}
			});
			dialogProgressBar.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogProgressBar.setContentView(progessBarView);

			setStyles();
			dialogProgressBar.setOnShowListener(new DialogInterface.OnShowListener() {
				
				@Override
				public void onShow(DialogInterface dialog) {
					((Dialog) dialog).getWindow().setBackgroundDrawableResource(R.drawable.gradient_emerald); 
					
				}
			});
			// setMessage runs after show so that the text lands in the view tree the dialog now
			// displays; exceptions anywhere in setup are only logged.
			dialogProgressBar.show();
			setMessage(TEXT_DATA);
		}catch (Exception e) {
			Log.d("", "Exception in createCustomBarProgress:" + e.getMessage());
		}
	}

	public void show(){
		try {
			dialogProgressBar.show();
		} catch (Exception e) {
		}
	}

	private void addUndeterminedProgressView(){
		InputStream inputStream = null;
		try {
			// If the asset cannot be opened, the stream stays null and is still passed to
			// GifDecoderView.
			inputStream = activity.getAssets().open("circleprogres1.gif");
		} catch (IOException e) {
			e.printStackTrace();
		}
		viewProgress = new GifDecoderView(activity, inputStream);
		((LinearLayout)progessBarView.findViewById(R.id.linearLayoutProgressUndetermined)).addView(viewProgress);
	}

	public void removeUndeterminedProgressView(){
		((LinearLayout)progessBarView.findViewById(R.id.linearLayoutProgressUndetermined)).removeView(viewProgress);
	}
	

	/**
	 * Puts the progress value and the message under the keys "custom_progress" and "new_message",
	 * and drops any exception silently.
	 */
	public void sendMessageInt(Handler handler, int progressBar,int message) {
		try {
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("custom_progress", progressBar);
			bundle.putInt("new_message", message);
			msg.setData(bundle);
			handler.sendMessage(msg);
		} catch (Exception e) {
		}
	}

	/**
	 * The confirmation is not cancelable, so the user must choose: Ok ends the progress dialog
	 * (and flags the wipe to stop when action is 8), No brings the progress dialog back.
	 */
	private void showCancelConfirmation() {
		android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(activity,5);
		dialogBuilder.setTitle("Stop");
		dialogBuilder.setMessage("Want to stop");
		dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				try{
					// 8 = wipe action
					if(action==8)
						Filesystem.STOP_WIPE_ACTION=true;
					dialogProgressBar.dismiss();
				}catch (Exception e) {
				}
			}
		});
		dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialogProgressBar.show();
			}
		});
		dialogStopEncode = dialogBuilder.create();
		dialogStopEncode.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				((AlertDialog) dialog).getWindow().setBackgroundDrawableResource(R.drawable.gradient_emerald); 
				
			}
		});
		dialogStopEncode.setCancelable(false);
		dialogStopEncode.show(); 
	}


	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so
	 * construction must happen on a thread that has one, such as the UI thread.
	 */
	public final Handler handlerProgressBar = new Handler() {

		public void handleMessage(Message msg) {
			try{
				Bundle data = msg.getData();
				// Bundle.getInt returns 0 when the key is absent, and 0 selects
				// HANDLER_REFRESH_FINALIZE, so a bundle without this key closes the dialog.
				int action = data.getInt("progress_bar_message");
				switch (action) {

					case HANDLER_REFRESH_FINALIZE: 
						// The stop flag is set before either dialog is dismissed, and the null
						// checks cover a confirmation that was never opened.
						THREAD_STOP_PROG_BAR=true;
						if(dialogStopEncode!=null)
							dialogStopEncode.dismiss(); 

						if (dialogProgressBar != null)
							dialogProgressBar.dismiss();
		
						break;
	
					case HANDLER_REFRESH_PROGRESS: 
						refreshProgress();
						break;
					case  HANDLER_REFRESH_TEXT: 
						setMessage(TEXT_DATA);
						break;
					
				}
			}catch(Exception e){}
		}
	};


	/**
	 * Resizes the bar's inner layout to PROGRESS pixels inside a track of SIZE_PROGRESS_BAR
	 * pixels; any failure leaves the bar as it was.
	 */
	public void refreshProgress(){
		try{
			calculateProgress();
				
			ViewGroup.LayoutParams paramsProgressBar = linearLayoutProgressBar.getLayoutParams();
			
			paramsProgressBar.width=PROGRESS;
			linearLayoutProgressBar.setLayoutParams(paramsProgressBar);
			linearLayoutProgressBar.invalidate();

		}catch(Exception e){


		}
	}
	
	/**
	 * Runs the same steps as refreshProgress.
	 */
	public void refreshProgressMediaCodec(){
		try{
			calculateProgress();
				
			ViewGroup.LayoutParams paramsProgressBar = linearLayoutProgressBar.getLayoutParams();
			
			paramsProgressBar.width=PROGRESS;
			linearLayoutProgressBar.setLayoutParams(paramsProgressBar);
			linearLayoutProgressBar.invalidate();

		}catch(Exception e){


		}
	}
	

	public void calculateProgress(){
		try{
			// The percent is computed first and truncated, then scaled to pixels: 50 of 200 gives
			// 25%, and 25 * 1040 / 100 = 260px. A zero maximum or an unset field throws, which is
			// caught, and PROGRESS keeps its last value. ACTUAL_PROGRESS_FORMAT above about 21
			// million overflows the multiplication by 100.
			PROGRESS=((ACTUAL_PROGRESS_FORMAT*100/MAX_PROGRESS_FORMAT)*SIZE_PROGRESS_BAR)/100;
		}catch(Exception e){}
	}

	public void setMessage(String message) {
		try{
			editViewTextData.setText(message);
		}catch (Exception e) {
		}
	}
	
	public void setTitle(String title) {
		textViewTitle.setText(title);
	}
	public Button buttonCancel;
	/**
	 * Requires createAndShow to have run and Config.diskGptVO to be set, since the size text uses
	 * that disk's sector size.
	 */
	public void setPartitionInfo(PartitionGptVO partitionGPTVO){
		TextView textViewNameType = (TextView)linearLayoutInfoProgressPartition.findViewById(R.id.textViewProgressNameType);
		TextView textViewNumberValue = (TextView)linearLayoutInfoProgressPartition.findViewById(R.id.textViewProgressNumberValue);
		TextView textViewNumber = (TextView)linearLayoutInfoProgressPartition.findViewById(R.id.textViewProgressNumber);
		TextView textViewNameValue = (TextView)linearLayoutInfoProgressPartition.findViewById(R.id.textViewProgressNameValue);
		TextView textViewValueSize = (TextView)linearLayoutInfoProgressPartition.findViewById(R.id.textViewProgressSizeValue);
		TextView textViewValueFs = (TextView)linearLayoutInfoProgressPartition.findViewById(R.id.textViewProgressFsValue);
		// The partition number row shows only for numbers above zero; otherwise both the label and
		// the value are hidden.
		if(partitionGPTVO.getNum()>0){
			textViewNumberValue.setVisibility(View.VISIBLE);
			textViewNumber.setVisibility(View.VISIBLE);
			textViewNumberValue.setText(partitionGPTVO.getNum()+"");
		}
		else{
			textViewNumberValue.setVisibility(View.GONE);
			textViewNumber.setVisibility(View.GONE);
			textViewNumberValue.setText("");
		}
		textViewValueSize.setText(FormatData.formatData(partitionGPTVO.getSize(),Config.diskGptVO.getSectorSize()));
		textViewValueFs.setText(partitionGPTVO.getFsFormated());
		
		linearLayoutInfoProgressPartition.setVisibility(View.VISIBLE);
		// GPT tables show the partition name and other tables show its type, with null shown as
		// empty text.
		if(Config.diskGptVO.getTable()==Constants.GPT){
			textViewNameType.setText(R.string.name);
			if(partitionGPTVO.getName()==null)
				textViewNameValue.setText("");
			else 
				textViewNameValue.setText(partitionGPTVO.getName());
		}else{
			textViewNameType.setText(R.string.type);
			if(partitionGPTVO.getType()==null)
				textViewNameValue.setText("");
			else 
				textViewNameValue.setText(partitionGPTVO.getType());
		}
	}

	/**
	 * Any exception, such as calling this before createAndShow while the dialog is still null, is
	 * dropped.
	 */
	public void cancel() {
		try {
			dialogProgressBar.dismiss();
		} catch (Exception e) {
		}
	}

	/**
	 * setMax and setProgress only store values; the bar changes only when HANDLER_REFRESH_PROGRESS
	 * reaches the handler.
	 */
	public void setMax(int maxProgress) {
		MAX_PROGRESS_FORMAT=maxProgress;
	}

	public void setProgress(int progessBar){
		ACTUAL_PROGRESS_FORMAT =progessBar;
	}

	/**
	 * Zeroes the scroll view's margins, then empties the shared container and puts the static
	 * native ad view into it; errors are only logged.
	 */
	private void getViewsProgressBar(){
		try{

			ScrollView layoutScorllView=(ScrollView)progessBarView.findViewById(R.id.scrollViewProgressBar);
			LinearLayout.LayoutParams scrollParams = (LinearLayout.LayoutParams) layoutScorllView.getLayoutParams();
			scrollParams.setMargins(0, 0, 0, 0);
			layoutScorllView.setLayoutParams(scrollParams);
			nativeAdContainerProgressBar.removeAllViews();
			LayoutInflater.from(activity);
	
			nativeAdContainerProgressBar.addView(adViewNativeProgressBar);
		}catch (Exception e) {
			Log.d("Facebook exception:", "error:" + e.getLocalizedMessage());
		}
	}

	private void setStyles(){
		try {
		} catch (Exception e) {
		}
	}

	
}
