package com.ralnoria.cam_ctrl;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import my.fun.cam.liveview_0.MyCloseableHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for camera-control calls; the stored user ID, password and country are reused to log in
 * again when a call reports a session-related code.
 */
public class CameraCtrlClient {

	private String mUserID;
	private String mUserPass;
	private String mCountry;
	private MyCloseableHttpClient mHttpClient;

    /**
     * One in-flight RF module list fetch, keyed by cameraID plus offset. status is -1 until the
     * caller doing the HTTP call stores result, jsonResult and responseStatus, then it becomes 0.
     * count is the number of callers currently waiting on this entry.
     */
    class GetRFModuleListRequest
    {
        int status;
        String cameraID;
        int result;
        String jsonResult;
        int responseStatus;
        int count;
        int offset;
    }
    /**
     * Shared between threads; every read and write happens inside synchronized (listRequest).
     */
    ArrayList<GetRFModuleListRequest> listRequest;

	/**
	 * Fills msgListResponse with one page of RF modules and returns 0, or a negative code: -10 for
	 * a non-200 status or protocol error, -12 for an encoding error, -14 for I/O failure, -15 for
	 * unparsable JSON, or the server's own "result". Only calls with newVersion false are merged
	 * with an identical call already running.
	 */
	public int RequestGetRFModuleList(String cameraID, RFModuleListResponse msgListResponse, boolean newVersion, int offset) {
        try
        {
            // The pass budget depends on the code. -10, -14 and -15 continue while retry >= 0
            // after the decrement, so up to 4 passes. The listed -11xx codes need retry >= 2, so
            // up to 2 passes. retry == 3 holds only after a successful re-login, which forces
            // another pass.
            int retry = 3;

            int reTmp = 0;
            // accumulates every request URL and response body for the error log
            String errLog = "";
            do {

                String getUrl = getUserSysUrl() + "/camera_control/" + cameraID
                        + "/rf_module_list";
                if (newVersion == true) {
                    getUrl = getUrl + "?new=1";
                } else {
                    getUrl = getUrl + "?new=0";
                }
                getUrl = getUrl + "&offset=" + offset;
                errLog = errLog + getUrl;
                // Recomputed on every pass, because the entry from the previous pass has usually
                // been removed by then.
                int bIsAlreadyRequest = 0;

                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList " + getUrl);

                // With newVersion true no entry is added, so this call never waits. It still
                // stores its result into a matching entry if an old-version owner registered one.
                if (newVersion == false) {
                    ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleList check request " + cameraID);
                    //check repeat request
                    synchronized (listRequest)
                    {
                        int j = 0;
                        for (; j < listRequest.size(); j++) {
                            if (true == listRequest.get(j).cameraID.equals(cameraID)) {
                                if( listRequest.get(j).offset == offset ) {
                                    bIsAlreadyRequest = 1;
                                    listRequest.get(j).count += 1;
                                    break;
                                }
                            }
                        }
                        // The first caller becomes the owner with count 0. Later callers only
                        // increase count and wait.
                        if (bIsAlreadyRequest == 0) {
                            GetRFModuleListRequest tmp = new GetRFModuleListRequest();
                            tmp.cameraID = cameraID;
                            tmp.status = -1;
                            tmp.count = 0;
                            tmp.offset = offset;
                            listRequest.add(tmp);
                            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList add request " + cameraID);
                        }
                    }
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList isAlreadyRequest " + cameraID + " " + bIsAlreadyRequest);
                }

                // A waiter gets the owner's raw response body and parses it into its own
                // msgListResponse.
                if ( bIsAlreadyRequest == 1 ) {
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList duplicate request " + cameraID);
                    //wait already return json
                    String jsonResultTmp = "";
                    int waitRet = -1;
                    int result = -1;
                    int responseStatusTmp = -1;
                    // Polls every 100 ms with no time limit. status becomes 0 only in the two
                    // branches below that store a response, and an interrupt does not stop the
                    // wait.
                    while (waitRet != 0) {
                        synchronized (listRequest) {
                            for (int j = 0; j < listRequest.size(); j++) {
                                if (true == listRequest.get(j).cameraID.equals(cameraID)) {
                                    if( listRequest.get(j).offset == offset ) {
                                        if (listRequest.get(j).status == 0) {
                                            result = listRequest.get(j).result;
                                            jsonResultTmp = listRequest.get(j).jsonResult;
                                            responseStatusTmp = listRequest.get(j).responseStatus;
                                            waitRet = 0;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (waitRet == 0) {
                            break;
                        } else {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList duplicate request wait completed " + cameraID + " " + waitRet);
                    if (waitRet == 0) {
                            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList reTmp " + cameraID + " " + result);
                            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList jsonResultTmp " + cameraID + " " + jsonResultTmp);
                            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList responseStatusTmp " + cameraID + " " + responseStatusTmp);

                        // A non-200 stored by the owner carries result -10, so the waiter returns
                        // -10 without parsing the body.
                        if (200 == responseStatusTmp) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(jsonResultTmp);

                                reTmp = jsonObject.getInt("result");
                                if (reTmp == 0) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("module_list");

                                    // When "offset" is present, "total_number" is also required.
                                    // If it is missing, getInt throws and the code becomes -15.
                                    if (!jsonObject.isNull("offset")) {
                                        msgListResponse.setOffset(jsonObject.getInt("offset"));
                                        msgListResponse.setTotal_number(jsonObject.getInt("total_number"));
                                    }

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        RFModuleInfo moduleInfo = new RFModuleInfo();
                                        moduleInfo.setAlarmVoice(obj.getInt("alarmVoice"));
                                        moduleInfo.setChannel(obj.getInt("channel"));
                                        moduleInfo.setEmail(obj.getInt("email"));
                                        moduleInfo.setEnable(obj.getInt("enable"));
                                        moduleInfo.setID(obj.getInt("id"));
                                        moduleInfo.setOnOff(obj.getInt("onOff"));
                                        moduleInfo.setRecord(obj.getInt("record"));
                                        moduleInfo.setCategory(obj.getInt("type"));
                                        moduleInfo.setModel(obj.getString("model"));
                                        // opt returns null only when the key is absent. An
                                        // explicit JSON null reaches getInt, throws, and gives
                                        // -15.
                                        if (null != obj.opt("delay")) {
                                            moduleInfo.setDelay(obj.getInt("delay"));
                                        }
                                        if (null != obj.opt("plan")) {
                                            moduleInfo.setPlan(obj.getInt("plan"));
                                        }
                                        if (null != obj.opt("ptztrack")) {
                                            RFModuleInfo.PTZTrack ptztrack = new RFModuleInfo.PTZTrack();
                                            ptztrack.setEnable(obj.getJSONObject("ptztrack").getInt("enable"));
                                            ptztrack.setX(obj.getJSONObject("ptztrack").getInt("x"));
                                            ptztrack.setY(obj.getJSONObject("ptztrack").getInt("y"));
                                            moduleInfo.setPtztrack(ptztrack);
                                        }
                                        msgListResponse.getModule_list().add(moduleInfo);
                                    }
                                }
                            }
                            catch( JSONException e) {
                                e.printStackTrace();
                                reTmp = -15;
                            }
                        }
                        else{
                            reTmp = result;
                        }
                    }
                } else {
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList NO duplicate request " + cameraID);

                    HttpGet httpGet = new HttpGet(getUrl);
                    // The same HttpGet is executed again on the inner retry below, so the header
                    // and config apply to both attempts.
                    httpGet.addHeader("Cookie","HttpOnly");
                    CloseableHttpResponse response = null;
                    HttpEntity entity = null;
                    try {
                        // 40 s each for leasing a pooled connection, connecting, and waiting
                        // between packets. One pass with the inner retry can block for several
                        // minutes.
                        RequestConfig requestConfig = RequestConfig.custom()
                                .setSocketTimeout(40000)
                                .setConnectTimeout(40000)
                                .setConnectionRequestTimeout(40000)
                                .build();
                        httpGet.setConfig(requestConfig);

                        // A first I/O failure gets one immediate second attempt. If that also
                        // fails, the IOException reaches the outer catch and gives -14.
                        try {
                            response = mHttpClient.execute(httpGet);
                        } catch (IOException e) {
                            ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                            response = mHttpClient.execute(httpGet);
                        }
                        ValtaBexApplication.MyLog("mlog", "myu", "response.getStatusLine().getStatusCode() "
                                +  response.getStatusLine().getStatusCode());
                        // The result is stored for waiters before this call parses any modules, so
                        // they are released as soon as the body is read.
                        if (200 != response.getStatusLine().getStatusCode()) {
                            entity = response.getEntity();
                            String jsonResult = EntityUtils.toString(entity);
                            errLog = errLog + jsonResult + "\r\n";
                            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList JsonResult " + cameraID + " " + jsonResult);
                            synchronized (listRequest) {
                                for (int j = 0; j < listRequest.size(); j++) {
                                    if (true == listRequest.get(j).cameraID.equals(cameraID)) {
                                        if( listRequest.get(j).offset == offset ) {
                                            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList update request result1 " + cameraID);
                                            listRequest.get(j).result      = -10;
                                            listRequest.get(j).jsonResult  = jsonResult;
                                            listRequest.get(j).responseStatus = response.getStatusLine()
                                                    .getStatusCode();
                                            listRequest.get(j).status = 0;
                                            break;
                                        }
                                    }
                                }
                            }
                            reTmp = -10;
                        } else {
                            entity = response.getEntity();
                            String jsonResult = EntityUtils.toString(entity);
                            errLog = errLog + jsonResult + "\r\n";
                            // If the body is not JSON this throws before the entry is updated, and
                            // the code becomes -15.
                            JSONObject jsonObject = new JSONObject(jsonResult);
                            reTmp = jsonObject.getInt("result");
                            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList JsonResult " + cameraID + " " + jsonResult);
                            synchronized (listRequest) {
                                for (int j = 0; j < listRequest.size(); j++) {
                                    if (true == listRequest.get(j).cameraID.equals(cameraID)) {
                                        if( listRequest.get(j).offset == offset ) {
                                            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList update request result2 " + cameraID);
                                            listRequest.get(j).result = reTmp;
                                            listRequest.get(j).jsonResult = jsonResult;
                                            listRequest.get(j).responseStatus = 200;
                                            listRequest.get(j).status = 0;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (reTmp == 0) {
                                JSONArray jsonArray = jsonObject
                                        .getJSONArray("module_list");

                                if (!jsonObject.isNull("offset")) {
                                    msgListResponse.setOffset(jsonObject.getInt("offset"));
                                    msgListResponse.setTotal_number(jsonObject.getInt("total_number"));
                                }

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    RFModuleInfo moduleInfo = new RFModuleInfo();
                                    moduleInfo.setAlarmVoice(obj.getInt("alarmVoice"));
                                    moduleInfo.setChannel(obj.getInt("channel"));
                                    moduleInfo.setEmail(obj.getInt("email"));
                                    moduleInfo.setEnable(obj.getInt("enable"));
                                    moduleInfo.setID(obj.getInt("id"));
                                    moduleInfo.setOnOff(obj.getInt("onOff"));
                                    moduleInfo.setRecord(obj.getInt("record"));
                                    moduleInfo.setCategory(obj.getInt("type"));
                                    moduleInfo.setModel(obj.getString("model"));
                                    if (null != obj.opt("delay")) {
                                        moduleInfo.setDelay(obj.getInt("delay"));
                                    }
                                    if (null != obj.opt("plan")) {
                                        moduleInfo.setPlan(obj.getInt("plan"));
                                    }
                                    if (null != obj.opt("ptztrack")) {
                                        RFModuleInfo.PTZTrack ptztrack = new RFModuleInfo.PTZTrack();
                                        ptztrack.setEnable(obj.getJSONObject("ptztrack").getInt("enable"));
                                        ptztrack.setX(obj.getJSONObject("ptztrack").getInt("x"));
                                        ptztrack.setY(obj.getJSONObject("ptztrack").getInt("y"));
                                        moduleInfo.setPtztrack(ptztrack);
                                    }
                                    msgListResponse.getModule_list().add(moduleInfo);
                                }
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        reTmp = -12;
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                        reTmp = -10;
                    } catch (IOException e) {
                        e.printStackTrace();
                        reTmp = -14;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        reTmp = -15;
                    } finally {
                        // Runs on every outcome, including the exception paths above.
                        close(entity, httpGet, response);
                    }
                    _ProcessResult(reTmp);
                }

                // Waiters decrement count; the owner does not. The last one to leave removes the
                // entry. With two duplicates the owner leaves count at 2, and the waiters bring it
                // to 1 and then to 0, at which point the entry is removed. If no one waited, the
                // owner's count is 0 and it removes the entry itself.
                synchronized (listRequest) {
                    for (int j = 0; j < listRequest.size(); j++) {
                        if (true == listRequest.get(j).cameraID.equals(cameraID)) {
                            if( listRequest.get(j).offset == offset ) {
                                if (bIsAlreadyRequest == 1) {
                                    listRequest.get(j).count -= 1;
                                }
                                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList count " + cameraID + " " + bIsAlreadyRequest + " " + listRequest.get(j).count);
                                if (listRequest.get(j).count <= 0) {
                                    listRequest.remove(j);
                                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList remove " + cameraID + " " + bIsAlreadyRequest);
                                }
                                break;
                            }
                        }
                    }
                }

                // Decremented before the re-login check, so a successful login's reset to 3 is
                // what the loop condition sees.
                retry--;

                // These codes trigger a re-login after a 1 s pause. Only a successful login grants
                // another full budget; a failed login leaves the normal rules to decide.
                if (reTmp == -1113
                        || reTmp == -1114 || reTmp == -1116   || reTmp == -1117) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                    int rel = RequestLogin(mUserID, mUserPass, mCountry);
                    if (rel == 0) {
                        retry = 3;
                    }
                }

            } while (retry == 3 || 
            		 (retry >= 0 && 
	            		 (reTmp == -10  
	            		  || reTmp == -14  
	            		  || reTmp == -15
                          ))
                  || (retry >= 2 && 
                     (   reTmp == -1111
                      || reTmp == -1112
                      || reTmp == -1118
                      || reTmp == -1120
                      || reTmp == -1122
                      || reTmp == -1123
                      || reTmp == -1124
                      || reTmp == -1127
                      || reTmp == -1128
                      || reTmp == -1132
                      || reTmp == -1133
                      || reTmp == -1141
                      || reTmp == -1142
                      || reTmp == -1146))
             );
            // errLog holds every pass's URL and response body, and is reported only when the final
            // code is non-zero.
            errLog = errLog + "error: " + reTmp + "\r\n";
            if (reTmp != 0) {
                ValtaBexApplication.MyLogErrRsp(errLog);
            }
            return reTmp;
        }
        catch (Throwable undeclared$)
        {
            throw rethrow$(undeclared$);
        }
	}
}
