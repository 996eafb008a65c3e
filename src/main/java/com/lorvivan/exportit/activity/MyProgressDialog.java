package com.lorvivan.exportit.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvivan.exportit.R;

import java.text.NumberFormat;

/**
 * A translucent dialog with a progress bar, a title, a message and a cancel button. Values set
 * before the views are found are held in fields and reported from them.
 */
public class MyProgressDialog extends Dialog {
    
	private static final String LOGTAG = "eXportitProgressD";
	
	private Context context;

    private ProgressBar mProgress = null;

    private TextView mMessageView = null;
    
    private TextView mTitleView = null;
    
    private Button mButton = null;
    
    /**
     * Levels 1 to 8 are read only in onCreate. setTextSize must therefore be called before the
     * dialog is first shown to have any effect.
     */
    private int text_size=4; // text size level for title, message and button
    
    public static final int STYLE_SPINNER = 0;
    private int mProgressStyle = STYLE_SPINNER;
    
    private TextView mProgressNumber;

    private String mProgressNumberFormat;

    private TextView mProgressPercent;

    private NumberFormat mProgressPercentFormat;

    private int mMax = 100;

    private int mProgressVal = 0;

    private int mIncrementBy;

    private boolean mIndeterminate;
    
    private CharSequence mMessage = "   ";
    
    private CharSequence mTitle = "   ";
    
    private boolean mHasStarted = false;
    
    public MyProgressDialog(Context context) {
    	super(context,android.R.style.Theme_Translucent_NoTitleBar);
    	this.context=context;
        // The feature request must precede setContentView, because a window rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_progress_dialog);
    }
 
  protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mProgress = (ProgressBar) findViewById(R.id.progress);
        mMessageView = (TextView) findViewById(R.id.message);
        mTitleView = (TextView) findViewById(R.id.title);
        mButton = (Button) findViewById(R.id.progressCancel);
        // Message and button get 6 + 2 × level sp, and the title is 4 sp larger. For example,
        // level 4 gives an 18 sp title and a 14 sp message. Any level outside 1 to 8 falls back to
        // the level 2 sizes.
        switch(text_size){
	        case 1:
	        	mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
	        	mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
	        	mButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
	        	break;
	        case 2:
	        	mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
	        	mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
	        	mButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
	        	break;
	        case 3:
	        	mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
	        	mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
	        	mButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
	        	break;
	        case 4:
	        	mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
	        	mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
	        	mButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
	        	break;
	        case 5:
	        	mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
	        	mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
	        	mButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
	        	break;
	        case 6:
	        	mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
	        	mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
	        	mButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
	        	break;
	        case 7:
	        	mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
	        	mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
	        	mButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
	        	break;
	        case 8:
	        	mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,26);
	        	mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
	        	mButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
	        	break;
	        default:
	        	mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
	        	mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
	        	mButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
        }
        
        
        // The cancel button only dismisses the dialog. It stops no work the caller has running.
        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	dismiss();
            }

        });
        
        // Shows text passed to setMessage or setTitle before the views were found.
        if (mMessageView != null) {
            mMessageView.setText(mMessage);
            mMessageView.invalidate();
        }
        if (mTitleView != null) {
            mTitleView.setText(mTitle);
            mTitleView.invalidate();
        }
        // Applies the maximum, mode, progress and increments set before the bar was found.
        if (mProgress != null) {
            mProgress.setMax(mMax);
            mProgress.setIndeterminate(mIndeterminate);
            mProgress.setProgress(mProgressVal);
            mProgress.incrementProgressBy(mIncrementBy);
            mIncrementBy = 0;
        }
    }
  
	public void onStart() {
        super.onStart();
        // setProgress reports the change only between onStart and onStop. At any other time the
        // value is stored, and also set on the bar once it exists.
        mHasStarted = true;
    }

    protected void onStop() {
        super.onStop();
        mHasStarted = false;
    }

    /**
     * Sets the current progress.
     * 
     * @param value
     *            the current progress, a value between 0 and {@link #setMax(int)}
     */
    public void setProgress(int value) {
        if (mHasStarted) {
            mProgress.setProgress(value);
            onProgressChanged();
        } else {
            mProgressVal = value;
            if (mProgress != null) {
                mProgress.setProgress(value);
            }
        }
    }

    /**
     * @return The current progress, a value between 0 and {@link #getMax()}
     */
    public int getProgress() {
        // Until onCreate finds the bar, the stored value is returned instead.
        return mProgress != null ? mProgress.getProgress() : mProgressVal;
    }

    /**
     * @return The upper range for this progress bar
     */
    public int getMax() {
        return mProgress != null ? mProgress.getMax() : mMax;
    }

    /**
     * Sets the maximum allowed progress value. The default value is 100.
     * 
     * @param max
     *            the upper range of this progress bar
     */
    public void setMax(int max) {
        // Until the bar is found, the maximum is only stored.
        if (mProgress != null) {
            mProgress.setMax(max);
            onProgressChanged();
        } else {
            mMax = max;
        }
    }

    /**
     * Increments the current progress value.
     * 
     * @param diff
     *            the amount by which the current progress will be incremented, any negative value
     *            will decrement the progress
     */
    public void incrementProgressBy(int diff) {
        if (mProgress != null) {
            mProgress.incrementProgressBy(diff);
            onProgressChanged();
        } else {
            // Before the bar exists, increments accumulate here.
            mIncrementBy += diff;
        }
    }

    /**
     * Change the indeterminate mode for this progress dialog. If the dialog is in indeterminate
     * mode, it will not use the progress values, but instead show an indeterminate progress
     * animation.
     * 
     * @param indeterminate
     *            true to enable indeterminate mode, false to disable it
     */
    public void setIndeterminate(boolean indeterminate) {
        if (mProgress != null) {
            mProgress.setIndeterminate(indeterminate);
        } else {
            mIndeterminate = indeterminate;
        }
    }

    /**
     * @return Whether or not this ProgressBar is in indeterminate mode.
     */
    public boolean isIndeterminate() {
        return mProgress != null ? mProgress.isIndeterminate() : mIndeterminate;
    }

    /**
     * Sets an additional optional message to be displayed
     */
    public void setMessage(CharSequence message) {
        mMessage = message;
        if (mMessageView != null) {
            mMessageView.setText(mMessage);
            mMessageView.invalidate();
        }
    }
    
    public void setTitle(CharSequence title) {
        mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(mTitle);
            mTitleView.invalidate();
        }
    }
    
    public void setTextSize(int textsize) {
        text_size = textsize;
    }


    public void setProgressStyle(int style) {
        mProgressStyle = style;
    }

    private void onProgressChanged() {
    }
}
