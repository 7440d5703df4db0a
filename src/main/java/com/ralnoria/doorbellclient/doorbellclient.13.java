package com.ralnoria.doorbellclient;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import my.fun.cam.liveview_0.AccountResidentUser;
import my.fun.cam.liveview_0.AccountWhiteList;
import my.fun.cam.liveview_0.MyHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP client for device AI white-list and resident queries. Unless a method says otherwise, each
 * Request method returns 0 on success, the server's nonzero "result" when the server refuses, -10
 * for a non-200 status, -12 for UnsupportedEncodingException, -14 for an I/O failure after the
 * retry, and -15 when the body is not the expected JSON. Callers' lists are only appended to and
 * never cleared.
 */
public class doorbellclient {

    /**
     * Non-static inner class, so each instance needs an enclosing doorbellclient. Both fields
     * start as empty strings, never null.
     */
    public class MyFaceImage {
        public String face_id;
        public String image_url;

        public MyFaceImage() {
            face_id = "";
            image_url = "";
        }
    }

    private HttpRequestBase mCurrentRequest;
    private MyHttpClient mHttpClient;


    /**
     * Same request as RequestQueryDeviceWhiteList plus a face_feather_id filter. Entries are read
     * without unlock_enable, so an entry lacking that field is still accepted here.
     */
    public int RequestQueryDeviceWhiteList2(String sessionid, String userid, String devid, String facefeather_id,
                                           ArrayList<AccountWhiteList.MyWhiteList> objList, String sub_id,
                                           int page_num, int page_size ) {
        String urlstring = getSysUrlDevAI() + "/query_device_white_list";

        urlstring += "?device_id=" + devid +  "&face_feather_id=" + facefeather_id
                + "&sub_id=" + sub_id + "&page_size=" + page_size + "&page_num=" + page_num ;

        ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteList2 urlstring " + urlstring );
        String JsonLog = "" + urlstring;

        HttpGet myhttpget = new HttpGet(urlstring);
        myhttpget.addHeader("Cookie", "HttpOnly");
        // Stays -10 only when the status is not 200 or a ClientProtocolException is caught. Every
        // other path overwrites it.
        int error = -10;
        try {
            //必须setParams 参数 一。
            HttpParams httpParameters = new BasicHttpParams();
            //设置连接超时和 Socket 超时
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
            // Both limits are 30 * 1000 = 30000 ms, one to connect and one between received data.
            // They apply to each of the two attempts separately.
            HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
            myhttpget.setParams(httpParameters);


            HttpResponse response;
            // The latest request is stored before it runs. Every call overwrites it, so it only
            // ever holds the most recent request.
            mCurrentRequest = myhttpget;
            try {
                // One retry on any IOException, including ClientProtocolException. If the second
                // attempt fails, its exception goes to the outer catches and gives -14.
                response = mHttpClient.MyExecute( myhttpget);
            } catch (IOException e) {
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                response = mHttpClient.MyExecute( myhttpget);
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteList2 response.getStatusLine().getStatusCode() " + response.getStatusLine().getStatusCode() );
            // A non-200 body is only logged and never parsed. The method returns -10 even if the
            // body carries its own result.
            if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                String JsonResult = EntityUtils.toString(response.getEntity());
                JsonLog += JsonResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteList2 JsonResult " + JsonResult );
            }
            else {
                String JsonResult = EntityUtils.toString(response.getEntity());
                JsonLog += JsonResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteList2 JsonResult " + JsonResult );
                JSONObject SendGetSet = new JSONObject(JsonResult);
                // A missing or non-numeric "result" throws JSONException and gives -15. A nonzero
                // result is returned unchanged and objList is left as it was.
                error = SendGetSet.getInt("result");
                if (error == 0) {
                    String s = "dev_ai_white";
                    JSONArray array = SendGetSet.getJSONArray(s);
                    // If one entry is malformed, the entries added before it stay in objList while
                    // the method returns -15.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject tmpObject = array.getJSONObject(i);
                        String white_name = tmpObject.getString("white_name");
                        // The server's auto_id becomes white_id. That is the id other calls pass
                        // as white_id.
                        long feather_id = tmpObject.getLong("auto_id");

                        AccountWhiteList.MyWhiteList info = new AccountWhiteList.MyWhiteList();
                        info.white_id = feather_id;
                        info.white_name = white_name;
                        objList.add(info);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            error = -12;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            error = -14;
        } catch (JSONException e) {
            e.printStackTrace(); //返回的数据格式错误，可能因为是错误JSON
            error =  -15;
        }
        //error描述
        JsonLog += "error: " + error + "\r\n";
        // Only failed calls send the accumulated URL, body and code to the error-response log.
        if (error != 0) {
            ValtaBexApplication.MyLogErrRsp(JsonLog);
        }
        return error;
    }

    /**
     * Lists the device's white-list entries for one sub_id and page. Every entry must have
     * white_name, auto_id and unlock_enable; if any is missing the method returns -15.
     */
    public int RequestQueryDeviceWhiteList(String sessionid, String userid, String devid,
                                           ArrayList<AccountWhiteList.MyWhiteList> objList, String sub_id,
                                           int page_num, int page_size ) {
        String urlstring = getSysUrlDevAI() + "/query_device_white_list";

        urlstring += "?device_id=" + devid
                + "&sub_id=" + sub_id + "&page_size=" + page_size + "&page_num=" + page_num ;

        ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteList urlstring " + urlstring );
        String JsonLog = "" + urlstring;

        HttpGet myhttpget = new HttpGet(urlstring);
        myhttpget.addHeader("Cookie", "HttpOnly");
        int error = -10;
        try {
            //必须setParams 参数 一。
            HttpParams httpParameters = new BasicHttpParams();
            //设置连接超时和 Socket 超时
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
            HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
            myhttpget.setParams(httpParameters);


            HttpResponse response;
            mCurrentRequest = myhttpget;
            try {
                response = mHttpClient.MyExecute( myhttpget);
            } catch (IOException e) {
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                response = mHttpClient.MyExecute( myhttpget);
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteList response.getStatusLine().getStatusCode() " + response.getStatusLine().getStatusCode() );
            if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                String JsonResult = EntityUtils.toString(response.getEntity());
                JsonLog += JsonResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteList JsonResult " + JsonResult );
            }
            else {
                String JsonResult = EntityUtils.toString(response.getEntity());
                JsonLog += JsonResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteList JsonResult " + JsonResult );
                JSONObject SendGetSet = new JSONObject(JsonResult);
                error = SendGetSet.getInt("result");
                if (error == 0) {
                    String s = "dev_ai_white";
                    JSONArray array = SendGetSet.getJSONArray(s);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject tmpObject = array.getJSONObject(i);
                        String white_name = tmpObject.getString("white_name");
                        long feather_id = tmpObject.getLong("auto_id");
                        // Required field here, unlike in RequestQueryDeviceWhiteList2. Its absence
                        // aborts the whole parse.
                        int unlock_enable = tmpObject.getInt("unlock_enable");

                        AccountWhiteList.MyWhiteList info = new AccountWhiteList.MyWhiteList();
                        info.white_id = feather_id;
                        info.white_name = white_name;
                        info.unlock_enable = unlock_enable;
                        objList.add(info);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            error = -12;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            error = -14;
        } catch (JSONException e) {
            e.printStackTrace(); //返回的数据格式错误，可能因为是错误JSON
            error =  -15;
        }
        //error描述
        JsonLog += "error: " + error + "\r\n";
        if (error != 0) {
            ValtaBexApplication.MyLogErrRsp(JsonLog);
        }
        return error;
    }

    /**
     * Collects the feather_id strings of one white-list entry, in array order. Duplicates are kept
     * as returned.
     */
    public int RequestQueryDeviceWhiteFeather(String sessionid, String userid, String fheatherid,
                                              ArrayList<String> objList) {
        String urlstring = getSysUrlDevAI() + "/query_device_white_feather";

        urlstring += "?white_id=" + fheatherid;

        ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeather urlstring " + urlstring );
        String JsonLog = "" + urlstring;

        HttpGet myhttpget = new HttpGet(urlstring);
        myhttpget.addHeader("Cookie", "HttpOnly");
        int error = -10;
        try {
            //必须setParams 参数 一。
            HttpParams httpParameters = new BasicHttpParams();
            //设置连接超时和 Socket 超时
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
            HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
            myhttpget.setParams(httpParameters);


            HttpResponse response;
            mCurrentRequest = myhttpget;
            try {
                response = mHttpClient.MyExecute( myhttpget);
            } catch (IOException e) {
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                response = mHttpClient.MyExecute( myhttpget);
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeather response.getStatusLine().getStatusCode() " + response.getStatusLine().getStatusCode() );
            if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                String JsonResult = EntityUtils.toString(response.getEntity());
                JsonLog += JsonResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeather JsonResult " + JsonResult );

            }
            else {
                String JsonResult = EntityUtils.toString(response.getEntity());
                JsonLog += JsonResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeather JsonResult " + JsonResult );
                JSONObject SendGetSet = new JSONObject(JsonResult);
                error = SendGetSet.getInt("result");
                if (error == 0) {
                    String s = "dev_ai_white_feather";
                    JSONArray array = SendGetSet.getJSONArray(s);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject tmpObject = array.getJSONObject(i);
                        String feather_id = tmpObject.getString("feather_id");
                        objList.add(feather_id);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            error = -12;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            error = -14;
        } catch (JSONException e) {
            e.printStackTrace(); //返回的数据格式错误，可能因为是错误JSON
            error =  -15;
        }
        //error描述
        JsonLog += "error: " + error + "\r\n";
        if (error != 0) {
            ValtaBexApplication.MyLogErrRsp(JsonLog);
        }
        return error;
    }

    /**
     * Looks up the URL for one image of a white-list entry, then downloads it to savePath. Its
     * error codes differ from the other methods: it starts at -14, a non-200 status or
     * ClientProtocolException gives -10, and an IOException leaves -14.
     */
    public int RequestQueryDeviceWhiteFeatherImage(String sessionid, String userid, String fheatherid, String image_id, String savePath) {
        String urlstring = getSysUrlDevAI() + "/query_device_white_feather_image";

        Date date = new Date();
        // Milliseconds divided by 1000 gives whole seconds, e.g. 12345678 ms becomes 12345. The
        // query string therefore changes from one second to the next.
        long ts = date.getTime()/1000;
        urlstring += "?white_id=" + fheatherid + "&ts=" + String.valueOf(ts);

        ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeatherImage urlstring " + urlstring );
        String JsonLog = "" + urlstring;
        String downloadUrl = "";

        HttpGet myhttpget = new HttpGet(urlstring);
        myhttpget.addHeader("Cookie", "HttpOnly");

        // Also the value returned when an IOException escapes the retry, because that catch does
        // not assign error.
        int error = -14;

        try {
            //必须setParams 参数 一。
            HttpParams httpParameters = new BasicHttpParams();
            //设置连接超时和 Socket 超时
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
            HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
            myhttpget.setParams(httpParameters);


            HttpResponse response;
            mCurrentRequest = myhttpget;
            try {
                response = mHttpClient.MyExecute( myhttpget);
            } catch (IOException e) {
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                response = mHttpClient.MyExecute( myhttpget);
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeatherImage response.getStatusLine().getStatusCode() " + response.getStatusLine().getStatusCode() );
            if (response != null){
                if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                    String JsonResult = EntityUtils.toString(response.getEntity());
                    JsonLog += JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeatherImage JsonResult " + JsonResult );
                    // Set explicitly here because the starting value is -14, not -10.
                    error = -10;
                }
                else {
                    String JsonResult = EntityUtils.toString(response.getEntity());
                    JsonLog += JsonResult + "\r\n";
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeatherImage JsonResult " + JsonResult );
                    JSONObject SendGetSet = new JSONObject(JsonResult);
                    error = SendGetSet.getInt("result");
                    if (error == 0) {
                        String s = "dev_ai_white_feather_imgurl";
                        JSONObject object = SendGetSet.getJSONObject(s);
                        // image_id is used as a key of the dev_ai_white_feather_imgurl object. If
                        // it is missing, JSONException gives -15 and nothing is downloaded.
                        downloadUrl = object.getString(image_id);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            error = -12;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            error = -10;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace(); //返回的数据格式错误，可能因为是错误JSON
            error =  -15;
        }

        // downloadUrl is non-empty only when result was 0 and the key was found. The download's
        // return value then replaces error, so the log and the caller see the download outcome.
        if (downloadUrl.length() > 0) {
            error = RequestDownloadUrl(downloadUrl, savePath);
        }

        //error描述
        JsonLog += "error: " + error + "\r\n";
        if (error != 0) {
            ValtaBexApplication.MyLogErrRsp(JsonLog);
        }
        return error;
    }

    /**
     * Same query as RequestQueryDeviceWhiteFeatherImage, but every key/value pair becomes a
     * MyFaceImage and nothing is downloaded.
     */
    public int RequestQueryDeviceWhiteFeatherImageAll(String sessionid, String userid, String fheatherid,
                                                      ArrayList<MyFaceImage> objList) {
        String urlstring = getSysUrlDevAI() + "/query_device_white_feather_image";

        Date date = new Date();
        long ts = date.getTime()/1000;
        urlstring += "?white_id=" + fheatherid + "&ts=" + String.valueOf(ts);

        ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeatherImageAll urlstring " + urlstring );
        String JsonLog = "" + urlstring;

        HttpGet myhttpget = new HttpGet(urlstring);
        myhttpget.addHeader("Cookie", "HttpOnly");
        int error = -10;
        try {
            //必须setParams 参数 一。
            HttpParams httpParameters = new BasicHttpParams();
            //设置连接超时和 Socket 超时
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
            HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
            myhttpget.setParams(httpParameters);


            HttpResponse response;
            mCurrentRequest = myhttpget;
            try {
                response = mHttpClient.MyExecute( myhttpget);
            } catch (IOException e) {
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                response = mHttpClient.MyExecute( myhttpget);
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeatherImageAll response.getStatusLine().getStatusCode() " + response.getStatusLine().getStatusCode() );
            if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                String JsonResult = EntityUtils.toString(response.getEntity());
                JsonLog += JsonResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeatherImageAll JsonResult " + JsonResult );

            }
            else {
                String JsonResult = EntityUtils.toString(response.getEntity());
                JsonLog += JsonResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeatherImageAll JsonResult " + JsonResult );
                JSONObject SendGetSet = new JSONObject(JsonResult);
                error = SendGetSet.getInt("result");
                if (error == 0) {
                    String s = "dev_ai_white_feather_imgurl";
                    JSONObject object = SendGetSet.getJSONObject(s);

                    // Entries are added in the order keys() yields them, not sorted by face id. An
                    // empty object adds nothing and still returns 0.
                    Iterator<String> it = object.keys();//获取所有的key
                    while(it.hasNext()) {
                        String key = it.next();//获得key
                        // getString fails on a null value, and that makes the method return -15
                        // with the earlier pairs already added.
                        String value = object.getString(key);//获得key所对应的值

                        MyFaceImage info = new MyFaceImage();
                        info.face_id = key;
                        info.image_url = value;
                        objList.add(info);

                        ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeatherImageAll face_id " + key );
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeatherImageAll image_url " + value );
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            error = -12;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            error = -14;
        } catch (JSONException e) {
            e.printStackTrace(); //返回的数据格式错误，可能因为是错误JSON
            error =  -15;
        }
        //error描述
        JsonLog += "error: " + error + "\r\n";
        if (error != 0) {
            ValtaBexApplication.MyLogErrRsp(JsonLog);
        }
        return error;
    }

    /**
     * Only the server's result code is returned. The response body is not read beyond "result".
     */
    public int RequestQueryDeviceWhiteFeatherFull(String sessionid, String userid, String fheatherid,
                                                  ArrayList<String> objList) {
        String urlstring = getSysUrlDevAI() + "/check_device_white_feather_full";

        Date date = new Date();
        long ts = date.getTime()/1000;
        urlstring += "?white_id=" + fheatherid + "&ts=" + String.valueOf(ts);

        ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeatherFull urlstring " + urlstring );
        String JsonLog = "" + urlstring;

        HttpGet myhttpget = new HttpGet(urlstring);
        myhttpget.addHeader("Cookie", "HttpOnly");
        int error = -10;
        try {
            //必须setParams 参数 一。
            HttpParams httpParameters = new BasicHttpParams();
            //设置连接超时和 Socket 超时
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
            HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
            myhttpget.setParams(httpParameters);


            HttpResponse response;
            mCurrentRequest = myhttpget;
            try {
                response = mHttpClient.MyExecute( myhttpget);
            } catch (IOException e) {
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                response = mHttpClient.MyExecute( myhttpget);
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeatherFull response.getStatusLine().getStatusCode() " + response.getStatusLine().getStatusCode() );
            if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                String JsonResult = EntityUtils.toString(response.getEntity());
                JsonLog += JsonResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeatherFull JsonResult " + JsonResult );
            }
            else {
                String JsonResult = EntityUtils.toString(response.getEntity());
                JsonLog += JsonResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceWhiteFeatherFull JsonResult " + JsonResult );
                JSONObject SendGetSet = new JSONObject(JsonResult);
                // Any value in "result", including nonzero, is returned as is.
                error = SendGetSet.getInt("result");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            error = -12;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            error = -14;
        } catch (JSONException e) {
            e.printStackTrace(); //返回的数据格式错误，可能因为是错误JSON
            error =  -15;
        }
        //error描述
        JsonLog += "error: " + error + "\r\n";
        if (error != 0) {
            ValtaBexApplication.MyLogErrRsp(JsonLog);
        }
        return error;
    }

    public int RequestEditResident(String sessionid, String userid, String OldSubID, String NewSubID ) {
        getSysUrl();
        return 0;
    }

    /**
     * Lists residents for one device and sub_id. This method builds on getSysUrl(), not the DevAI
     * base URL the white-list calls use.
     */
    public int RequestGetResidentList(String sessionid, String userid, String devid, String sub_id, ArrayList<AccountResidentUser.MyResidentRoomUser> objList ) {
        String urlstring = getSysUrl() + "/get_door_bell_sub_id_users";
        // All spaces are removed before encoding, e.g. "1 02" becomes "102". This is the only
        // method here that URL-encodes a parameter.
        String newsub_id = sub_id.replaceAll(" ", "");

        try {
            // Encodes reserved characters, e.g. "A/B" becomes "A%2FB". If encoding throws, the
            // space-stripped value is sent as it is.
            newsub_id = URLEncoder.encode(newsub_id, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        urlstring += "?device_id=" + devid + "&sub_id=" + newsub_id;

        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetResidentList urlstring " + urlstring );
        String JsonLog = "" + urlstring;

        HttpGet myhttpget = new HttpGet(urlstring);
        myhttpget.addHeader("Cookie", "HttpOnly");
        int error = -10;
        try {
            //必须setParams 参数 一。
            HttpParams httpParameters = new BasicHttpParams();
            //设置连接超时和 Socket 超时
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
            HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
            myhttpget.setParams(httpParameters);


            HttpResponse response;
            mCurrentRequest = myhttpget;
            try {
                response = mHttpClient.MyExecute( myhttpget);
            } catch (IOException e) {
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                response = mHttpClient.MyExecute( myhttpget);
            }

            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetResidentList response.getStatusLine().getStatusCode() " + response.getStatusLine().getStatusCode() );
            if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                String JsonResult = EntityUtils.toString(response.getEntity());
                JsonLog += JsonResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetResidentList JsonResult " + JsonResult );

            }
            else {
                String JsonResult = EntityUtils.toString(response.getEntity());
                JsonLog += JsonResult + "\r\n";
                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetResidentList JsonResult " + JsonResult );
                JSONObject SendGetSet = new JSONObject(JsonResult);
                error = SendGetSet.getInt("result");
                if (error == 0) {
                    String s = "dev_sub_id_users";
                    JSONArray array = SendGetSet.getJSONArray(s);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject tmpObject = array.getJSONObject(i);
                        String name = tmpObject.getString("user_id");

                        AccountResidentUser.MyResidentRoomUser info = new AccountResidentUser.MyResidentRoomUser();
                        info.roomUser = name;
                        // Every resident read from this response gets type 0.
                        info.type = 0;
                        // Only user_id is taken from each entry. Other fields in the entry are
                        // ignored.
                        objList.add(info);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            error = -12;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            error = -14;
        } catch (JSONException e) {
            e.printStackTrace(); //返回的数据格式错误，可能因为是错误JSON
            error =  -15;
        }
        //error描述
        JsonLog += "error: " + error + "\r\n";
        if (error != 0) {
            ValtaBexApplication.MyLogErrRsp(JsonLog);
        }
        return error;
    }
}
