/*
 * Starts the game under Robolectric by building Main and checking it registered itself as the
 * engine's activity. It then calls MessageBox, clicks the resulting dialog's positive button, and
 * makes two ad managers. It takes the first manager through precache, refresh and destroy,
 * printing what is logged under the tags "Engine", "RentavikAds" and "RentavikManager". The main
 * looper is idled after each step that posts work, so the logs and flags read next already include
 * that work.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.velteno.jellyjumpers.android.row.free.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start: Main launched on the engine stand-in, then the engine's native part once,
 * as the game's native code would call the bridges. Run: mvn -q test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// The comparison is by reference: it prints true only when the static m_Activity holds
		// this same Main instance.
		System.out.println("Main started; engine activity registered: " + (main == com.ideaworks3d.marmalade.LoaderActivity.m_Activity));

		System.out.println("MessageBox returned " + new MessageBox().MessageBox("Jelly Jumpers", "Level 1 complete!"));
		// getLatestDialog returns the most recently shown dialog; the cast assumes MessageBox
		// showed an AlertDialog.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		System.out.println("Dialog shown: title \"" + shadowOf(dialog).getTitle() + "\", text \""
				+ ((TextView) dialog.findViewById(android.R.id.message)).getText() + "\"");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's handling is posted to the main looper, so the Engine logs are read only
		// after idling.
		idle();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine")) {
			System.out.println("Engine: " + item.msg);
		}

		RentavikAds ads = new RentavikAds();
		Object first = ads.Rentavik_createAdManager("publisher-1", "zone-1");
		Object second = ads.Rentavik_createAdManager("publisher-1", "zone-2");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RentavikAds")) {
			// Only log lines naming rentavikViewId are printed, which shows the id each of the two
			// managers received.
			if (item.msg.contains("rentavikViewId")) {
				System.out.println(item.msg);
			}
		}
		ads.Rentavik_precacheAd(first);
		idle();
		System.out.println("havePrecachedAd after precache: " + ads.Rentavik_havePrecachedAd(first));
		ads.Rentavik_requestRefreshAd(first);
		// This check runs before idling, so it sees the state before any work the refresh posted
		// has run.
		System.out.println("havePrecachedAd after refresh: " + ads.Rentavik_havePrecachedAd(first));
		idle();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RentavikManager")) {
			// Only didLoad lines are printed, one per load the manager reported.
			if (item.msg.startsWith("didLoad")) {
				System.out.println("RentavikManager " + item.msg);
			}
		}
		ads.Rentavik_destroyAdManager(first);
		ads.Rentavik_destroyAdManager(second);
		// The first manager is queried after destroyAdManager to print its state once destroyed.
		System.out.println("Managers destroyed; havePrecachedAd: " + ads.Rentavik_havePrecachedAd(first));
	}

	/**
	 * Runs the tasks queued on the main looper so far.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
