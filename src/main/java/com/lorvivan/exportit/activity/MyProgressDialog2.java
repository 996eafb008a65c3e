/*
 * Shows a progress dialog as a DialogFragment, with a title, a message, a cancel button and a
 * progress bar, and text sizes picked by a level from 1 to 8. Settings made before onCreateView
 * are kept in fields and pushed to the bar when the view is built; after that the setters write to
 * the bar directly. Title, message and text level come from the fragment arguments, and the cancel
 * button dismisses the fragment.
 */
package com.lorvivan.exportit.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Messenger;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.app.DialogFragment;

import com.lorvivan.exportit.R;

import java.text.NumberFormat;

public class MyProgressDialog2 extends DialogFragment {
    
	private static final String LOGTAG = "eXportitProgressD";
	
	private String URL;
	
	private Dialog dialog = null;

    private ProgressBar mProgress = null;

    private TextView mMessageView = null;
    
    private TextView mTitleView = null;
    
    private Button mButton = null;
    
    private String description;
    
    private String title;
    
    private String message = "";
    
    private int text_size=4; // text size level for title, message and button
    
    public static final int STYLE_SPINNER = 0;
    private int mProgressStyle = STYLE_SPINNER;
    
    private TextView mProgressNumber;

    private String mProgressNumberFormat;

    private TextView mProgressPercent;

    private NumberFormat mProgressPercentFormat;

    /**
     * Default maximum of 100, kept until onCreateView passes it to the bar; once mProgress is set,
     * setMax and getMax use the bar instead.
     */
    private int mMax = 100;

    private int mProgressVal = 0;

    /**
     * Sum of incrementProgressBy calls made before the bar exists; for example +5 then -2 leaves
     * 3, which onCreateView adds once and then clears.
     */
    private int mIncrementBy;

    private boolean mIndeterminate;
    
    /**
     * Both start as three spaces; onCreateView overwrites them with the "message" and "title"
     * arguments, which are null if those keys are missing.
     */
    private CharSequence mMessage = "   ";
    
    private CharSequence mTitle = "   ";
    
    private boolean mHasStarted = false;
    
    private Intent intent;
    
    private static Messenger outMessenger; 
	
    private Resources res;
    
    private Context context;
 
    /**
     * Creates a dialog with no title area, using theme 0 so DialogFragment picks its default
     * theme; callers still have to set the arguments that onCreateView reads.
     */
    public static MyProgressDialog2 newInstance() {
    	MyProgressDialog2 cmwd = new MyProgressDialog2();
        cmwd.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        return cmwd;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.my_progress_dialog, container);
            // Removes the window title and makes its background transparent so only the inflated
            // layout shows; this relies on getDialog() returning the fragment's dialog.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Needs arguments set through setArguments; with none, getArguments() returns null and
            // the next line throws. A missing "textSize" key reads as 0, which falls to the
            // default sizes below.
            Bundle bundle = this.getArguments();
            // These argument values replace anything given to setMessage, setTitle or setTextSize
            // before the view was created.
            mMessage = bundle.getString("message");
            mTitle = bundle.getString("title");
            text_size= bundle.getInt("textSize");
            mProgress = (ProgressBar) v.findViewById(R.id.progress);
            // The buffered maximum goes in first so the stored progress is measured against it;
            // progress is pushed only when above 0, and indeterminate mode only when true.
            mProgress.setMax(mMax);
            if (mProgressVal > 0) {
                mProgress.setProgress(mProgressVal);
            }
            // Applied after setProgress so it adds to the stored value, then cleared so the same
            // sum is not applied twice. Example: setMax(50), setProgress(10),
            // incrementProgressBy(5) before the view exists ends at 15 of 50.
            if (mIncrementBy != 0) {
                mProgress.incrementProgressBy(mIncrementBy);
                mIncrementBy = 0;
            }
            if (mIndeterminate) {
                mProgress.setIndeterminate(true);
            }
            mMessageView = (TextView) v.findViewById(R.id.message);
            mTitleView = (TextView) v.findViewById(R.id.title);
            mButton = (Button) v.findViewById(R.id.progressCancel);
            // Levels 1 to 8 step the title from 12 to 26 sp by 2, with message and button 4 sp
            // smaller; level 5, for instance, gives 20 sp and 16 sp. Any other level, 0 included,
            // uses the level 2 sizes of 14 and 10 sp.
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
            
            
            // The cancel button only calls dismiss() on this fragment; the listener does nothing
            // else.
            mButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	MyProgressDialog2.this.dismiss();
                }

            });
            
            if (mMessageView != null) {
                mMessageView.setText(mMessage);
                mMessageView.invalidate();
            }
            if (mTitleView != null) {
                mTitleView.setText(mTitle);
                mTitleView.invalidate();
            }
            return v;
    }
	
	public void onStart() {
        super.onStart();
        // mHasStarted records whether the fragment is between onStart and onStop.
        mHasStarted = true;
    }

    @Override
	public void onStop() {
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
        // Before onCreateView the value is only stored, and onCreateView later applies it only if
        // it is positive; afterwards it goes straight to the bar.
        if (mProgress != null) {
            mProgress.setProgress(value);
            onProgressChanged();
        } else {
            mProgressVal = value;
        }
    }

    /**
     * @return The current progress, a value between 0 and {@link #getMax()}
     */
    public int getProgress() {
        // Reads the bar once onCreateView has run, otherwise the buffered value, which leaves out
        // any pending increments held in mIncrementBy.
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
        // Same pattern as setProgress: a maximum stored early waits for onCreateView, and a later
        // one changes the bar at once.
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
        // Before the bar exists, increments add up in mIncrementBy, and negative values subtract
        // from that sum.
        if (mProgress != null) {
            mProgress.incrementProgressBy(diff);
            onProgressChanged();
        } else {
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
        // A buffered false changes nothing in onCreateView, which only switches the mode on.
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
