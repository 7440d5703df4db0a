/*
 * Adds a camera to the signed-in account from one screen: on open it finds the device's position
 * in the background and fills the coordinate field, and the add button starts a two-stage request
 * chain. Each background thread stamps its Message with a fresh value of the static requestSeq
 * counter, and the main-thread handler drops any message whose stamp no longer matches, which is
 * how the back key cancels work. The add chain runs OnClickAdd, which asks the lock client for a
 * camera list, then the MY_MSG_APPLY_VGW case, which registers the first camera with a derived
 * password, name and address, then MY_MSG_APPLY_VGW_2, which closes the screen on success. The
 * static isProgress flag records whether a wait dialog should be showing, so onResume can restore
 * it.
 */
package my.fun.cam.liveview_0;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.lockclient.MyLockClient;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class AccountNBAddNew2 extends Activity implements LocationListener {

	/**
	 * Filled from the launching intent's extras in onCreate; password is what OnClickAdd sends
	 * with RequestApplyVGW.
	 */
	String account = "";
	String password = "";
	
	/**
	 * Static, so it is shared by every instance and thread; each worker increments it at start and
	 * copies it into arg2, and the back key increments it to make the pending result stale. For
	 * example, a worker that stamped 3 is ignored if back raises the counter to 4 before its
	 * message is handled.
	 */
	static int requestSeq = 0;



	/**
	 * Values of Message.what routed by the handler; they only need to differ from each other.
	 */
	final int MY_MSG_GPS_LOCATION = 8279324;

	private boolean canGetLocation = false;
	
	/**
	 * Last chosen coordinates kept as float, while editText17 shows the full double values.
	 */
	float latitudeNew = 0;
	float longitudeNew = 0;

	private ProgressDialog progressDialog = null;
	/**
	 * Static so it survives onPause; onResume shows the wait dialog again while it is still true.
	 */
	private static boolean isProgress = false;


	final int MY_MSG_APPLY_VGW = 84345345;
	final int MY_MSG_APPLY_VGW_2 = 56435435;
	/**
	 * Created on the thread that builds the activity, so handleMessage runs on the main thread and
	 * may touch views; the worker threads post here instead of touching the UI themselves.
	 */
	final private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			ValtaBexApplication.MyLog("mlog", "myu", "handleMessage " + msg.what + " " + msg.arg2 + " " + requestSeq);
			ValtaBexApplication.MyLog("e", "myu", "account camera map handleMessage isFinishing" + isFinishing());
			// Results arriving after finish() are dropped, so no dialog is opened on a closing
			// activity.
			if(isFinishing())
			{
				return;
			}
			
			// Stale result: a newer request or the back key has moved requestSeq on.
			if(msg.arg2 != requestSeq)
			{
				return;
			}
			
			switch (msg.what) {
			case MY_MSG_GPS_LOCATION:
			{
				// arg1 is 0 whenever getLocation returned a non-null Location, which after five
				// tries may still be 0,0.
				if(msg.arg1 == 0)
				{
					isProgress = false;
					setUIToWait(isProgress);				
				
					Location location = (Location)msg.obj;					
					latitudeNew = (float)location.getLatitude();
					longitudeNew = (float)location.getLongitude();
					EditText editText17 = (EditText) findViewById(R.id.editText17);
					editText17.setText(location.getLatitude() + "," + location.getLongitude());
				}
				else
				{	
					isProgress = false;
					setUIToWait(isProgress);
					
					// Fullscreen translucent dialog that cannot be cancelled, so the user must
					// press button1 to close it.
					final Dialog dialogView = new Dialog(AccountNBAddNew2.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView2 = (TextView) dialogView.findViewById(R.id.textView2);
					Button button1 = (Button) dialogView.findViewById(R.id.button1);
					button1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialogView.dismiss();
						}
					});
					textView2.setText(R.string.my_location_fail);

					dialogView.show();
					
					// fall back to a default location
					Location location = new Location("");	

				    // Fixed fallback coordinates, written to both the fields and editText17 so the
				    // form is not left empty.
				    location.setLatitude(39.918698);
				    location.setLongitude(116.400820);
				    latitudeNew = (float)location.getLatitude();
					longitudeNew = (float)location.getLongitude();
					EditText editText17 = (EditText) findViewById(R.id.editText17);
					editText17.setText(location.getLatitude() + "," + location.getLongitude());
				}	
				break;
			}

			// Outcome of the registration chain; arg1 is 0 or the first non-zero code from the add
			// and update requests.
			case MY_MSG_APPLY_VGW_2:
				isProgress = false;
				setUIToWait(isProgress);
				if(msg.arg1 == 0)
				{
					// 8888 tells the calling activity that the camera was added.
					setResult(8888);
					finish();
				}
				else
				{	
					final Dialog dialogView = new Dialog(AccountNBAddNew2.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView2 = (TextView) dialogView.findViewById(R.id.textView2);
					Button button1 = (Button) dialogView.findViewById(R.id.button1);
					final int errorCode = msg.arg1;
					button1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialogView.dismiss();
							
							// CheckRestartApp receives the server code only after the user
							// acknowledges the error.
							ValtaBexApplication.CheckRestartApp(AccountNBAddNew2.this, errorCode);
						}
					});
					textView2.setText("" + ERROR_CODE.CodeMessage(msg.arg1));

					dialogView.show();
				}	
				break;
			// arg1 is RequestApplyVGW's code and obj the list it filled; on success with an empty
			// list the wait dialog is cleared and nothing else happens.
			case MY_MSG_APPLY_VGW:
				isProgress = false;
				setUIToWait(isProgress);
				if(msg.arg1 == 0)
				{
					ArrayList<String> camList = (ArrayList<String>)msg.obj;
					if(camList != null && camList.size() > 0)
					{
						// Only the first camera returned is registered.
						final String cameraID = camList.get(0);
						EditText editText16 = (EditText) findViewById(R.id.editText16);
						EditText editText18 = (EditText) findViewById(R.id.editText18);
						
						// Read on the main thread before the worker starts, because the worker
						// must not touch views.
						final String cameraNameNew = editText16.getText().toString();
						final String cameraAddressNew = editText18.getText().toString();
						
						
						isProgress = true;
						setUIToWait(isProgress);
						Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								Message msg = new Message();
								// Takes a new sequence number, so a back press during this stage
								// makes the MY_MSG_APPLY_VGW_2 result stale.
								requestSeq++;
								msg.arg2 = requestSeq;
								
								String cameraID_CorrectTmp = ValtaBexApplication.camID2GroupName(cameraID);
								ValtaBexApplication.MyLog("mlog", "myu", "camID2GroupName:" + cameraID_CorrectTmp);
								
								// device password derived from the group name and its MD5 digest
								String PasswordCorrectTmp = "";
								try {
								    byte[] current_test = cameraID_CorrectTmp.getBytes("UTF-8");
								    byte[] current_test_2 = MessageDigest.getInstance("MD5").digest(current_test);
								    // Only a group name that encodes to exactly 16 UTF-8 bytes
								    // yields a password; otherwise PasswordCorrectTmp stays empty
								    // and is sent as is. The result is 57 minus bytes 15, 13, 14
								    // and 12 as decimal numbers, e.g. byte 50 gives "7" and byte
								    // 65 gives "-8", then the first and last digest bytes as two
								    // hex digits each, a negative byte such as -1 printing as FF.
								    if(current_test.length == 16 && current_test_2.length > 0){
								    	PasswordCorrectTmp = ""+ (57 - current_test[15]);
										PasswordCorrectTmp += (57 - current_test[13]);
										PasswordCorrectTmp += (57 - current_test[14]);
										PasswordCorrectTmp += (57 - current_test[12]);

										PasswordCorrectTmp += String.format("%02X", current_test_2[0]);
										PasswordCorrectTmp += String.format("%02X", current_test_2[current_test_2.length - 1]);
								        ValtaBexApplication.MyLog("mlog", "myu", "converted PasswordCorrectTmp");
								    }
								}
								catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								catch (NoSuchAlgorithmException e) {
									e.printStackTrace();
								}
								
								
								ValtaBexApplication.CheckmUserSysClient(ValtaBexApplication.currentAccount, ValtaBexApplication.currentPassword, getApplicationContext());

								int ret = ValtaBexApplication.mUserSysClient.RequestAddDevice(cameraID, cameraNameNew, PasswordCorrectTmp, 1);
								// Each request runs only if the previous one returned 0, so ret
								// ends as the first non-zero code or 0.
								if(ret == 0)
								{
									ret = ValtaBexApplication.mUserSysClient.RequestUpdateDeviceExInfo(cameraID, cameraNameNew, cameraAddressNew, "");	
								}


								if(ret == 0)
								{
									//set camera timezone and country
									String countryName = SystemParameterUtil.getCountry(getApplicationContext());
									// Its return value is not stored, so ret stays 0 whatever this
									// call returns.
									ValtaBexApplication.mCamCtrlClient.RequestSetDeviceCountAndTimeZone(cameraID, countryName, null, 1);
								}			
								
								msg.arg1 = ret;
								msg.what = MY_MSG_APPLY_VGW_2;
								handler.sendMessage(msg);
							}
						});
						t.start();
					}
				}
				else
				{	
					final Dialog dialogView = new Dialog(AccountNBAddNew2.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView2 = (TextView) dialogView.findViewById(R.id.textView2);
					Button button1 = (Button) dialogView.findViewById(R.id.button1);
					final int errorCode = msg.arg1;
					button1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialogView.dismiss();
							
							ValtaBexApplication.CheckRestartApp(AccountNBAddNew2.this, errorCode);
						}
					});
					textView2.setText("" + ERROR_CODE.CodeMessage(msg.arg1));

					dialogView.show();
				}	
				break;
			}			
		}
	};
	
	/**
	 * Shows or hides the single wait dialog; an earlier dialog is always dismissed before a new
	 * one is built. It never sets isProgress itself except from the back key, so callers set the
	 * flag before calling.
	 */
	private void setUIToWait(boolean is_wait)
	{
		ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + is_wait + " " + progressDialog);
		if(is_wait)
		{
			if(progressDialog != null)
			{
				progressDialog.dismiss();
			}
			LinearLayout lay = new LinearLayout(AccountNBAddNew2.this);
			lay.setOrientation(LinearLayout.VERTICAL);
			ProgressBar progress = new ProgressBar(AccountNBAddNew2.this);
			lay.addView(progress);
			// Shown with no title or message, then its content is replaced by a bare progress bar.
			progressDialog = ProgressDialog.show(AccountNBAddNew2.this, null, null);
			progressDialog.setContentView(lay);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Key repeats from a held back key are ignored.
					if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0) {
				       
						// back cancels the pending request
						ValtaBexApplication.MyLog("e", "myu", "Cancel Request " + requestSeq);

						// The in-flight worker keeps running, but its message now carries an old
						// stamp and is discarded by the handler.
						requestSeq++;
						isProgress = false;
						progressDialog.dismiss();
						
				       return true;
					}
					
					return false;
				}
			});
		}
		else
		{
			if(progressDialog != null)
			{
				progressDialog.dismiss();
			}
		}
	}
	
	
	/**
	 * Hides the dialog so its window is not left attached while paused, but leaves isProgress
	 * unchanged for onResume.
	 */
	@Override
    protected void onPause()
    {
		super.onPause();
    	
		setUIToWait(false);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        if(isProgress)
        {
        	setUIToWait(isProgress);
        }
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
    	// A send-log flag of 1 is reset to 0 and the activity closes at once without building its
    	// layout.
    	if(SystemParameterUtil.getSendLog(getApplicationContext()) == 1)
    	{
    		ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
    		SystemParameterUtil.setSendLog(getApplicationContext(), 0);
    		finish();
    		return;
    	}
   	 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.account_nb_add_new2);
		
		//InitData
		Bundle bundle = getIntent().getExtras();
		// Requires extras in the launching intent; getExtras returns null when there are none.
		account = bundle.getString("account");
		password = bundle.getString("password");
		
		//progress 
		isProgress = true;
		setUIToWait(isProgress);
		
		// GPS location
		ValtaBexApplication.MyLog("mlog", "myu", "AccountNBAddNew2");
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				requestSeq++;
				msg.arg2 = requestSeq;
				Location location = null;
				// Up to five tries with a 2 s pause after each miss, about 10 s at most; a fix at
				// exactly 0,0 counts as a miss but is still returned if the last try gives it.
				for(int i = 5; i > 0; i--)
				{
					location = getLocation();
					if(location != null && (location.getLatitude() != 0 || location.getLongitude() != 0))
						break;
					
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				}
				
				
				// getLocation registers this activity for updates on every call, so they are
				// removed once after the loop; a failure here is only logged.
				try {
					((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(AccountNBAddNew2.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				msg.what = MY_MSG_GPS_LOCATION;
				msg.obj = location;
				if(location != null)
				{
					msg.arg1 = 0;
				}else
				{
					msg.arg1 = -1;
				}
				handler.sendMessage(msg);
				
				// Clears the wait dialog from the main thread once the result has been posted.
				runOnUiThread(new Runnable(){
		            public void run(){
		            	isProgress = false;
		            	setUIToWait(isProgress);
		            }
		        });
			}
		});
		t.start();
	}
	
	/**
	 * Called from a worker thread, so updates are requested on the main looper, which
	 * requestLocationUpdates needs when the calling thread has none. Network is tried first and
	 * GPS only when network gave no cached fix; returns null when neither provider is enabled or
	 * nothing is cached, and an exception is only logged, keeping any location already found.
	 */
	public Location getLocation() {		
		Location location = null;	
		double latitude = 0.0;
		double longitude = 0.0;
		try {
			   LocationManager locationManager = (LocationManager) this
			           .getSystemService(LOCATION_SERVICE);

			   // getting GPS status
			   boolean isGPSEnabled = locationManager
			           .isProviderEnabled(LocationManager.GPS_PROVIDER);

			   // getting network status
			   boolean isNetworkEnabled = locationManager
			           .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			   
			   if (!isGPSEnabled && !isNetworkEnabled) {			   
			    // no network provider is enabled
				   ValtaBexApplication.MyLog("e", "myu", "no network provider is enabled");
				   return null;
			   } 
			   else 
			   {
				   this.canGetLocation = true;
				   
				   if(isNetworkEnabled)
				   {
					   locationManager.requestLocationUpdates(
					           LocationManager.NETWORK_PROVIDER,
					            MIN_TIME_BW_UPDATES,
					            MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
					   
					   
					   Log.d("Network", "Network Enabled");
				        if (locationManager != null) {
				        	location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

				            if (location != null) {
				            	latitude = location.getLatitude();
				            	longitude = location.getLongitude();
				            }
				        }
				   }			   
				   
				   if (isGPSEnabled) 
				   {
					   if (location == null) 
					   {
						   locationManager.requestLocationUpdates(
						           LocationManager.GPS_PROVIDER,
						            MIN_TIME_BW_UPDATES,
						            MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
						   Log.d("GPS", "GPS Enabled");
				           if (locationManager != null) {
				        	   location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				               if (location != null) {
				            	   latitude = location.getLatitude();
				            	   longitude = location.getLongitude();
				               }
				           }
				    
				       }
				   }
			    
			   }   
			   
			   ValtaBexApplication.MyLog("e", "myu", "isNetworkEnabled isGPSEnabled latitude longitude" + isNetworkEnabled +" " + isGPSEnabled +" " + latitude +" " + longitude);
			   
			    
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		if(location != null)
			ValtaBexApplication.MyLog("mlog", "myu", "not converted loc " + location.getLatitude() + " " + location.getLongitude());

		// server index 0 uses Baidu (BD-09) coordinates
		if(location != null && SystemParameterUtil.getServerIndex(getApplicationContext()) == 0)
		{
			// xy[0] is latitude and xy[1] longitude; the Location is changed in place before being
			// returned.
			double[] xy = GPSUtil.gps84_To_bd09(location.getLatitude(), location.getLongitude());
			location.setLatitude(xy[0]);
			location.setLongitude(xy[1]);
			ValtaBexApplication.MyLog("mlog", "myu", "converted baidu loc " + location.getLatitude() + " " + location.getLongitude());
		}
		
		return location;
	}

	
	public void OnClickBack(View v)
	{
		finish();
	}
	
	/**
	 * Bound from the layout; runs the first stage on a worker and posts MY_MSG_APPLY_VGW with the
	 * return code and the camera list.
	 */
	public void OnClickAdd(View v)
	{
		//progress 
		isProgress = true;
		setUIToWait(isProgress);
		
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				requestSeq++;
				msg.arg2 = requestSeq;
				ArrayList<String> camList = new ArrayList<String>();		
				// Creates a lock client and logs in under mutexLockClient when none exists; any
				// exception there is ignored.
				if(ValtaBexApplication.myLockClient == null)
				{
					synchronized(ValtaBexApplication.mutexLockClient)
					{	
						try {
							ValtaBexApplication.myLockClient = null;
							if(ValtaBexApplication.myLockClient == null)
							{
								// Create Account server client instance
								ValtaBexApplication.myLockClient = new MyLockClient(SystemParameterUtil.getAccountServerAddress(getApplicationContext()), 
																		SystemParameterUtil.getAccountServerAddress2(getApplicationContext()),
																		null, null);
							}
										
							ValtaBexApplication.myLockClient.RequestLogin(ValtaBexApplication.currentAccount, ValtaBexApplication.currentPassword);
						} catch (Exception e) {
							
						}
					}
				}
				// retry once with a fresh login if the server reports these errors
				int ret = ValtaBexApplication.myLockClient.RequestApplyVGW(password, camList);
				// These three codes lead to a fresh login, a 1 s pause and one more call, whose
				// code replaces the first; any other code is reported unchanged.
				if(ret == -1002 || ret == -11002
						|| ret == -11001)
				{
					ValtaBexApplication.myLockClient.RequestLogin(ValtaBexApplication.currentAccount, ValtaBexApplication.currentPassword);
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						
					}
					ret = ValtaBexApplication.myLockClient.RequestApplyVGW(password, camList);
				}
				
				msg.arg1 = ret;
				msg.what = MY_MSG_APPLY_VGW;
				msg.obj = camList;
				handler.sendMessage(msg);
			}
		});
		t.start();
	}
	
	/**
	 * Passed to requestLocationUpdates as the minimum gap between updates: 60 ms and 100 m.
	 */
	private static final long MIN_TIME_BW_UPDATES = 60;
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 100;
	
	
	/**
	 * Positions are read through getLastKnownLocation instead, so delivered updates are ignored.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}


	/**
	 * Provider and status changes are ignored; getLocation checks which providers are enabled on
	 * each call.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	

}
