package com.ralnoria.doorbellclient;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import my.fun.cam.liveview_0.AccountResidentRoom.MyResidentRoom;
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

public class doorbellclient {

    private HttpRequestBase mCurrentRequest;
    private int mUrlIndex;
    int isLogined = 0;
    int isBinded = 0;
    private MyHttpClient mHttpClient;

    /**
     * Queries one page of sub IDs for deviceID and appends each as a MyResidentRoom to
     * roomIDsArray, which is never cleared here. The value of offset is sent as page_num. Returns
     * 0 or the server's nonzero "result"; -10 for a non-200 status or a protocol error, -12 for an
     * encoding error, -14 for an I/O error on the retry, -15 for bad JSON.
     */
    public int RequestGetRoomList(String accountID, String accountToken, String deviceID, final ArrayList<MyResidentRoom> roomIDsArray,int offset, int page_size) {
        ValtaBexApplication.MyLog("mlog","myu", "RequestGetRoomList isLogined " + isLogined + "XXX" + isBinded);

        String url = getSysUrl() + "/get_door_bell_sub_id";
        String urlstring = url
                + "?device_id=" + deviceID
                + "&page_num=" + offset
                + "&page_size=" + page_size
                ;

        ValtaBexApplication.MyLog("mlog","myu", "RequestGetRoomList urlstring " + urlstring);

        String debugmsg = "";

        debugmsg += urlstring;

        HttpGet request = new HttpGet(urlstring);

        //设置头域的方法
        request.addHeader("Cookie", "HttpOnly");

        int error = -10;
        //创建HttpResponse对象
        HttpResponse httpResponse = null;

        try {


            //设置超时时间
            HttpParams httpParameters = new BasicHttpParams();
            // Both limits are in milliseconds. Each attempt may wait up to 30 s to connect and 30
            // s between reads, and the retry can double that.
            int timeoutConnection = 30000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            request.setParams(httpParameters);

            //设置当前访问的url变量


            mCurrentRequest = request;

            // A first IOException gets exactly one retry with the same request; a second failure
            // goes to the outer catch as -14.
            try {
                httpResponse = mHttpClient.MyExecute(request);
            } catch (IOException e) {
                ValtaBexApplication.MyLog("e","myu", "retry Request");
                httpResponse = mHttpClient.MyExecute(request);
            }

            //判断是否发送成功
            ValtaBexApplication.MyLog("mlog","myu", "RequestGetRoomList response.getStatusLine().getStatusCode() " + httpResponse.getStatusLine().getStatusCode());
            // On a non-200 status the body is only logged, so error stays at its initial -10.
            if (HttpStatus.SC_OK != httpResponse.getStatusLine().getStatusCode()) {

                String JsonResult = EntityUtils.toString(httpResponse.getEntity());

                debugmsg += JsonResult + "\r\n";
                ValtaBexApplication.MyLog("mlog","myu", "RequestGetRoomList JsonResult " + JsonResult);
            } else {
                String JsonResult = EntityUtils.toString(httpResponse.getEntity());

                debugmsg += JsonResult + "\r\n";

                ValtaBexApplication.MyLog("mlog","myu", "RequestGetRoomList JsonResult " + JsonResult);

                JSONObject json = new JSONObject(JsonResult);

                // A server-side nonzero result is returned unchanged and the list is left
                // untouched.
                error = json.getInt("result");
                if (error == 0) {
                    JSONArray tmpArray = json.getJSONArray("dev_sub_ids");

                    ValtaBexApplication.MyLog("mlog","myu", "RequestGetRoomList tmpArray.length() " + tmpArray.length());

                    // A JSONException partway through leaves the rooms already added in
                    // roomIDsArray while the call returns -15.
                    for (int i = 0; i < tmpArray.length(); i++) {
                        JSONObject tmpObject = tmpArray.getJSONObject(i);
                        MyResidentRoom tmpRoom = new MyResidentRoom();

                        tmpRoom.roomID = tmpObject.getString("sub_id");
                        tmpRoom.index = tmpObject.getLong("auto_id");

                        roomIDsArray.add(tmpRoom);
                    }
                }

            }
            //捕捉UnsupportedEncodingException
        } catch (UnsupportedEncodingException e1) {
            // UnsupportedEncodingException and ClientProtocolException both extend IOException, so
            // these catches must stay above the IOException catch or the code will not compile.
            e1.printStackTrace();
            error = -12;

        } catch (ClientProtocolException e2) {
            // 捕捉ClientProtocolException
            e2.printStackTrace();
        } catch (IOException e2) {
            // 捕捉IOException
            e2.printStackTrace();
            error = -14;

        } catch (JSONException e3) {
            e3.printStackTrace();
            error = -15;
        }


        debugmsg += "error: " + error + "\r\n";


        // Only failed calls send the collected URL, response body and code to the error log.
        if(error != 0) {
            ValtaBexApplication.MyLogErrRsp(debugmsg);
        }

        return error;

    }



