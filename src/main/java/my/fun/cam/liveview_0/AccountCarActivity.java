/*
 * Shows one tracked vehicle on a Google map and lets the user switch between live tracking, a
 * route history, an alarm list, a detail panel and a find view that routes from the phone to the
 * car. On creation a background thread queries the device's firmware status, and its reply starts
 * the first GPS history query. Every worker thread posts a Message to one main-thread Handler,
 * with arg2 set from a static request sequence. The handler drops any reply whose sequence is no
 * longer current, so a newer request or a back-key cancel of the wait dialog discards older
 * replies. The mode flags isKeepTracking, isLayoutAlarm, isLayoutDetail and isLayoutFind are
 * shared by the click handlers, the Handler and the info-window adapter. While tracking, each
 * history reply schedules a delayed BACK message that queries again, which forms a 30-second
 * polling loop.
 */
package my.fun.cam.liveview_0;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.cam_ctrl.FirmwareVersionResult;
import com.ralnoria.lockclient.MyLockClient.MyGPSLocation;
import com.ralnoria.usersysclient.DeviceDetail;
import com.ralnoria.usersysclient.SystemMessage;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Implements LocationListener so getLocation can register this activity for location updates,
 * which onDestroy removes. OnMapReadyCallback delivers the GoogleMap that all drawing code uses.
 */
public class AccountCarActivity extends FragmentActivity  implements LocationListener, OnMapReadyCallback{
	/**
	 * Set to 1 in onCreate when the map option is "1". The Google fragment is then hidden, and the
	 * Google drawing branches below are skipped.
	 */
	int isBaiduMap = 0;
	int isDeviceOnline;
	/**
	 * The route time labels get the newest point time, the oldest point time and the elapsed span
	 * from a successful history reply.
	 */
	TextView textRouteTimeStart = null;
	TextView textRouteTimeEnd = null;
	TextView textRouteTimeTotal = null;
	/**
	 * Newest history point, set when its marker is drawn. The detail panel and the car info window
	 * read it, and both show no position while it is null.
	 */
	MyGPSLocation gpsLocationCar = null;
	/**
	 * Written by the GetVersion thread. The car info window shows "online" only when this is
	 * non-null and its result differs from -1115.
	 */
	FirmwareVersionResult myVersionResult = null;
	/**
	 * The codes below are values of Message.what. They select a case in the shared handler.
	 */
	final int MY_MSG_GET_VERSION = 34583454;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ValtaBexApplication.MyLog("mlog", "myu", "AccountCameraMap handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(getApplicationContext()));
		// When the send-log flag is 1, it is reset to 0 and the activity closes at once. The
		// return keeps the rest of onCreate from touching views that were never inflated.
		if( SystemParameterUtil.getSendLog(getApplicationContext()) == 1 ){
			ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish();
			return;
		}
        // The launching intent must carry these string extras. deviceName must not be null,
        // because OnClickDetail calls length() on it.
        Bundle extras = getIntent().getExtras();
        account = extras.getString("account");
        password = extras.getString("password");
        deviceID = extras.getString("deviceID");
        deviceName = extras.getString("deviceName");
        
        //remove toolbar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title request and the fullscreen flags both come before setContentView, because
        // Android requires window features to be requested before content is set.
        this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.account_car);

        // The three route time labels stay blank until a history reply fills them.
        textRouteTimeStart = (TextView)this.findViewById(R.id.textView215);
        textRouteTimeEnd = (TextView)this.findViewById(R.id.textView196a);
        textRouteTimeTotal = (TextView)this.findViewById(R.id.textView197a);
        
        textRouteTimeStart.setText("");
        textRouteTimeEnd.setText("");
        textRouteTimeTotal.setText("");
        
        SupportMapFragment fragment = null;
        
