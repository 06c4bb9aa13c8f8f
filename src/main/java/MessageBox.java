/*
 * Shows an alert dialog with a title, a message and an OK button on the loader activity, then
 * tells native code it has closed by calling MessageBoxComplete. While the dialog is up, the
 * activity's ignore-focus-loss flag is forced to true. The earlier value is saved in a field and
 * put back in onDismiss. Pressing OK dismisses the dialog, which triggers onDismiss.
 */
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderActivity;

class MessageBox implements android.content.DialogInterface.OnClickListener, android.content.DialogInterface.OnDismissListener
{
	//-------------------------------------------------------------------

    static final String TAG = "MessageBox";
    
	private String m_MessageText;
	private String m_MessageTitle;
	/**
	 * Holds the activity's flag as it was before the dialog opened, so that onDismiss can restore
	 * it.
	 */
	private boolean m_IgnoreFocusLoss;

    //---------------------------------------------------------------
    
	public int MessageBox(String title, String message)
	{
		m_MessageText= message;
		m_MessageTitle= title;
		
		// When the activity is finishing, no dialog is shown, so onDismiss and MessageBoxComplete
		// never run for this call.
		if (LoaderActivity.m_Activity.isFinishing())
		{
			Log.i(TAG, "activity is finishing... skipping messageBox");
		}
		else
		{
			m_IgnoreFocusLoss= LoaderActivity.m_Activity.getIgnoreFocusLoss();
			LoaderActivity.m_Activity.setIgnoreFocusLoss(true);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(LoaderActivity.m_Activity);
			builder.setTitle(m_MessageTitle);
			builder.setMessage(m_MessageText);
			builder.setPositiveButton("OK", this);
			Dialog dialog = builder.create();
			// The dismiss listener, not onClick, does the cleanup, so it runs however the dialog
			// closes.
			dialog.setOnDismissListener(this);
			dialog.show();
		}
		// Returns at once, before the user answers; the answer is reported later through
		// MessageBoxComplete.
		return 0;
	}

	//---------------------------------------------------------------
	
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
	
	//---------------------------------------------------------------
	
	public void onDismiss(DialogInterface dialog)
	{
		LoaderActivity.m_Activity.setIgnoreFocusLoss(m_IgnoreFocusLoss);
		MessageBoxComplete();
	}
	
	//---------------------------------------------------------------
	
	public static native void MessageBoxComplete();

	//---------------------------------------------------------------
}
