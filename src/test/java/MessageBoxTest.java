/*
 * Robolectric tests of the MessageBox bridge against the Main activity, which each test builds and
 * sets up and which registers itself as the engine's current activity. They show a message box and
 * drive its dialog. The checks are that the call returns 0 at once, that the focus-loss flag is
 * set while the dialog is open, and that closing by OK or by back puts back the flag's earlier
 * value. Closing must also write exactly one log entry under the Engine tag. A finishing activity
 * gets no dialog at all.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.velteno.jellyjumpers.android.row.free.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {
	private Main main;

	@Before
	public void startMain() {
		main = Robolectric.buildActivity(Main.class).setup().get();
	}

	@Test
	public void mainRegistersAsTheEngineActivity() {
		assertSame(main, LoaderActivity.m_Activity);
	}

	@Test
	public void okClosesTheAlertAndCallsNativeOnce() {
		// The call returns 0 without waiting for the user, and the dialog it opened is then read
		// back from Robolectric.
		assertEquals(0, new MessageBox().MessageBox("Title", "Text"));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Title", shadowOf(dialog).getTitle().toString());
		assertEquals("Text", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertTrue(main.getIgnoreFocusLoss());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever work the click queued, so the checks below see the
		// dialog after it has closed.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(main.getIgnoreFocusLoss());
		assertEquals(1, ShadowLog.getLogsForTag("Engine").size());
	}

	@Test
	public void backClosesLikeOkAndRestoresTheEarlierSetting() {
		// Starting with the flag already set shows that closing puts the earlier value back rather
		// than clearing it.
		main.setIgnoreFocusLoss(true);
		new MessageBox().MessageBox("Title", "Text");
		ShadowAlertDialog.getLatestDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getIgnoreFocusLoss());
		// The single Engine entry is the completion notice, the same one an OK press gives.
		assertEquals("MessageBoxComplete", ShadowLog.getLogsForTag("Engine").get(0).msg);
		assertEquals(1, ShadowLog.getLogsForTag("Engine").size());
	}

	@Test
	public void aFinishingActivityShowsNothing() {
		main.finish();
		assertEquals(0, new MessageBox().MessageBox("Title", "Text"));
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertFalse(main.getIgnoreFocusLoss());
	}
}
