package com.elmelia.client.android;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class AdsFetchHelper implements Runnable {
	/**
	 * Constructor 
	 * @param inObject object of VDOAdObject
	 * @param inTimeOut ad request time out interval
	 * @param key channel key
	 * @param location location of the banner ..top or bottom
	 * @param bannerSize banner size as per IAB 
	 * @param adEvListener object of the listener
	 * @param adParseListener object of the listener
	 */
	AdsFetchHelper(VDOAdObject inObject,double inTimeOut,String key,int location,String bannerSize,
			AdFetchEventListener adEvListener,VDOParser.AdParseEventListener adParseListener) {
		try {

			// Query parameters start with "&", so AD_FETCH_URI must already contain a "?".
			String strUrl = new String(VDOCommons.AD_FETCH_URI);
			adType  	  = "preappvideo";

			// Code 44291 selects banner and 44290 in-app video; any other code keeps preappvideo.
			if(inObject.returnAdtypeForObject() == 44291) {

				adType = "vdobanner";
				this.bannerSize = new String(bannerSize);
			}
			else if(inObject.returnAdtypeForObject() == 44290) 
				adType = "inappvideo";

			strUrl         = String.format("%s&caller=vdosdk&adFormat=%s&ak=%s&version=1.0&fullscreen=1&showClose=0&vdo=1&container=androidWeb&sleepAfter=0",
					strUrl,adType,key);

			// Only banners get bannerSize and locbot added.
			if(inObject.returnAdtypeForObject() == 44291)
				strUrl = String.format("%s&bannerSize=%s&locbot=%d",strUrl,bannerSize,location);


			timeOut = inTimeOut;
			thd = new Thread(this);
			adEventlistener = adEvListener;
			adParseEventlistener = adParseListener;
			strURL = strUrl;
			Elmelia.VLog.d(this,"URL request is " + strURL);
			try {
				// The request uses strURL, so a malformed URL here is only logged.
				requestURL = new URL(strUrl);
			}
			catch (MalformedURLException e) {
				Elmelia.VLog.d(this,"Bad URL: " + requestURL);  
			}
		}
		catch(Exception e) {
			Elmelia.VLog.d(this,"Exception caught " + e );
		}
	}
	/**
	 * it starts the actual thread which fetches data from server 
	 */
	public void fetchAdsFromServer() {
		// The watcher joins the fetch thread, so it has to start after thd.
		thd.start();
		Thread myThread = new waitThread();
		myThread.start();
	}

	/**
	 * Thread's run method which does perform actual ad request to the server
	 */
	public void run() {

		// threadStatus becomes true only once a 200 body has been read in full; every other path
		// leaves it false.
		threadStatus = false;
		Elmelia.VLog.d(this,"run method called on thread:" + thd.getId());

		try {
			HttpGet httpGet = new HttpGet(strURL);
			HttpParams httpParameters = new BasicHttpParams();
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == 200) {
				BufferedReader in = null;
				try {
					in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					StringBuffer sb = new StringBuffer("");
					String        line;
					String        NL = System.getProperty("line.separator");
					while ((line = in.readLine()) != null)
						sb.append(line + NL);
					in.close();
					fetchedData = sb.toString();
					threadStatus = true;
				}
				catch (Exception e) {
					Elmelia.VLog.d(this,"Exception in BufferedReader stream: " + Elmelia.getExceptionStack(e) + e);
				}
				finally {
					if(in != null) {
						try {
							in.close();
						}
						catch (Exception e) {
							Elmelia.VLog.d(this,"Exception in closing stream: " + Elmelia.getExceptionStack(e) + e);
						}
					}
				}
			}
			// Closes the connection, whatever the status and whether or not the body was read.
			httpClient.getConnectionManager().shutdown();

		}
		catch(Exception e) {
			// Socket timeouts and socket errors report the ato tracker; messageSent keeps the wait
			// thread from reporting the same failure again.
			if (e instanceof SocketTimeoutException ||
					e instanceof SocketException ) {
				messageSent = true;
				VDOCommons.updateAndSendTracker(adType, Elmelia.TrackerType.ato);
			}
			Elmelia.VLog.d(this,"Exception in background thread in function fetchAdsFromServer: " + " " + Elmelia.getExceptionStack(e) + e);
		}
	}


	/**
	 * A waiting thread which calls client for notifying about the AD Status
	 *
	 */
	class waitThread extends Thread{
		@Override
		public void run() {
			// The fetch thread's status is read once, so the tracker, the listener and the parse agree.
			boolean status = false;
			try {				
				// The timeout is in seconds: 2.7 gives a 2700 ms wait.
				thd.join((long)(timeOut*1000));
				status = threadStatus;
				if(status == false && !messageSent) {
					VDOCommons.updateAndSendTracker(adType, Elmelia.TrackerType.ato);
				}
			}
			catch(InterruptedException e) {
				Elmelia.VLog.d(this,"Exception in class WaitThread: " + Elmelia.getExceptionStack(e) + e);
			}
			finally {
				// Closes the shared field, not the local reader inside run.
				if(in != null) {
					try {
						in.close();
						in = null;
					}
					catch (Exception e) {
						Elmelia.VLog.d(this,"Exception in closing stream: " + Elmelia.getExceptionStack(e) + e);
					}
				}
				// The listener is always notified, even on interrupt or timeout. Parsing runs on
				// this watcher thread and only on success.
				adEventlistener.adDataFetchStatus(status,adType);
				if(status) {
					VDOParser parser = new VDOParser();
					parser.initParser(new ByteArrayInputStream(fetchedData.getBytes()), adParseEventlistener);
				}


			}
		}
	}




	BufferedReader in;    
	private Thread thd;
	private double timeOut;

	volatile boolean threadStatus;
	private URL    requestURL;
	HttpResponse   response;
	volatile boolean messageSent;
	String         bannerSize; 
	String		   strURL;
	interface AdFetchEventListener { 
		void adDataFetchStatus(boolean status,String adType);
	}

	String      adType ;	
	private AdFetchEventListener adEventlistener;

	String  fetchedData  = null;
	private VDOParser.AdParseEventListener adParseEventlistener;
}