        // This fragment must exist in the layout, because its view is dereferenced in both
        // branches.
        fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapViewGoogle2);
        if( SystemParameterUtil.getMapOption(getApplicationContext()).equals("1") ){
        	isBaiduMap = 1;
        	fragment.getView().setVisibility(View.GONE);
        }else{
        	fragment.getView().setVisibility(View.VISIBLE);
        }
        layoutButtomButtons = (LinearLayout)findViewById(R.id.layoutBottomButtons);
        
        // The route bar and both detail panels start hidden. The click handlers show and hide
        // them.
        layoutRoute = (LinearLayout)findViewById(R.id.layoutRoute);
        layoutRoute.setVisibility(View.GONE);
        layoutCarDetail = (FrameLayout)findViewById(R.id.layoutCarDetail);
        layoutCarDetailRoute = (FrameLayout)findViewById(R.id.layoutCarRouteDetail);
        layoutCarDetailRoute.setVisibility(View.GONE);
        layoutCarDetail.setVisibility(View.GONE);
        
        textCarDetail1 = (TextView)findViewById(R.id.textView195);
        textCarDetail2 = (TextView)findViewById(R.id.textView196);
        textCarDetail3 = (TextView)findViewById(R.id.textView197);
        
        imageButtonDetail = (ImageView)findViewById(R.id.imageView93);
        imageButtonAlarm = (ImageView)findViewById(R.id.imageView92);
        imageButtonFind = (ImageView)findViewById(R.id.imageView91);
        
        // Each toggle is 1 while its mode is open. A second click on the same button calls
        // GoKeepTrace instead of reopening the mode.
        isLayoutAlarm = 0;
        isLayoutDetail = 0;
        isLayoutFind = 0;
        
        // isProgress records that a wait dialog should be visible, so onResume can show it again
        // after onPause dismissed it.
        isProgress = true;
        setUIToWait(true);
        
        // The map is requested only for the Google option with isGoogleAPI equal to 1. Otherwise
        // mMapViewGoogle stays null.
        if( isBaiduMap != 1 ){
        	ValtaBexApplication.MyLog("mlog", "myu", "AccountCarActivity ValtaBexApplication.isGoogleAPI "+ValtaBexApplication.isGoogleAPI);
        	if( ValtaBexApplication.isGoogleAPI == 1 )
        	fragment.getMapAsync(this);
        }
        
        // This starts the request chain: the version reply triggers the first tracking history
        // query.
        GetVersion();
    }

    @Override
    public void onDestroy() {
    	((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
    	super.onDestroy();
    }

    @Override
    public void onPause() {
    	super.onPause();
    	// Dismisses the dialog but leaves isProgress set, so onResume can show it again.
    	setUIToWait(false);
    }

    @Override
    public void onResume() {
    	super.onResume();
    	// A new dialog is shown only if a request was still pending when the activity paused.
    	if( isProgress )
    		setUIToWait(true);
    }
        
    @Override
    public void onMapReady(GoogleMap map) {

    	ValtaBexApplication.MyLog("mlog", "myu", "AccountCarActivity onMapReady "+map);
    	
    		if( isBaiduMap != 1 ){
    			// Stored for the handler, whose Google branches call this map directly.
    			mMapViewGoogle = map;
    	    	mMapViewGoogle.getUiSettings().setZoomControlsEnabled(true);
    		}
    }
    
    private GoogleMap mMapViewGoogle = null;
    LinearLayout layoutButtomButtons = null;
    LinearLayout layoutRoute = null;

    /**
     * Holds the alarm messages from the last alarm reply. Each alarm marker's tag is its index
     * here, and the info-window adapter uses that index.
     */
    ArrayList<SystemMessage> listGPSAlarm = new ArrayList<SystemMessage>();
    
    /**
     * Runs after the phone's own position is drawn. It fetches the car's GPS history with final
     * argument 1, and the handler's LAST case uses element 0 as the car position.
     */
    void GetLastGPSLocation(){
		isProgress = true;
		setUIToWait(true);
		new Thread(new Runnable() {

			@Override
		    public void run() {
		    	Message msg = new Message();
		    	// Taking a new sequence here makes any reply still pending from an earlier request
		    	// stale.
		    	msg.arg2 = nextRequestSeq();
		    	msg.what = MY_MSG_GPS_HISTORY_LOG_LAST;
		    	
		    	
		    	Date d = new Date();
		    	Date d2 = new Date();
		    	d2.setTime(d2.getTime()-1000*60*15);
		    	d2.setTime(1000000);
		    	// The client fills this list, and the list travels to the handler in msg.obj.
		    	ArrayList<MyGPSLocation> tmpListRet = new ArrayList<MyGPSLocation>();
				int ret = ValtaBexApplication.myLockClient.RequestGetDevGPSHistory(deviceID, d2, d, tmpListRet, 1);
				
				// session expired: log in again and retry once
				if( ret == -1002
						|| ret == -11002
						|| ret == -11001 ){
					ValtaBexApplication.myLockClient.RequestLogin(ValtaBexApplication.currentAccount, ValtaBexApplication.currentPassword);
					
					try{Thread.sleep(3000);}catch(Exception e0){}

					ret = ValtaBexApplication.myLockClient.RequestGetDevGPSHistory(deviceID, d2, d, tmpListRet, 1);
				}	
				
				// arg1 carries the client result. The handler treats 0 as success and shows an
				// error dialog for anything else.
				msg.arg1 = ret;	
				msg.obj = tmpListRet;
				handler.sendMessage(msg);
		    }
		}
		).start();
    }

    /**
     * Counts the extra 15-minute blocks that route mode reaches back. The route-more buttons add 1
     * (15 minutes), 4 (1 hour) or 96 (1 day), and GoKeepTrace and OnClickRoute reset it to 0.
     */
    int previousHistoryCount = 0;
	/**
	 * isStartDetection 1 marks a query the user started. It cancels any pending BACK poll and
	 * replies as HISTORY_LOG, which closes the wait dialog and shows errors. 0 marks a poll that
	 * replies as HISTORY_LOG_N, which stays silent on error and is ignored once tracking stops.
	 */
	void GetGPSHistoryThread_start(int isStartDetection){
		ValtaBexApplication.MyLog("mlog", "myu", "GetGPSHistoryThread previousHistoryCount "+previousHistoryCount);
		if( isStartDetection == 1 )
			handler.removeMessages(MY_MSG_GPS_HISTORY_LOG_BACK);
		new Thread(new Runnable() {

            @Override
            public void run() {
            	Message msg = new Message();
            	msg.arg2 = nextRequestSeq();
            	
            	if( isStartDetection == 1)
            		msg.what = MY_MSG_GPS_HISTORY_LOG;
            	else
            		msg.what = MY_MSG_GPS_HISTORY_LOG_N;
            	
            	Date date_end = new Date();
       		 	Date date_start = new Date();
            	// When a tracked point was seen, both ends of the window start at its time.
            	// timeLastPostion is in seconds, so it is multiplied by 1000 for milliseconds.
            	if( timeLastPostion != 0 ){
               		date_start.setTime(timeLastPostion*1000);
               		date_end.setTime(timeLastPostion*1000);
            	}
            	
            	// The start moves back 15 minutes, plus 15 minutes for each previousHistoryCount.
            	// For example, a count of 4 puts the start 75 minutes before the end. The 1000L
            	// keeps the product in long.
            	date_start.setTime(date_start.getTime()-1000*60*15);
            	if( previousHistoryCount > 0 )//little time ago
                	date_start.setTime(date_start.getTime()-previousHistoryCount*(1000L*60*15));
            	
            	ArrayList<MyGPSLocation> tmpListRet = new ArrayList<MyGPSLocation>();
            	
            	int ret = -1;
            	
            	// Tracking mode ignores the computed window. It queries from the fixed start
            	// instant to now with final argument 1, while route mode uses the window above
            	// with -1.
            	if( isKeepTracking == 1 ){
            		date_start.setTime(1000000);
            		date_end = new Date();
            		ret = ValtaBexApplication.myLockClient.RequestGetDevGPSHistory(deviceID, date_start, date_end, tmpListRet, 1);
            		if( ret == -1002
							|| ret == -11002
							|| ret == -11001 ){
            			ValtaBexApplication.myLockClient.RequestLogin(ValtaBexApplication.currentAccount, ValtaBexApplication.currentPassword);
						
						try{Thread.sleep(3000);}catch(Exception e0){}
						
						ret = ValtaBexApplication.myLockClient.RequestGetDevGPSHistory(deviceID, date_start, date_end, tmpListRet, 1);
					}
            	}else{
            		ret = ValtaBexApplication.myLockClient.RequestGetDevGPSHistory(deviceID, date_start, date_end, tmpListRet, -1);
            		if( ret == -1002
							|| ret == -11002
							|| ret == -11001 ){
            			ValtaBexApplication.myLockClient.RequestLogin(ValtaBexApplication.currentAccount, ValtaBexApplication.currentPassword);
						
						try{Thread.sleep(3000);}catch(Exception e0){}
						
						ret = ValtaBexApplication.myLockClient.RequestGetDevGPSHistory(deviceID, date_start, date_end, tmpListRet, -1);
					}
            	}
            	
            	// The result code and the list go to the handler. The Message what value chooses
            	// how the reply is treated.
            	msg.arg1 = ret;	
            	msg.obj = tmpListRet;
            	handler.sendMessage(msg);
            }
        }
		).start();
	}
	
	int isLayoutAlarm = 0;
	int isLayoutDetail = 0;
	int isLayoutFind = 0;
	
	FrameLayout layoutCarDetail = null;
	FrameLayout layoutCarDetailRoute = null;
	/**
	 * Detail panel labels: the device name, the device id, and the coordinates or a geocoded
	 * address.
	 */
	TextView textCarDetail1 = null;
	TextView textCarDetail2 = null;
	TextView textCarDetail3 = null;
	
	ImageView imageButtonDetail = null;
	ImageView imageButtonFind = null;
	ImageView imageButtonAlarm = null;
	
	final int MY_MSG_GPS_ALARM = 8455553;
	final int MY_MSG_GPS_HISTORY_LOG = 893453412;
	final int MY_MSG_GPS_HISTORY_LOG_N = 88422341;
	final int MY_MSG_GPS_HISTORY_LOG_BACK = 893453223;
	final int MY_MSG_GPS_HISTORY_LOG_LAST = 77434534;
	final int MY_MSG_GPS_LOCATION = 8279324;
	/**
	 * 1 means live tracking. It starts at 1, so the first history query after the version reply
	 * runs in tracking mode.
	 */
	int isKeepTracking = 1;
	/**
	 * Newest tracked point time in seconds, set only by tracking replies. It becomes the end of
	 * the next route window.
	 */
	long timeLastPostion = 0;
	
	/**
	 * Every worker thread replies here. The Handler is built while the activity is created on the
	 * main thread, so all map and view updates below run there.
	 */
	private final Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
        	ValtaBexApplication.MyLog("mlog", "myu", "account car handleMessage "+msg.what+" "+msg.arg2+" "+requestSeq);
        	ValtaBexApplication.MyLog("mlog", "myu", "account car handleMessage isFinishing"+AccountCarActivity.this.isFinishing());
        	// Replies that arrive while the activity is finishing are dropped, so no closing views
        	// or dialogs are touched.
        	if( AccountCarActivity.this.isFinishing() )
        		return;
        	
        	// BACK is handled before the sequence check because the delayed empty message carries
        	// arg2 0. Once any request has taken a number, 0 never matches, so BACK would
        	// otherwise never restart the poll.
        	if( msg.what == MY_MSG_GPS_HISTORY_LOG_BACK ){
            	ValtaBexApplication.MyLog("mlog", "myu", "account car handleMessage MY_MSG_GPS_HISTORY_LOG_BACK isKeepTracking"+isKeepTracking);
            	if( isKeepTracking == 1 ){
            		GetGPSHistoryThread_start(0);
            	}
        	}
        	
        	// ignore replies to superseded or cancelled requests
        	if( msg.arg2 != requestSeq ){
        		return;
        	}
        	switch(msg.what) {
        	// The version reply swaps the wait dialog for a fresh one and starts the first
        	// tracking history query. It does not look at the version result.
        	case MY_MSG_GET_VERSION:
				isProgress = false;
	    		setUIToWait(false);
	    		
	    		isProgress = true;
	    		setUIToWait(true);
	    		
				GetGPSHistoryThread_start(1);
				break;
        	case MY_MSG_GPS_LOCATION:
	    		ValtaBexApplication.MyLog("mlog", "myu", "MY_MSG_GPS_LOCATION "+msg.arg1);
	    		isProgress = false;
	    		setUIToWait(false);
	    		// arg1 is 0 whenever a Location came back. The coordinates are kept as floats in
	    		// latitudeSelf and longitudeSelf for the later route and bounds.
	    		if( msg.arg1 == 0 ){
	    			Location location = (Location) msg.obj;
	    			float latitude = (float) location.getLatitude();
	    			float longitude = (float) location.getLongitude();
	    			latitudeSelf = latitude;
	    			longitudeSelf = longitude;
	    			
	    			if( isBaiduMap == 1 ){
	    				double otherGPS[] = GPSUtil.gps84_To_bd09(latitudeSelf, longitudeSelf);
    			    	final double otherLatitude = otherGPS[0];
    			    	final double otherLongitude = otherGPS[1];
	    			}else{
	    				// The map is cleared, then the camera moves to the phone position at zoom
	    				// 15 under a single self marker.
	    				mMapViewGoogle.clear();
	    				final double latitudeSelf1 = latitude;
    			    	final double longitudeSelf2 = longitude;
    			    	mMapViewGoogle.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitudeSelf1, longitudeSelf2), 15));
    			    	
    			    	BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.account_map_car_self);
    			    	MarkerOptions marker = new MarkerOptions().position(
    			    			new LatLng(latitudeSelf1, longitudeSelf2)).icon(bitmap);
    			    	// Only one self-marker reference is kept, so the previous marker is
    			    	// removed before a new one is added.
    			    	if(mMarkerSelf!=null){
    			    		mMarkerSelf.remove();
    			    		mMarkerSelf =null;
    			    	}
    			    	mMarkerSelf = mMapViewGoogle.addMarker(marker);	
	    			}

    				// The car's last point is fetched next, and its LAST reply draws the car and
    				// the route from here.
    				GetLastGPSLocation();
	    		}
	    		break;
        	case MY_MSG_GPS_ALARM:
        		isProgress = false;
        		setUIToWait(false);
        		
				if( msg.arg1 == 0 ){
					@SuppressWarnings("unchecked")
					ArrayList<SystemMessage> tmpListRet = (ArrayList<SystemMessage>) msg.obj;
					// The list is replaced as a whole, so marker tags 0..n-1 line up with
					// listGPSAlarm indexes for the info window.
					if( tmpListRet != null ){
						
						if( isBaiduMap != 1 )
							mMapViewGoogle.clear();
						listGPSAlarm.clear();
						listGPSAlarm.addAll(tmpListRet);
						
						if( tmpListRet.size() > 0 ){
							ValtaBexApplication.MyLog("mlog", "myu", "MY_MSG_GPS_ALARM tmpListRet.size()"+tmpListRet.size());
							if( isBaiduMap != 1 ){
								
								LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
								// Each alarm gets a marker tagged with its index. Google Maps
								// keeps only one info window open, so the window of the last
								// marker shown stays open.
								for( int i=0;i<tmpListRet.size();i++ ){
									final double latitudeCarCur = tmpListRet.get(i).gpsStatus.latitude;
					    			final double longitudeCarCur = tmpListRet.get(i).gpsStatus.longitude;
					    			
					    			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.account_map_car_alrm);
									MarkerOptions marker = new MarkerOptions().position(
				    			    			new LatLng(latitudeCarCur, longitudeCarCur)).icon(bitmap);
			    			    	Marker tmpMarkder = mMapViewGoogle.addMarker(marker);	
			    			    	
			    			    	tmpMarkder.setTag(i);
			    			    	
			    			    	//auto open the detail window
			    			    	CustomInfoWindowAdapter customInfoWindowAdapter = new CustomInfoWindowAdapter(AccountCarActivity.this);
			    		    		mMapViewGoogle.setInfoWindowAdapter(customInfoWindowAdapter);	
			    		    		tmpMarkder.showInfoWindow();
			    		    		
			    		    		boundsBuilder.include(new LatLng(latitudeCarCur, longitudeCarCur));
					    			
					    			// A single alarm is centred at zoom 15. With several alarms,
					    			// the camera fits all of them with 150 px padding below.
					    			if( tmpListRet.size() == 1 && i == 0 ){
						    			final double latitudeSelf1 = latitudeCarCur;
						    	    	final double longitudeSelf2 = longitudeCarCur;
						    	    	mMapViewGoogle.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitudeSelf1, longitudeSelf2), 15));
					    			}
								} 
								
					    		LatLngBounds latLngBounds = boundsBuilder.build();
								if( tmpListRet.size() != 1 ){
							        mMapViewGoogle.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 150));
					    		}
							}		
						}else{
							
						// A successful reply with no matching alarm opens a dialog that only
						// dismisses itself.
						final Dialog dialogView = new Dialog(AccountCarActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			    		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    		dialogView.setContentView(R.layout.account_dialog);
			    		dialogView.setCancelable(false);
			    		
			    		TextView text = (TextView)dialogView.findViewById(R.id.textView2); 
			    		
			    		Button ok=(Button)dialogView.findViewById(R.id.button1);
			    		ok.setOnClickListener(
			    				new View.OnClickListener() {
			    					
			    					@SuppressLint("NewApi")
			    					@Override
			    					public void onClick(View v) {
										dialogView.dismiss();
			    					}
			    				}
			    				);
			    		
			    		text.setText(R.string.my_no_car_alarm);
			    		dialogView.show();
						}
					}

				}else{
					
					// On failure, the dialog shows the message for the error code. Its OK button
					// also passes the code to CheckRestartApp.
					final Dialog dialogView = new Dialog(AccountCarActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		    		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    		dialogView.setContentView(R.layout.account_dialog);
		    		dialogView.setCancelable(false);
		    		
		    		TextView text = (TextView)dialogView.findViewById(R.id.textView2); 
		    		
		    		Button ok=(Button)dialogView.findViewById(R.id.button1);
		    		final int errorCode = msg.arg1;
		    		ok.setOnClickListener(
		    				new View.OnClickListener() {
		    					
		    					@SuppressLint("NewApi")
		    					@Override
		    					public void onClick(View v) {
									dialogView.dismiss();
									ValtaBexApplication.CheckRestartApp(AccountCarActivity.this, errorCode);
		    					}
		    				}
		    				);
		    		
		    		text.setText(ERROR_CODE.CodeMessage(msg.arg1)+"");
		    		dialogView.show();
				}
				break;
        	// The last-point reply does not clear the map, so the self marker stays. It adds the
        	// car marker and a route, then fits both points with 150 px padding.
        	case MY_MSG_GPS_HISTORY_LOG_LAST:
        		isProgress = false;
        		setUIToWait(false);
        		
        		if( msg.arg1 == 0 ){
        			@SuppressWarnings("unchecked")
					ArrayList<MyGPSLocation> tmpListRet = (ArrayList<MyGPSLocation>) msg.obj;
        			if( tmpListRet != null && tmpListRet.size() > 0 && isBaiduMap != 1 ){
        				final double latitudeCar = tmpListRet.get(0).latitude;
        				final double longitudeCar = tmpListRet.get(0).longitude;
        				
        				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.account_map_car);
        				MarkerOptions marker = new MarkerOptions().position(
        						new LatLng(latitudeCar, longitudeCar)).icon(bitmap);
        				mMapViewGoogle.addMarker(marker);
        				
        				// The route starts at the phone position stored by the earlier location
        				// reply.
        				route(new LatLng(latitudeSelf, longitudeSelf), new LatLng(latitudeCar, longitudeCar), "driving");
        				
        				LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        				boundsBuilder.include(new LatLng(latitudeSelf, longitudeSelf));
        				boundsBuilder.include(new LatLng(latitudeCar, longitudeCar));
        				LatLngBounds latLngBounds = boundsBuilder.build();
        				mMapViewGoogle.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 150));
        			}
        		}else{
        			final Dialog dialogView = new Dialog(AccountCarActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		    		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    		dialogView.setContentView(R.layout.account_dialog);
		    		dialogView.setCancelable(false);
		    		
		    		TextView text = (TextView)dialogView.findViewById(R.id.textView2); 
		    		
		    		Button ok=(Button)dialogView.findViewById(R.id.button1);
		    		final int errorCode = msg.arg1;
		    		ok.setOnClickListener(
		    				new View.OnClickListener() {
		    					
		    					@SuppressLint("NewApi")
		    					@Override
		    					public void onClick(View v) {
									dialogView.dismiss();
									ValtaBexApplication.CheckRestartApp(AccountCarActivity.this, errorCode);
		    					}
		    				}
		    				);
		    		
		    		text.setText(ERROR_CODE.CodeMessage(msg.arg1)+"");
		    		dialogView.show();
        		}
        		break;
        	case MY_MSG_GPS_HISTORY_LOG:
        	case MY_MSG_GPS_HISTORY_LOG_N:
        		
        		// A polled reply that arrives after tracking was switched off is discarded. Its
        		// break also skips the rescheduling at the end, which ends the polling loop.
        		if( MY_MSG_GPS_HISTORY_LOG_N == msg.what && isKeepTracking == 0 ){
        			ValtaBexApplication.MyLog("mlog", "myu", "MY_MSG_GPS_HISTORY_LOG _N isKeepTracking "+isKeepTracking);
        			break;
        		}
        		
        		// Only a query the user started owns the wait dialog, so polled replies leave it
        		// alone.
        		if( MY_MSG_GPS_HISTORY_LOG == msg.what ){
        			isProgress = false;
        			setUIToWait(false);
        		}
        		
				if( msg.arg1 == 0 ){
					@SuppressWarnings("unchecked")
					ArrayList<MyGPSLocation> tmpListRet = (ArrayList<MyGPSLocation>) msg.obj;
					if( tmpListRet != null && tmpListRet.size() > 0 ){
						
						// Index 0 is treated as the newest point and the last index as the oldest.
						// Timestamps are seconds, so they are multiplied by 1000 before
						// formatting.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						Date date = new Date();
	                	date.setTime(tmpListRet.get(0).timestamp*1000);
	                	String strGMTEnd = sdf.format(date);
	                	textRouteTimeEnd.setText(strGMTEnd);
	                	
	                	//---------------
	                	sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	                	date = new Date();
	                	date.setTime(tmpListRet.get(tmpListRet.size()-1).timestamp*1000);
	                	String strGMTStart = sdf.format(date);
	                	textRouteTimeStart.setText(strGMTStart);
	                	
	                	//---------------
	                	long totalTimeRoute = tmpListRet.get(0).timestamp - tmpListRet.get(tmpListRet.size()-1).timestamp;
	                	ValtaBexApplication.MyLog("mlog", "myu", "MY_MSG_GPS_HISTORY_LOG totalTimeRoute"+totalTimeRoute);
				        
				        long minute =  totalTimeRoute / 60 %60;
				        long hour =  totalTimeRoute / 3600 %24;
				        long day = totalTimeRoute / 86400;
				        
				        ValtaBexApplication.MyLog("mlog", "myu", "MY_MSG_GPS_HISTORY_LOG totalTimeDay"+day);
				        ValtaBexApplication.MyLog("mlog", "myu", "MY_MSG_GPS_HISTORY_LOG totalTimeHour"+hour);
				        ValtaBexApplication.MyLog("mlog", "myu", "MY_MSG_GPS_HISTORY_LOG totalTimeMin"+minute);
				        
				        // A locale string that contains zh_CN selects the escaped unit suffixes.
				        // Any other locale gets d, h and m.
				        if( getLocalLanguage().contains("zh_CN") ){
				        	textRouteTimeTotal.setText(day+"\u5929"+hour+"\u65f6"+minute+"\u5206");
				        }else{
				        	textRouteTimeTotal.setText(day+"d"+hour+"h"+minute+"m");
				        }
				        
						// In route mode every point feeds the polyline and the bounds. In tracking
						// mode the polyline stays empty and only the newest point gets a marker.
						if( isBaiduMap != 1 ){
							mMapViewGoogle.clear();
							
				    		PolylineOptions option=new PolylineOptions().width(15).
							color(getResources().getColor(R.color.car_route_blue));
				    		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		    				for( int i=0;i<tmpListRet.size();i++ ){
		    					if( isKeepTracking == 0 ){
			    					option.add(new LatLng(tmpListRet.get(i).latitude, tmpListRet.get(i).longitude));
			    					boundsBuilder.include(new LatLng(tmpListRet.get(i).latitude,
					    					tmpListRet.get(i).longitude));
		    					}
		    					
		    					// Only the newest point gets the car marker and updates
		    					// gpsLocationCar, which the info window then shows.
		    					if( i == 0 ){
			    					BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.account_map_car);
					    			MarkerOptions marker = new MarkerOptions().position(
				    			    			new LatLng(tmpListRet.get(i).latitude, tmpListRet.get(i).longitude)).icon(bitmap);
					    			gpsLocationCar = tmpListRet.get(i);
			    			    	Marker tmpMarkder = mMapViewGoogle.addMarker(marker);	
			    			    	
			    			    	CustomInfoWindowAdapter customInfoWindowAdapter = new CustomInfoWindowAdapter(AccountCarActivity.this);
			    		    		mMapViewGoogle.setInfoWindowAdapter(customInfoWindowAdapter);	
			    		    		tmpMarkder.showInfoWindow();	
		    					}
		    				}
		    				
		    				// Route mode fits every point with 150 px padding. Any exception from
		    				// building the bounds or moving the camera is ignored.
		    				if( isKeepTracking == 0 )
			    				try{
			    		    		LatLngBounds latLngBounds = boundsBuilder.build();
			    			        mMapViewGoogle.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 150));
			    				}catch(Exception e0){
			    					
			    				}
		    				else{
		    					// Tracking mode remembers the newest timestamp as the end of later
		    					// route windows and centres on that point at zoom 15.
		    					timeLastPostion = tmpListRet.get(0).timestamp;
		    					mMapViewGoogle.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(tmpListRet.get(0).latitude,
		    							tmpListRet.get(0).longitude), 15));
		    				}
		    				
		    				mMapViewGoogle.addPolyline(option);
						}
						
						ValtaBexApplication.MyLog("mlog", "myu", "AccountCarActivity MY_MSG_GPS_HISTORY_LOG add line");
					}

				}else{
					
					// Failed polls show nothing. Only a failed query that the user started opens
					// the error dialog.
					if( MY_MSG_GPS_HISTORY_LOG == msg.what ){
					final Dialog dialogView = new Dialog(AccountCarActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		    		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    		dialogView.setContentView(R.layout.account_dialog);
		    		dialogView.setCancelable(false);
		    		
		    		TextView text = (TextView)dialogView.findViewById(R.id.textView2); 
		    		
		    		Button ok=(Button)dialogView.findViewById(R.id.button1);
		    		final int errorCode = msg.arg1;
		    		ok.setOnClickListener(
		    				new View.OnClickListener() {
		    					
		    					@SuppressLint("NewApi")
		    					@Override
		    					public void onClick(View v) {
									dialogView.dismiss();
									ValtaBexApplication.CheckRestartApp(AccountCarActivity.this, errorCode);
		    					}
		    				}
		    				);
		    		
		    		text.setText(ERROR_CODE.CodeMessage(msg.arg1)+"");
		    		dialogView.show();
					}
				}
				
				// Every history reply that reaches this point queues a BACK message 30 s later.
				// While tracking is on, BACK starts a silent poll, and that keeps the loop going.
				handler.sendEmptyMessageDelayed(MY_MSG_GPS_HISTORY_LOG_BACK, 30*1000);
				break;
        	}
        }
	};
	
	/**
	 * Returns the default Locale's string form, such as zh_CN, which picks the duration unit
	 * suffixes.
	 */
	public String getLocalLanguage(){
		Locale mLocale = Locale.getDefault();

		ValtaBexApplication.MyLog("i" , "" , "xxDraco-----------mLocale.toString():---" + mLocale.toString());
		return mLocale.toString();
	}
    
	/**
	 * Asks for a directions route between the two points. The local handler parses the returned
	 * XML into points and draws them as a blue polyline, 15 px wide.
	 */
	protected void route(LatLng sourcePosition,LatLng destPosition,String mode){
		// The AsyncTask calls dispatchMessage on this handler from onPostExecute, so the parsing
		// and drawing below run directly on the UI thread.
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {				
				try {
					Document doc = (Document) msg.obj;
					GMapV2Direction md = new GMapV2Direction();
					ArrayList<LatLng> directionPoint = md.getDirection(doc);
					ValtaBexApplication.MyLog("mlog", "myu", "directionPoint size() "+directionPoint.size());
					// An empty point list means no route came back for that mode.
					if( directionPoint.size() > 0 ){
						PolylineOptions option=new PolylineOptions().width(15).
								color(getResources().getColor(R.color.car_route_blue));
						for ( int i = 0; i < directionPoint.size(); i++) {
							option.add(directionPoint.get(i));
						}
						mMapViewGoogle.addPolyline(option);   
						String duration = md.getDurationText(doc);
					}else{
						// no driving route found: retry once with public transit
						if( lastRouteModeDriving == 1 ){
							// The flag is cleared before the transit request, so an empty transit
							// result does not start another request.
							lastRouteModeDriving = 0;
							// Passing this handler sends the transit reply through the same
							// parsing and drawing.
							new GMapV2DirectionAsyncTask(this,sourcePosition,destPosition,"transit").execute();  
						}
					}
					
				} catch (Exception e) {
					// Any parsing or drawing failure is printed and the route is left off the map.
					e.printStackTrace();
				} 
			};
		};
		// Set before the driving request so that an empty driving result allows the single transit
		// retry.
		lastRouteModeDriving = 1;
		new GMapV2DirectionAsyncTask(handler,sourcePosition,destPosition,"driving").execute();  
	}
    
    int lastRouteModeDriving = 0;
    
	/**
	 * Queries the camera firmware on a worker thread. While the result is -1113 or -1114 it logs
	 * in again and queries again. -1117 skips the login and queries again. A login result other
	 * than 0 becomes res, and the loop continues only while res is one of these three codes.
	 */
	public void GetVersion(){
		isProgress = true;
		setUIToWait(true);
		new Thread(new Runnable() {

			@Override
		    public void run() {
		    	Message msg = new Message();
		    	msg.arg2 = nextRequestSeq();
		    	msg.what = MY_MSG_GET_VERSION;
		    	
		    	ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
    			
				FirmwareVersionResult firmwareVersionResult = ValtaBexApplication.mCamCtrlClient.RequestQueryCameraFirmware(deviceID);

				int res = firmwareVersionResult.getResult();
				
				while(res == -1113 || res == -1114 || res == -1117){

					if( res == -1117 ){
						res = 0;
					}else{ 
						ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
						res = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
					}
    				if( res == 0 ){
    					ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
    	        		
        				firmwareVersionResult = ValtaBexApplication.mCamCtrlClient.RequestQueryCameraFirmware(deviceID);
        				res = firmwareVersionResult.getResult();
        			}
				}
				
				// The result is stored whatever its value. The reply carries no result code, so
				// the handler starts the history query in every case.
				myVersionResult = firmwareVersionResult;

				handler.sendMessage(msg);
		    }
		}
		).start();
	}  
    
	/**
	 * Opens the route view and turns tracking off. It resets the window to the latest 15 minutes
	 * before the newest tracked point and starts a query the user owns.
	 */
	public void OnClickRoute(View view){
		isLayoutAlarm = 0;
		imageButtonDetail.setImageResource(R.drawable.account_icon_detail_car);
		imageButtonAlarm.setImageResource(R.drawable.account_icon_alarm_car);
		imageButtonFind.setImageResource(R.drawable.account_icon_find_car);
		layoutCarDetail.setVisibility(View.GONE);
		layoutCarDetailRoute.setVisibility(View.VISIBLE);
		ValtaBexApplication.MyLog("mlog", "myu", "AccountCarActivity OnClickRoute");
		layoutRoute.setVisibility(View.VISIBLE);
		layoutButtomButtons.setVisibility(View.GONE);
		isKeepTracking = 0;
		previousHistoryCount = 0;
		isProgress = true;
		setUIToWait(true);
		GetGPSHistoryThread_start(1);
	}
    
	public void OnClickFind(View view){
		
		// The first click enters find mode. A later click while find mode is open returns to
		// tracking through GoKeepTrace.
		if( isLayoutFind == 0 ){
			isLayoutFind = 1;
			isLayoutAlarm = 0;
			isLayoutDetail = 0;
			imageButtonDetail.setImageResource(R.drawable.account_icon_detail_car);
			imageButtonAlarm.setImageResource(R.drawable.account_icon_alarm_car);
			imageButtonFind.setImageResource(R.drawable.account_icon_find_car_1);
			layoutCarDetail.setVisibility(View.GONE);
			layoutCarDetailRoute.setVisibility(View.GONE);
    		ValtaBexApplication.MyLog("mlog", "myu", "AccountCarActivity OnClickFind");
    		
    		isKeepTracking = 0;
    		
    		isProgress = true;
    		setUIToWait(true);
    			
    		new Thread(new Runnable() {
    			
                @Override
                public void run() {
                	Location myLocation = null;
                	// Tries getLocation up to 5 times and waits 2 s after each miss, so the wait
                	// is at most about 10 s. A null location and a location at 0,0 both count as
                	// misses.
                	for(int i=5;i>0;i--){
                		myLocation = getLocation();
	            		if(myLocation == null)
	            			try{Thread.sleep(2000);}catch(InterruptedException e){e.printStackTrace();}
	            		else if(myLocation.getLatitude() == 0 && myLocation.getLongitude() == 0 )
	            			try{Thread.sleep(2000);}catch(InterruptedException e){e.printStackTrace();}
	            		else
	            			break;
	            	}
                	
                	Message msg = new Message();
                	msg.arg2 = nextRequestSeq();
                	msg.what = MY_MSG_GPS_LOCATION;
                	msg.obj = myLocation;
                	
                	// A location at 0,0 on the last try still counts as success, because only null
                	// sets arg1 to -1.
                	if( myLocation != null ){
                		msg.arg1 = 0;
                	}else{
                		msg.arg1 = -1;
                	}
                	
                	// The wait dialog is closed on the UI thread, because this code runs on the
                	// worker thread.
                	runOnUiThread(new Runnable() {
                        public void run() {
                        	isProgress = false;
                    		setUIToWait(false);
                        }
                	});
                	
                	handler.sendMessage(msg);
                }
        	}
            ).start();

		}else{

    		GoKeepTrace();
    	}
	}
	
	/**
	 * Only logs the click.
	 */
	public void OnClickCall(View view){
		ValtaBexApplication.MyLog("mlog", "myu", "AccountCarActivity OnClickCall");
	}
	
	public void OnClickDetail(View view){
		ValtaBexApplication.MyLog("mlog", "myu", "AccountCarActivity OnClickDetail isLayoutDetail "+isLayoutDetail);
		
		// The first click opens the detail panel and stops tracking, and a second click returns to
		// tracking.
		if( isLayoutDetail == 0){
			isLayoutDetail = 1;
			isLayoutAlarm = 0;
			isLayoutFind = 0;
			isKeepTracking = 0;
			imageButtonDetail.setImageResource(R.drawable.account_icon_detail_car_1);
			imageButtonAlarm.setImageResource(R.drawable.account_icon_alarm_car);
			imageButtonFind.setImageResource(R.drawable.account_icon_find_car);
			// The title falls back in order. deviceID is shown first, deviceName replaces it when
			// it is non-empty, and "name(descriptor)" replaces that when deviceDetail is set.
			textCarDetail1.setText(deviceID);
			
			if( deviceName.length()>0 )
    			textCarDetail1.setText(deviceName);
			if( deviceDetail != null )
    			textCarDetail1.setText(deviceName+"("+deviceDetail.getDevDiscriptor()+")");
			
			textCarDetail2.setText(deviceID);
			textCarDetail3.setText("");
			if( gpsLocationCar != null ){
				ValtaBexApplication.MyLog("mlog", "myu", "AccountCarActivity OnClickDetail gpsLocation  "+gpsLocationCar.latitude+","+gpsLocationCar.longitude);
				double otherGPS[] = GPSUtil.gps84_To_bd09(gpsLocationCar.latitude, gpsLocationCar.longitude);
		    	final double otherLatitude = otherGPS[0];
		    	final double otherLongitude = otherGPS[1];
		    	ValtaBexApplication.MyLog("mlog", "myu", "AccountCarActivity OnClickDetail gpsLocation bd09 "+otherLatitude+","+otherLongitude);
		    	
		    	// The raw coordinates are shown first, and the Google branch may replace them with
		    	// an address.
		    	textCarDetail3.setText(gpsLocationCar.latitude+","+gpsLocationCar.longitude);

		    	if( isBaiduMap != 1 ){
		    		String strLocation = "";
		    		// Reverse geocoding takes one address and joins its lines with spaces. An
		    		// empty result leaves bestMatch null, the exception that follows is caught,
		    		// and the coordinates stay.
		    		try{
		    			Geocoder gc = new Geocoder(ValtaBexApplication.mContext);
				    	List<Address> addressList = gc.getFromLocation(gpsLocationCar.latitude, gpsLocationCar.longitude, 1);
				    	Address bestMatch = (addressList.isEmpty() ? null : addressList.get(0));
				    	ValtaBexApplication.MyLog("mlog", "myu", "GeoCoder bestMatch "+bestMatch.toString());
				    	StringBuilder sb = new StringBuilder(strLocation);
				    	for (int i1 = 0; i1 <= bestMatch.getMaxAddressLineIndex(); i1++) {
				            sb.append(bestMatch.getAddressLine(i1)).append(" ");
				        }
				        strLocation = sb.toString();
		    		}catch (Exception e) {
		    		}
	    			
        			if(strLocation.length()>0){
        				textCarDetail3.setText(strLocation);
        			}
		    	}
			}
			
			layoutCarDetail.setVisibility(View.VISIBLE);
			layoutCarDetailRoute.setVisibility(View.GONE);
		}else{

    		GoKeepTrace();
    	}
	}
	
	/**
	 * Resets all mode flags and the history offset, hides both panels and restores the unselected
	 * icons. It then starts a tracking query the user owns, and that query's reply restarts
	 * polling.
	 */
	void GoKeepTrace(){
		isKeepTracking = 1;
		isLayoutDetail = 0;
		isLayoutAlarm = 0;
		isLayoutFind = 0;
		previousHistoryCount = 0;
		
		layoutCarDetail.setVisibility(View.GONE);
		layoutCarDetailRoute.setVisibility(View.GONE);
		
		imageButtonDetail.setImageResource(R.drawable.account_icon_detail_car);
		imageButtonAlarm.setImageResource(R.drawable.account_icon_alarm_car);
		imageButtonFind.setImageResource(R.drawable.account_icon_find_car);
		
		isProgress = true;
		setUIToWait(true);
		GetGPSHistoryThread_start(1);
	}
	
	/**
	 * Adds one 15-minute block to the route window. For example, from 0 the window becomes 30
	 * minutes before the newest tracked point.
	 */
	public void OnClickRouteMore(View view){
		ValtaBexApplication.MyLog("mlog", "myu", "AccountCarActivity OnClickRouteMore");
		isKeepTracking = 0;
		previousHistoryCount++;
		isProgress = true;
		setUIToWait(true);
		GetGPSHistoryThread_start(1);
	}
	
	public void OnClickRouteMore_1hour(View view){
		ValtaBexApplication.MyLog("mlog", "myu", "AccountCarActivity OnClickRouteMore_1hour");
		isKeepTracking = 0;
		// Adds four blocks. Starting from 0, the window reaches 15 + 60 = 75 minutes back.
		previousHistoryCount = previousHistoryCount+4;
		isProgress = true;
		setUIToWait(true);
		GetGPSHistoryThread_start(1);
	}
	
	public void OnClickRouteMore_1day(View view){
		ValtaBexApplication.MyLog("mlog", "myu", "AccountCarActivity OnClickRouteMore_1day");
		isKeepTracking = 0;
		// Adds 96 blocks. For example, from 1 the window reaches 15 + 97×15 minutes, which is 24.5
		// hours back.
		previousHistoryCount = previousHistoryCount+96;
		isProgress = true;
		setUIToWait(true);
		GetGPSHistoryThread_start(1);
	}
	
	public void OnClickRouteAlarm(View view){
		// The first click loads alarms, and a second click while alarm mode is open returns to
		// tracking.
		if( isLayoutAlarm == 0 ){
			
			isLayoutAlarm = 1;
			imageButtonDetail.setImageResource(R.drawable.account_icon_detail_car);
			imageButtonAlarm.setImageResource(R.drawable.account_icon_alarm_car_1);
			imageButtonFind.setImageResource(R.drawable.account_icon_find_car);
			layoutCarDetail.setVisibility(View.GONE);
			layoutCarDetailRoute.setVisibility(View.GONE);
    		ValtaBexApplication.MyLog("mlog", "myu", "AccountCarActivity OnClickRouteAlarm");
    		
    		isKeepTracking = 0;
    		
    		isProgress = true;
    		setUIToWait(true);
    			
    		new Thread(new Runnable() {
    			
                @Override
                public void run() {
                	Message msg = new Message();
                	msg.arg2 = nextRequestSeq();
                	msg.what = MY_MSG_GPS_ALARM;
                	
                	ValtaBexApplication.CheckmUserSysClient(account, password,getApplicationContext());
                	ArrayList<SystemMessage> tmpListRet = new ArrayList<SystemMessage>();
                	ArrayList<SystemMessage> listRetGPS = new ArrayList<SystemMessage>();
                	// The notifications arrive in tmpListRet. listRetGPS keeps only the ones for
                	// this device that carry a GPS status.
                	int ret = ValtaBexApplication.mUserSysClient.Request_query_system_notification(0, 30, 3, tmpListRet);
                	if( ret == 0 ){
	                	for(int i=0;i<tmpListRet.size();i++){
	                		// Only the first five notifications are checked, so the list holds at
	                		// most five alarms.
	                		if( i<5 && tmpListRet.get(i).gpsStatus!= null && tmpListRet.get(i).gpsStatus.deviceID.equals(deviceID) ){
	                			listRetGPS.add(tmpListRet.get(i));
	                		}
	                	}
                	}
                	
                	ValtaBexApplication.MyLog("mlog", "myu", "MY_MSG_GPS_ALARM tmpListRet.size() "+listRetGPS);
                	msg.arg1 = ret;
                	msg.obj = listRetGPS;
                	handler.sendMessage(msg);
                }
        	}
            ).start();
		}else{

    		GoKeepTrace();
    	}
	}
	
	/**
	 * Leaves route view, shows the bottom buttons again and restarts tracking from a zero offset.
	 */
	public void OnClickRouteBack(View view){
		ValtaBexApplication.MyLog("mlog", "myu", "AccountCarActivity OnClickRouteBack");
		layoutRoute.setVisibility(View.GONE);
		layoutButtomButtons.setVisibility(View.VISIBLE);
		layoutCarDetailRoute.setVisibility(View.GONE);
		isKeepTracking = 1;
		previousHistoryCount = 0;
		isProgress = true;
		setUIToWait(true);
		GetGPSHistoryThread_start(1);
	}

	private boolean canGetLocation = false;
	
	/**
	 * Reads a last-known location from the network provider, then GPS if that gave nothing, then
	 * the passive provider if both gave nothing. It returns null if none gives one or if a
	 * provider call throws.
	 */
	public Location getLocation() {
		Location location = null;
        try {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            // getting GPS status
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            double latitude = 0;
            double longitude = 0;
            
            if (!isGPSEnabled && !isNetworkEnabled) {
            	ValtaBexApplication.MyLog("e", "myu", "no network provider is enabled");
            } else {
                this.canGetLocation = true;
                
                // First get location from Network Provider
                if (isNetworkEnabled) {
                    // Registers this activity for updates with a 60 ms minimum interval and a 100
                    // m minimum distance. Passing the main looper lets the worker thread register,
                    // and callbacks arrive on the main thread.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            60,
                            100, this, Looper.getMainLooper());
                    Log.d("Network", "Network Enabled");
                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }

                // if GPS Enabled get lat/long using GPS Services
                if (isGPSEnabled) {
                    // GPS is asked only when the network provider gave no location.
                    if (location == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                60,
                                100, this, Looper.getMainLooper());
                        Log.d("GPS", "GPS Enabled");
                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            }
                        }
                    }
                }
                
                // fall back to the passive provider
                if (location == null) {
                    // The passive provider is tried only when the earlier providers gave nothing.
                    locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
                            60, 100, this,
                            Looper.getMainLooper());
                    Log.d("GPS", "PASSIVE_PROVIDER Enabled");
                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }
                
                ValtaBexApplication.MyLog("mlog", "myu", "isNetworkEnabled isGPSEnabled latitude longitude"+isNetworkEnabled+" "+isGPSEnabled+" "+latitude+" "+longitude);
            }
            
            
        } catch (Exception e) {
            e.printStackTrace();
        }

        if( location != null ){
        	ValtaBexApplication.MyLog("mlog", "myu", "not converted loc "+location.getLatitude()+" "+location.getLongitude());
        }
        
        return location;
    }

	@Override
	public void onLocationChanged(Location location) {
		// This callback and the three below only log. Positions are read by polling last-known
		// locations in getLocation.
		ValtaBexApplication.MyLog("mlog", "myu", "phonegps onLocationChanged");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		ValtaBexApplication.MyLog("mlog", "myu", "phonegps onLocationChanged");
	}

	@Override
	public void onProviderEnabled(String provider) {
		ValtaBexApplication.MyLog("mlog", "myu", "phonegps onLocationChanged");
	}

	@Override
	public void onProviderDisabled(String provider) {
		ValtaBexApplication.MyLog("mlog", "myu", "phonegps onLocationChanged");
	}
	
	LocationListener locationListener = new LocationListener() {
		@Override
		public void onProviderEnabled(String provider) {
			ValtaBexApplication.MyLog("mlog", "myu", "onProviderEnabled: "+provider+".."+Thread.currentThread().getName());
		}

		@Override
		public void onProviderDisabled(String provider) {
			ValtaBexApplication.MyLog("mlog", "myu", "onProviderDisabled: "+provider+".."+Thread.currentThread().getName());
		}

		@Override
		public void onLocationChanged(Location location) {
			ValtaBexApplication.MyLog("mlog", "myu", "onLocationChanged: .."+Thread.currentThread().getName());
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private ProgressDialog progressDialog = null;

	/**
	 * true replaces any open wait dialog with a new spinner dialog. false dismisses the current
	 * dialog without touching isProgress.
	 */
	private void setUIToWait(boolean newstate){
		ValtaBexApplication.MyLog("e", "myu", "setUIToWait: "+newstate+" "+progressDialog);
        if(newstate){
            if(progressDialog != null)
            	progressDialog.dismiss();
            
            LinearLayout layout=new LinearLayout(AccountCarActivity.this); 
            layout.setOrientation(LinearLayout.VERTICAL); 
            
            ProgressBar progressBar=new ProgressBar(AccountCarActivity.this);
            layout.addView(progressBar);
            
            progressDialog = ProgressDialog.show(AccountCarActivity.this, null, null);
            progressDialog.setContentView(layout);
            
            // back key cancels the pending request
            progressDialog.setOnKeyListener(
            		new DialogInterface.OnKeyListener() {
	        			@Override
	        			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	        				// The first back-key press takes a new sequence number, so the pending
	        				// reply no longer matches and is dropped. Then the dialog closes.
	        				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	        					ValtaBexApplication.MyLog("e", "myu", "Cancel Request "+requestSeq);
	        					nextRequestSeq();
	        					progressDialog.dismiss();
	        					return true;
	        				} else {
	        					return false;
	        				}
	        			}
	        		});
        }
        else{        	
            if(progressDialog != null)
            	progressDialog.dismiss();
        }
    }
	
	public void OnClickBack(View view) {
		ValtaBexApplication.MyLog("mlog", "myu", "AccountCarActivity OnClickBack");
		finish();
	}
	
	/**
	 * Static, so all instances of this activity share it. For example, if the version thread took
	 * 1 and a route click then took 2, the version reply carrying 1 is ignored.
	 */
	static int requestSeq = 0;
	
	/**
	 * Synchronized because worker threads and the UI thread both take numbers from it.
	 */
	private static synchronized int nextRequestSeq(){
		return ++requestSeq;
	}
	/**
	 * Static and shared across instances. It is true while a request's wait dialog should be
	 * showing.
	 */
	private static boolean isProgress = false;
	Marker mMarkerSelf = null;
	float latitudeSelf = 0;
	float longitudeSelf = 0;
	
	
	String account = "";
	String password = "";
	String deviceID = "";
	String deviceName = "";
	/**
	 * Static and set outside this class. When non-null, its descriptor labels the device in the
	 * detail panel and the info window.
	 */
	public static DeviceDetail deviceDetail = null;
	
	/**
	 * Builds marker info contents. Alarm mode shows the alarm type, time and place for the tagged
	 * alarm, and every other mode shows the car's status, position, speed, heading and time.
	 */
	public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter{

    	private Activity context;
    	
    	public CustomInfoWindowAdapter(Activity context){
    		this.context = context;
    	}
    	
		

		@Override
		public View getInfoContents(final Marker marker) {
			LayoutInflater layoutInflater = null;
			View viewMarkerRet = null;
			
			TextView textViewTitle = null;
			
			TextView textViewPosX = null;	
			TextView textViewDirection = null;
			TextView textViewSpeed = null;
			
			TextView textViewName = null;
			TextView textViewTime = null;
			TextView textViewDeviceID = null;
			
			if( isLayoutAlarm == 1 ){
				layoutInflater = context.getLayoutInflater();
				viewMarkerRet = layoutInflater.inflate(R.layout.view_map_car_alarm, null);
				
				textViewTime = (TextView)viewMarkerRet.findViewById(R.id.textView204);
				textViewPosX = (TextView)viewMarkerRet.findViewById(R.id.textView205);
				
				// The tag is the marker's index in listGPSAlarm, set when alarm markers are drawn.
				int index = (Integer)marker.getTag();
				ValtaBexApplication.MyLog("mlog", "myu", "view_map_car_alarm index "+index);
				try{
					SystemMessage msgSystemLog = listGPSAlarm.get(index);
					try{
						String strSystemMsg = msgSystemLog.getMsg_content();
						// The content is JSON. For _msg_code 258 or 260, its _msg field holds a
						// nested JSON object whose category and data choose the title. Any parse
						// failure leaves the title blank.
						JSONObject jsonRoot = new JSONObject(msgSystemLog.getMsg_content());
						String strJsonMsg = jsonRoot.getString("_msg");
						if( jsonRoot.getInt("_msg_code") == 258 || jsonRoot.getInt("_msg_code") == 260 ){
							JSONObject jsonSecond = new JSONObject(strJsonMsg);
							String deviceID = jsonSecond.getString("dev_id");
							String module_id = jsonSecond.getString("module_id");
							Long timestamp = jsonSecond.getLong("timestamp");
							int assist = jsonSecond.getInt("assist");
							int category = jsonSecond.getInt("category");
							String strLogText = "";
							String data = jsonSecond.getString("data");
							textViewTitle = (TextView)viewMarkerRet.findViewById(R.id.textView202);
							
							// Categories not listed here, and categories 2 or 22 with any other
							// data value, leave the title empty.
							if( category == 1 || category == 23 || category == 41 ){
								strLogText = AccountCarActivity.this.getText(R.string.PIRMotionSensor).toString();
							}else if( category == 2 || category == 22 ){
								if( data.equals("door_opend") ){
									strLogText = AccountCarActivity.this.getText(R.string.DoorSensor1).toString();
								}else if( data.equals("door_closed") ){
									strLogText = AccountCarActivity.this.getText(R.string.DoorSensor2).toString();
								}
							}else if( category == 3 || category == 27 || category == 42){
								strLogText = AccountCarActivity.this.getText(R.string.SmokeDetector).toString();
							}else if( category == 4 || category == 24 || category == 48 ){
								strLogText = AccountCarActivity.this.getText(R.string.RCSOSKey).toString();
							}else if( category == 29 || category == 47 ){
								strLogText = AccountCarActivity.this.getText(R.string.PanicButton).toString();
							}else if( category == 8 ){
								strLogText = AccountCarActivity.this.getText(R.string.PanicButton).toString();
							}else if( category == 9 ){
								strLogText = AccountCarActivity.this.getText(R.string.SOSMedicalHelp).toString();
							}else if( category == 17 ){
								strLogText = AccountCarActivity.this.getText(R.string.Keyboard).toString();
							}else if( category == 25 || category == 44 ){
								strLogText = AccountCarActivity.this.getText(R.string.GasDetector).toString();
							}else if( category == 26 || category == 51 ){
								strLogText = AccountCarActivity.this.getText(R.string.Water_Detector).toString();
							}else if( category == 30 || category == 52 ){
								strLogText = AccountCarActivity.this.getText(R.string.GlassBrokenSensor).toString();
							}else if( category == 32 || category == 40 ){
								strLogText = AccountCarActivity.this.getText(R.string.DoorSensor1).toString();
							}else if( category == 62 ){
								strLogText = AccountCarActivity.this.getString(R.string.my_sensor_lock).toString();
							}
							
							textViewTitle.setText(strLogText);
						}

					}catch (Exception e) {
					}
					
					// Shows the message time and coordinates. The Google branch may then replace
					// the coordinates with a geocoded address.
					if( msgSystemLog.gpsStatus != null ){
						Date d_time = msgSystemLog.getMsg_time();
						SimpleDateFormat sdfGmtCamera = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	                	String strGMTCamera = sdfGmtCamera.format(d_time);
						textViewTime.setText(strGMTCamera);
						textViewPosX.setText(msgSystemLog.gpsStatus.latitude+","+msgSystemLog.gpsStatus.longitude);
						
						if( isBaiduMap != 1 ){
							String strLocation = "";
				    		try{
				    			Geocoder gc = new Geocoder(ValtaBexApplication.mContext);
						    	List<Address> addressList = gc.getFromLocation(msgSystemLog.gpsStatus.latitude, msgSystemLog.gpsStatus.longitude, 1);
						    	Address bestMatch = (addressList.isEmpty() ? null : addressList.get(0));
						    	ValtaBexApplication.MyLog("mlog", "myu", "GeoCoder bestMatch "+bestMatch.toString());
						    	StringBuilder sb = new StringBuilder(strLocation);
						    	for (int i1 = 0; i1 <= bestMatch.getMaxAddressLineIndex(); i1++) {
						            sb.append(bestMatch.getAddressLine(i1)).append(" ");
						        }
						        strLocation = sb.toString();
				    		}catch (Exception e) {
				    		}
			    			
		        			if(strLocation.length()>0){
		        				textViewPosX.setText(strLocation);
		        			}
				    	}
					}
					
				}catch(Exception e){
					
				}
			}else{
				layoutInflater = context.getLayoutInflater();
				viewMarkerRet = layoutInflater.inflate(R.layout.view_map_car, null);
				
				textViewName = (TextView)viewMarkerRet.findViewById(R.id.textView202);
				textViewPosX = (TextView)viewMarkerRet.findViewById(R.id.textView191);
				textViewSpeed = (TextView)viewMarkerRet.findViewById(R.id.textView192);		
				textViewDirection = (TextView)viewMarkerRet.findViewById(R.id.textView193);
				textViewDeviceID = (TextView)viewMarkerRet.findViewById(R.id.textView204);
				textViewTime = (TextView)viewMarkerRet.findViewById(R.id.textView205);
				textViewTitle = (TextView)viewMarkerRet.findViewById(R.id.textView203);
				
				// The title defaults to offline and turns online in green only when the stored
				// version result is present and its result differs from -1115.
				textViewTitle.setText("offline");				
				textViewTitle.setTextColor(getResources().getColor(R.color.color_new_main_top));
				if( myVersionResult != null
						&& myVersionResult.getResult() != -1115 ){
					textViewTitle.setText("online");				
					textViewTitle.setTextColor(getResources().getColor(R.color.color_new_main_top_green));
				}
					
				textViewDeviceID.setText(deviceID);

				if( gpsLocationCar != null ){
					// ".##" keeps up to two decimals and drops a leading zero, so 0.5 shows as .5.
					// ".#" turns a speed of 12.34 into 12.3.
					DecimalFormat format = new DecimalFormat(".##");
					DecimalFormat formatN = new DecimalFormat(".#");
					textViewPosX.setText(gpsLocationCar.latitude+","+gpsLocationCar.longitude) ;
					textViewSpeed.setText(formatN.format(gpsLocationCar.speed)+"km/h");
					textViewDirection.setText(format.format(gpsLocationCar.direction));
					// Eight 45-degree sectors centred on the compass points cover every value
					// except NaN, so the numeric heading is replaced. For example, 100 falls in
					// (67.5, 112.5] and shows East.
					if( gpsLocationCar.direction>337.5 || gpsLocationCar.direction<=22.5 ){
						textViewDirection.setText(R.string.my_car_direction_N);
					}else if( gpsLocationCar.direction>22.5 && gpsLocationCar.direction<=67.5 ){
						textViewDirection.setText(R.string.my_car_direction_NE);
					}else if( gpsLocationCar.direction>67.5 && gpsLocationCar.direction<=112.5){
						textViewDirection.setText(R.string.my_car_direction_E);
					}else if( gpsLocationCar.direction>112.5 && gpsLocationCar.direction<=157.5 ){
						textViewDirection.setText(R.string.my_car_direction_SE);
					}else if( gpsLocationCar.direction>157.5 && gpsLocationCar.direction<=202.5 ){
						textViewDirection.setText(R.string.my_car_direction_S);
					}else if( gpsLocationCar.direction>202.5 && gpsLocationCar.direction<=247.5){
						textViewDirection.setText(R.string.my_car_direction_SW);
					}else if( gpsLocationCar.direction>247.5 && gpsLocationCar.direction<=292.5 ){
						textViewDirection.setText(R.string.my_car_direction_W);
					}else if( gpsLocationCar.direction>292.5 && gpsLocationCar.direction<=337.5 ){
						textViewDirection.setText(R.string.my_car_direction_NW);
					}
					SimpleDateFormat sdfGmtCamera = new SimpleDateFormat("MM-dd HH:mm");
					Date d_time = new Date();
					// The timestamp is in seconds and is multiplied by 1000 before it is formatted
					// as month, day and time.
					d_time.setTime(gpsLocationCar.timestamp*1000);
                	String strGMTCamera = sdfGmtCamera.format(d_time);
					textViewTime.setText(strGMTCamera); 
				}	
				if( deviceDetail != null )
					textViewName.setText(deviceDetail.getDevDiscriptor());
			}	
	    	return viewMarkerRet;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}
    	
    }
    
    /**
     * Fetches a directions route as XML on a background thread and parses it into a DOM Document.
     * On the UI thread it then hands the Document to the given handler.
     */
    public class GMapV2DirectionAsyncTask extends AsyncTask<String, Void, Document>{

        private final String TAG = GMapV2DirectionAsyncTask.class.getSimpleName();
        private LatLng start;
        private LatLng end;
        private String mode;
        private Handler handler;


        public GMapV2DirectionAsyncTask(Handler handler,LatLng start, LatLng end,String mode) {
            this.start = start;
            this.end = end;
            this.mode = mode;
            this.handler = handler;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Document doInBackground(String... params) {

        	// The origin, destination and travel mode go into the query string, along with a key
        	// taken from the application class.
        	String url = "https://maps.googleapis.com/maps/api/directions/xml?" +
            		"origin=" + start.latitude + "," + start.longitude +
            		"&destination=" + end.latitude + "," + end.longitude +
            		"&sensor=false&units=metric&mode=" + mode+"&key="+ValtaBexApplication.apiKey_google_direction_dec;
            	Log.d("url",url);
            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpContext localContext = new BasicHttpContext();
                HttpPost httpPost = new HttpPost(url);
                HttpResponse response = httpClient.execute(httpPost, localContext);
                // The response body is parsed straight into a DOM Document. Any network or parse
                // failure returns null.
                return DocumentBuilderFactory.newInstance()
                        .newDocumentBuilder().parse(response.getEntity().getContent());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The connection manager is shut down on every path, so each task uses its client
                // once.
                httpClient.getConnectionManager().shutdown();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Document document) {
        	// When the document is null, the handler is never called, so the route is left off and
        	// no transit retry happens.
        	if(document!=null){
        		Log.d(TAG, "---- GMapV2DirectionAsyncTask OK ----");
        		Message msg = new Message();	              
                msg.obj = document;
                // dispatchMessage calls the handler directly on this UI thread instead of queueing
                // the message.
                handler.dispatchMessage(msg);
        	}else{
        		Log.d(TAG, "---- GMapV2DirectionAsyncTask ERROR ----");
        	}          
        }
    }

}
