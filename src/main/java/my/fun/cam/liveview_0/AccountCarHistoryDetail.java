/*
 * Shows one recorded trip, handed over in the static tmpHistory before launch, as times,
 * coordinates, a straight-line distance and a route on a Google map. onCreate copies the trip's
 * points into resultList, fills the labels and starts reverse geocoding on a worker thread, which
 * later swaps the coordinate text for addresses. When the map is used, onMapReady waits a second,
 * then draws the route on the UI thread and clears the waiting state. The static isProgress flag
 * tracks whether that drawing is still pending, so onResume can show the spinner again after a
 * pause.
 */
package my.fun.cam.liveview_0;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ralnoria.lockclient.MyLockClient;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccountCarHistoryDetail extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Copy of tmpHistory.listGPS made in onCreate before getMapAsync is called, so the route drawn
     * later uses this list.
     */
    ArrayList<MyLockClient.MyGPSLocation> resultList = new ArrayList<MyLockClient.MyGPSLocation>();

    private ProgressDialog progressDialog = null;
    /**
     * Must be set by the caller before the activity starts; when it is null, onCreate finishes at
     * once.
     */
    public static AccountCarHistoryList.MyCarHistory tmpHistory = null;
    /**
     * Static, so it outlives this instance; it is true from the start of onCreate until the route
     * is drawn, or until onCreate finds no map will be drawn.
     */
    private static boolean isProgress = false;
    /**
     * Bumped by each back-key cancel of the spinner; here it is otherwise only logged.
     */
    static int requestSeq = 0;

    /**
     * Shows or hides a modal spinner; true replaces any dialog already open, false only dismisses.
     */
    private void setUIToWait(boolean isWait){
        ValtaBexApplication.MyLog("e","myu","setUIToWait: " + isWait + " " + progressDialog);
        if (isWait == true) {
            // Dismissing first keeps a second call from stacking another dialog over the first
            // one.
            if (progressDialog != null){
                progressDialog.dismiss();
            }
            LinearLayout mLinearLayout = new LinearLayout(this);
            mLinearLayout.setOrientation(LinearLayout.VERTICAL);
            ProgressBar mProgressBar = new ProgressBar(this);
            mLinearLayout.addView(mProgressBar);

            // ProgressDialog.show with no title or message builds the dialog, then its content is
            // swapped for a bare ProgressBar.
            progressDialog = ProgressDialog.show(this, null,null);
            progressDialog.setContentView(mLinearLayout);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    // Only the first back press cancels, because held-key repeats have a non-zero
                    // count; returning true consumes the key so the activity stays open.
                    if ((keyCode == KeyEvent.KEYCODE_BACK)
                            && event.getRepeatCount() == 0) {
                        ValtaBexApplication.MyLog("e","myu","Cancel Request " + requestSeq);
                        requestSeq++;
                        progressDialog.dismiss();
                        return true;
                    }
                    return false;
                }

            });
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the dialog without clearing isProgress, so onResume shows it again if drawing
        // has not finished.
        setUIToWait(false);

    }
    @Override
    public void onResume() {
        super.onResume();
        if (isProgress) {
            setUIToWait(true);
        }
    }

    /**
     * Set to 1 when the map option is "1"; the Google fragment is then hidden, and onMapReady and
     * geocoding both return early.
     */
    int isBaiduMap = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ValtaBexApplication.MyLog("mlog","myu","AccountCarHistoryDetail handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(this.getApplicationContext()));
        // Leave at once when the send-log flag is set, clearing it
        if (SystemParameterUtil.getSendLog(this.getApplicationContext()) == 1) {
            ValtaBexApplication.MyLog("e","myu","handleUncaughtException xxx set to 0");
            SystemParameterUtil.setSendLog(this.getApplicationContext(),0);

            this.finish();
            return;
        }
        // requestWindowFeature has to come before setContentView, or Android rejects the feature
        // request.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.setContentView(R.layout.account_car_history_detail);
        if (tmpHistory == null) {
            finish();
            return;
        }
        // Set before any map work starts, so a pause during loading keeps the spinner state.
        isProgress = true;
        setUIToWait(true);

        ValtaBexApplication.MyLog("mlog","myu","AccountCarHistoryDetail tmpHistory" + tmpHistory);
        ValtaBexApplication.MyLog("mlog","myu","AccountCarHistoryDetail tmpHistory.listGPS" + tmpHistory.listGPS);
        if (tmpHistory.listGPS != null){
            ValtaBexApplication.MyLog("mlog","myu","AccountCarHistoryDetail tmpHistory.listGPS.size()" + tmpHistory.listGPS.size());
        }

        resultList.addAll(tmpHistory.listGPS);

        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.mapViewGoogle4);
        // Only the exact string "1" selects isBaiduMap; any other value shows the Google map
        // fragment.
        if (SystemParameterUtil.getMapOption(this.getApplicationContext()).equals("1")) {
            isBaiduMap = 1;
            mapFragment.getView().setVisibility(View.GONE);
        } else {
            mapFragment.getView().setVisibility(View.VISIBLE);
        }

        if (isBaiduMap != 1) {
            ValtaBexApplication.MyLog("mlog", "myu", "AccountCarHistoryDetail ValtaBexApplication.isGoogleAPI " + ValtaBexApplication.isGoogleAPI);
            if (ValtaBexApplication.isGoogleAPI == 1) {
                mapFragment.getMapAsync(this);
            }
        }
        // No onMapReady callback will clear the spinner in these cases, so it is cleared here.
        if (isBaiduMap == 1 || ValtaBexApplication.isGoogleAPI != 1) {
            isProgress = false;
            setUIToWait(false);
        }
        TextView endStr;
        TextView startStr;
        try {
            SimpleDateFormat targetFormat = new SimpleDateFormat("HH:mm");
            // The names are crossed: tmpTimestampEnd holds the first point and tmpTimestampStart
            // the last, and dateEnd is then built from the last one.
            Long tmpTimestampEnd = tmpHistory.listGPS.get(0).timestamp;
            Long tmpTimestampStart = tmpHistory.listGPS.get(tmpHistory.listGPS.size()-1).timestamp;
            Date dateEnd = new Date();
            // Timestamps are in seconds, and Date takes milliseconds, hence the multiply by 1000.
            dateEnd.setTime(tmpTimestampStart*1000);
            String mDateStringEnd = targetFormat.format(dateEnd);

            Date dateStart = new Date();
            dateStart.setTime(tmpTimestampEnd*1000);
            String mDateStringStart = targetFormat.format(dateStart);


            // textView186 and textView187 describe the last point (time and coordinates), while
            // textView189 and textView190 describe the first.
            TextView tv = (TextView)this.findViewById(R.id.textView186);
            endStr = (TextView)this.findViewById(R.id.textView187);
            endStr.setText(tmpHistory.listGPS.get(tmpHistory.listGPS.size()-1).latitude+","+tmpHistory.listGPS.get(tmpHistory.listGPS.size()-1).longitude);
            TextView tv_start = (TextView)this.findViewById(R.id.textView189);
            startStr = (TextView)this.findViewById(R.id.textView190);
            startStr.setText(tmpHistory.listGPS.get(0).latitude+","+tmpHistory.listGPS.get(0).longitude);



            Location locationA = new Location("");
            locationA.setLatitude(tmpHistory.listGPS.get(tmpHistory.listGPS.size()-1).latitude);
            locationA.setLongitude(tmpHistory.listGPS.get(tmpHistory.listGPS.size()-1).longitude);

            Location locationB = new Location("");
            locationB.setLatitude(tmpHistory.listGPS.get(0).latitude);
            locationB.setLongitude(tmpHistory.listGPS.get(0).longitude);

            // Distance is the straight line between the first and last points, not the length of
            // the route.
            float distance = locationA.distanceTo(locationB);
            DecimalFormat df = new DecimalFormat(".##");
            TextView distanceStr = (TextView)this.findViewById(R.id.textView194);
            // Format ".##" keeps at most two decimals, so 2345.6 m gives 2.3456 and shows
            // "2.35km"; 850.7 m is under 1 km, so the next line replaces it with "850m", truncated
            // by the int cast.
            distanceStr.setText((df.format(distance/1000)+"km"));
            if ((distance/1000) < 1){
                distanceStr.setText((int)(distance) + "m");
            }

            tv.setText(mDateStringEnd);
            tv_start.setText(mDateStringStart);


        }catch (Exception e){
            // Any failure, such as an empty listGPS making get(0) throw, leaves the labels partly
            // filled and skips geocoding.
            return;
        }
        if (isBaiduMap == 1) return;

        // Geocoding uses the network, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
        String addressTextTo = "";
        String addressTextFrom = "";
        try {
            Geocoder geocoder = new Geocoder(ValtaBexApplication.mContext);
            // The first point is looked up and its address goes to startStr, matching the
            // coordinates shown there.
            List<Address> geocodeResults = geocoder.getFromLocation(tmpHistory.listGPS.get(0).latitude, tmpHistory.listGPS.get(0).longitude, 1);

            // With no results bestMatch is null, and the toString call in the next line then
            // throws into the catch, so both address strings stay empty.
            Address bestMatch = geocodeResults.isEmpty() ? null : geocodeResults.get(0);
            ValtaBexApplication.MyLog("mlog", "myu", "GeoCoder bestMatch " + bestMatch.toString());

            StringBuilder addressSB = new StringBuilder("");
            int addressLine = 0;
            // The loop bound is inclusive; getMaxAddressLineIndex gives -1 when there are no
            // lines, so nothing is appended. Each line is followed by a space, so the text ends
            // with one.
            for (addressLine = 0; addressLine <= bestMatch.getMaxAddressLineIndex(); addressLine++) {
                addressSB.append(bestMatch.getAddressLine(addressLine) + " ");
            }
            addressTextTo = addressSB.toString();
            ValtaBexApplication.MyLog("mlog", "myu", "GeoCoder bestMatch addressTextTo " + addressTextTo);

            // The second lookup, for the last point, feeds endStr; if it fails, any address
            // already found for the first point is still applied.
            geocodeResults = geocoder.getFromLocation(tmpHistory.listGPS.get(tmpHistory.listGPS.size()-1).latitude, tmpHistory.listGPS.get(tmpHistory.listGPS.size()-1).longitude, 1);

            bestMatch = geocodeResults.isEmpty() ? null : geocodeResults.get(0);
            ValtaBexApplication.MyLog("mlog", "myu", "GeoCoder bestMatch " + bestMatch.toString());

            StringBuilder addressSBFrom = new StringBuilder("");
            int addressLineFrom = 0;
            for (addressLineFrom = 0; addressLineFrom <= bestMatch.getMaxAddressLineIndex(); addressLineFrom++) {
                addressSBFrom.append(bestMatch.getAddressLine(addressLineFrom) + " ");
            }
            addressTextFrom = addressSBFrom.toString();
            ValtaBexApplication.MyLog("mlog", "myu", "GeoCoder bestMatch addressTextFrom " + addressTextFrom);
        }catch (Exception e){

        }
        // Copies into final locals so the UI-thread runnable can capture the results.
        final String toText = addressTextTo;
        final String fromText = addressTextFrom;
        runOnUiThread(new Runnable() {
            public void run() {
        try {
            // An empty string means the lookup failed, and the label keeps its coordinates.
            if (toText.length() > 0){
                startStr.setText(toText);
            }
            if (fromText.length() > 0){
                endStr.setText(fromText);
            }
        }catch (Exception e){

        }
            }
        });
            }
        }).start();

    }
    /**
     * Set in onMapReady and read by the delayed drawing runnable.
     */
    private GoogleMap mMapViewGoogle = null;

    @Override
    public void onMapReady(final GoogleMap map) {
        ValtaBexApplication.MyLog("mlog","myu","AccountCarHistoryDetail onMapReady " + map + " " + resultList);
        // Returns without clearing isProgress; in this mode onCreate has already cleared it.
        if (isBaiduMap == 1) return;
        mMapViewGoogle = map;
        map.getUiSettings().setZoomControlsEnabled(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Drawing waits one second on this worker thread; an interrupted sleep just
                    // ends the wait early.
                    Thread.sleep(1000);
                } catch (Exception e) {

                }
                AccountCarHistoryDetail.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Skips drawing once the activity is closing, so the map is not touched
                        // after finish.
                        if (isFinishing() == true) return;
                        try {
                            if (resultList != null) {
                                ValtaBexApplication.MyLog("mlog","myu","AccountCarHistoryDetail onMapReady " + mMapViewGoogle+"XXX" + resultList.size());
                                // Clears earlier overlays so a repeated callback does not draw the
                                // route twice.
                                mMapViewGoogle.clear();

                                PolylineOptions rectOptions = new PolylineOptions()
                                        .width(15)
                                        .color(getResources().getColor(R.color.car_route_blue));

                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                // Each point goes into both the polyline and the bounds; only
                                // index 0, the first point, gets the car marker.
                                for (int i = 0; i < resultList.size(); i++) {

                                    rectOptions.add(new LatLng(resultList.get(i).latitude,resultList.get(i).longitude));

                                    builder.include(new LatLng(resultList.get(i).latitude,resultList.get(i).longitude));
                                    if (i == 0) {
                                        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.account_map_car);
                                        MarkerOptions m = new MarkerOptions()
                                                .position(new LatLng(resultList.get(i).latitude,resultList.get(i).longitude))
                                                .icon(bitmapDescriptor);
                                        mMapViewGoogle.addMarker(m);
                                    }
                                }
                                boolean tmpBound = true;
                                try {
                                    // build throws when no point was included; this result is used
                                    // only for logging, and the camera call builds the bounds
                                    // again.
                                    LatLngBounds tmpNortest = builder.build();
                                    LatLng tmpN = tmpNortest.northeast;
                                    LatLng tmpS = tmpNortest.southwest;
                                    ValtaBexApplication.MyLog("mlog", "myu", "AccountCarHistoryDetail tmpNorthest " + tmpN.latitude + " " + tmpN.longitude);
                                    ValtaBexApplication.MyLog("mlog", "myu", "AccountCarHistoryDetail tmpSouthWest " + tmpS.latitude + " " + tmpS.longitude);

                                    // Fits every point in view with 150 pixels of padding; an
                                    // exception here switches to the fixed-zoom fallback below.
                                    mMapViewGoogle.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 150));
                                } catch (Exception e){
                                    ValtaBexApplication.MyLog("mlog", "myu", "AccountCarHistoryDetail exception " + Log.getStackTraceString(e));
                                    tmpBound = false;
                                }

                                // Fall back to a fixed zoom on the first point when the bounds can't be used
                                if (tmpBound == false) {
                                    // Zoom 12 centred on the first point; with an empty list
                                    // get(0) throws and the outer catch logs it instead.
                                    mMapViewGoogle.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(resultList.get(0).latitude,resultList.get(0).longitude), 12.0f));
                                }
                                // The polyline is added after the camera move, and only when
                                // neither camera path threw.
                                mMapViewGoogle.addPolyline(rectOptions);
                            }
                        } catch (Exception e){
                            ValtaBexApplication.MyLog("mlog","myu","AccountCarHistoryDetail exception2 "  + Log.getStackTraceString(e));
                        }

                        // Runs even after a drawing failure, so the spinner never stays up once
                        // this runnable has run.
                        isProgress = false;
                        setUIToWait(false);
                    }
                });
            }
        }
        ).start();

    }


    /**
     * Closes this screen by finishing the activity.
     */
    public void OnClickBack(View v) {
            finish();
    }
}