    /**
     * Same flow, codes and appending as RequestGetRoomList, but unpaged: only device_id is sent.
     */
    public int RequestGetRoomListByUserID(String accountID, String accountToken, String deviceID, final ArrayList<MyResidentRoom> roomIDsArray) {
        ValtaBexApplication.MyLog("mlog","myu", "RequestGetRoomListByUserID isLogined " + isLogined + "XXX" + isBinded);

        String url = getSysUrl() + "/get_door_bell_sub_id_by_userid";
        String urlstring = url
                + "?device_id=" + deviceID
        ;

        ValtaBexApplication.MyLog("mlog","myu", "RequestGetRoomListByUserID urlstring " + urlstring);

        String debugmsg = "";

        debugmsg += urlstring;

        HttpGet request = new HttpGet(urlstring);

        //设置头域的方法
        request.addHeader("Cookie", "HttpOnly");

        int error = -10;
        //创建HttpResponse对象
        HttpResponse httpResponse = null;

        try {


            //设置超时时间
            HttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 30000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            request.setParams(httpParameters);

            //设置当前访问的url变量


            mCurrentRequest = request;

            // One retry on IOException; a second failure becomes -14.
            try {
                httpResponse = mHttpClient.MyExecute(request);
            } catch (IOException e) {
                ValtaBexApplication.MyLog("e","myu", "retry Request");
                httpResponse = mHttpClient.MyExecute(request);
            }

            //判断是否发送成功
            ValtaBexApplication.MyLog("mlog","myu", "RequestGetRoomListByUserID response.getStatusLine().getStatusCode() " + httpResponse.getStatusLine().getStatusCode());
            // A non-200 status keeps error at -10.
            if (HttpStatus.SC_OK != httpResponse.getStatusLine().getStatusCode()) {

                String JsonResult = EntityUtils.toString(httpResponse.getEntity());

                debugmsg += JsonResult + "\r\n";
                ValtaBexApplication.MyLog("mlog","myu", "RequestGetRoomListByUserID JsonResult " + JsonResult);
            } else {
                String JsonResult = EntityUtils.toString(httpResponse.getEntity());

                debugmsg += JsonResult + "\r\n";

                ValtaBexApplication.MyLog("mlog","myu", "RequestGetRoomListByUserID JsonResult " + JsonResult);

                JSONObject json = new JSONObject(JsonResult);

                error = json.getInt("result");
                if (error == 0) {
                    JSONArray tmpArray = json.getJSONArray("dev_sub_ids");

                    ValtaBexApplication.MyLog("mlog","myu", "RequestGetRoomListByUserID tmpArray.length() " + tmpArray.length());

                    for (int i = 0; i < tmpArray.length(); i++) {
                        JSONObject tmpObject = tmpArray.getJSONObject(i);
                        MyResidentRoom tmpRoom = new MyResidentRoom();

                        tmpRoom.roomID = tmpObject.getString("sub_id");
                        tmpRoom.index = tmpObject.getLong("auto_id");

                        roomIDsArray.add(tmpRoom);
                    }
                }

            }
            //捕捉UnsupportedEncodingException
        } catch (UnsupportedEncodingException e1) {
            // These catches must precede the IOException catch because both types are its
            // subclasses.
            e1.printStackTrace();
            error = -12;

        } catch (ClientProtocolException e2) {
            // 捕捉ClientProtocolException
            e2.printStackTrace();
        } catch (IOException e2) {
            // 捕捉IOException
            e2.printStackTrace();
            error = -14;

        } catch (JSONException e3) {
            e3.printStackTrace();
            error = -15;
        }


        debugmsg += "error: " + error + "\r\n";


        if(error != 0) {
            ValtaBexApplication.MyLogErrRsp(debugmsg);
        }

        return error;

    }

    // On a network error, switch to the other server url
    private void _ProcessResult(int errNum) {
        // Only -14 toggles mUrlIndex; any nonzero index becomes 0, and 0 becomes 1.
        if (errNum == -14) {
            mUrlIndex = (mUrlIndex == 0) ? 1 : 0;
        }
    }

    // Throws any throwable without the caller having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so the cast is never checked. The
        // RuntimeException return type lets callers write "throw rethrow$(e)" so the compiler sees
        // the path end.
        throw (T) thrown;
    }

    /**
     * This is an inner class, so instances need an enclosing doorbellclient. Both fields start as
     * "" rather than null.
     */
    public class MyFaceImage {
        public String face_id;
        public String image_url;

        public MyFaceImage() {
            this.face_id = "";
            this.image_url = "";
        }
    }

    /**
     * This is an inner class, so instances need an enclosing doorbellclient. Both fields start as
     * "" rather than null.
     */
    public class MyResult_RequestCheckDeviceAiSession {
            public String got_face;
            public String ref_face;

        public MyResult_RequestCheckDeviceAiSession() {
            this.got_face = "";
            this.ref_face = "";
        }
    }


}
