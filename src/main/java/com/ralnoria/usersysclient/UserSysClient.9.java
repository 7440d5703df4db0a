package com.ralnoria.usersysclient;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import my.fun.cam.liveview_0.MyHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the user-system HTTP API. Each request POSTs a UTF-8 form to getUserSysUrl() plus a
 * path and reads an integer "result" from the JSON reply. Local failures use their own codes: -10
 * for a non-200 status or protocol error, -11 for a missing algorithm, -12 for an encoding error,
 * -13 for an invalid key, -14 for I/O and -15 for bad JSON.
 */
public class UserSysClient {

    private MyHttpClient mHttpClient;
    private HttpRequestBase mCurrentRequest;

    /**
     * These credentials are kept so the retry loops can log in again with RequestUserLogin2 when
     * the server answers -113 or -114.
     */
    private String mUserID;
    private String mUserPass;
    private String mPhoneKey;
    private String mCountry;

    /**
     * Sends the editable fields of a published share, signed with a secret derived from the user's
     * password. Returns the server's result code or one of the local negative codes.
     */
    public int Request_update_user_published_share(PublishShareDevice share) {
        // Every path that leaves the loop assigns result, so this initial value is only a default.
        int result = -12;
        int iretry = 3;
        do {
            String url = getUserSysUrl() + "/request_update_share_published.do";
            HttpPost httpRequest = new HttpPost(url);
            httpRequest.addHeader("Cookie", "HttpOnly");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("share_id", Integer
                    .toString(share.getShare_id())));
            params.add(new BasicNameValuePair("category", Integer
                    .toString(share.getCategory())));
            // The duration is share_to minus share_from. The same difference goes into the
            // signature below, so the two must stay computed the same way.
            params.add(new BasicNameValuePair("duration", Long.toString(share
                    .getShare_to() - share.getShare_from())));
            params.add(new BasicNameValuePair("descriptor", share
                    .getShare_discription()));
            params.add(new BasicNameValuePair("share_title", share
                    .getShare_title()));

            try {
                // The signed text is the fields joined with no separators, in the order they
                // appear in the form. For example, share 12, category 3 and duration 3600 give
                // "1233600" followed by the descriptor and the title. The server must build the
                // same string, so changing the order or the formatting breaks the check.
                String signature = Integer.toString(share.getShare_id())
                        + Integer.toString(share.getCategory())
                        + Long.toString(share.getShare_to()
                                - share.getShare_from())
                        + share.getShare_discription() + share.getShare_title();
                // The HMAC key is compute_pass_secret(mUserPass) as platform-default bytes, not
                // the password itself.
                params.add(new BasicNameValuePair("signature",
                        _compute_signature(signature,
                                compute_pass_secret(mUserPass).getBytes())));
                ValtaBexApplication.MyLog("i", "UserSysClient", "update msg:"
                        + signature);
            } catch (InvalidKeyException e) {

                // A signing failure returns at once. There is no retry and _ProcessResult is not
                // called, because re-signing would fail the same way.
                e.printStackTrace();
                result = -13;
                return result;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                result = -11;
                return result;
            } catch (UnsupportedEncodingException e) {
                result = -12;
                e.printStackTrace();
                return result;
            }
            try {
                httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                HttpParams httpParams = new BasicHttpParams();
                // 设置连接超时和 Socket 超时
                HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
                HttpConnectionParams.setSoTimeout(httpParams, 30000);
                httpRequest.setParams(httpParams);
                // Each attempt replaces the stored in-flight request with a new HttpPost.
                mCurrentRequest = httpRequest;
                HttpResponse httpResponse;
                try {
                    // An IOException on the first execute gets one immediate second try inside the
                    // same pass. If that also fails, the outer handlers map it to -10 or -14.
                    httpResponse = mHttpClient.MyExecute(httpRequest);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpResponse = mHttpClient.MyExecute(httpRequest);
                }
                if (HttpStatus.SC_OK == httpResponse.getStatusLine()
                        .getStatusCode()) {
                    String strResult = EntityUtils.toString(httpResponse
                            .getEntity());
                    JSONObject jsonResult = new JSONObject(strResult);
                    // getInt throws if "result" is missing or not a number, which turns the reply
                    // into -15.
                    result = jsonResult.getInt("result");
                } else {
                    result = -10;
                }

            } catch (UnsupportedEncodingException e) {

                // UnsupportedEncodingException and ClientProtocolException are subclasses of
                // IOException. Their handlers must stay ahead of the IOException handler, or they
                // become unreachable and fail to compile.
                e.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                result = -10;
            } catch (IOException e) {
                result = -14;
                e.printStackTrace();
            } catch (JSONException e) {
                result = -15;
                e.printStackTrace();
            }

            // Runs once per pass with that pass's code, including local failure codes.
            _ProcessResult(result);

            // iretry is 2 after the first pass. Transport, status and JSON errors (-10, -14, -15)
            // repeat while iretry stays at 0 or above, which allows 4 passes in all. The listed
            // server codes repeat only while iretry is at least 2, which allows 2 passes. Any
            // other code ends the loop after one pass.
            iretry--;
            // -113 and -114 trigger a 1 s pause and a fresh login. They are not in the loop
            // condition, so without a successful re-login the loop ends here.
            if (result == -113 || result == -114) {
                try {
                    Thread.sleep(1 * 1000);
                } catch (Exception ex) {
                }

                // A login result of 0 or -129 resets iretry to 3, and that alone keeps the loop
                // going and restarts the whole budget. The loop stops only once the server stops
                // answering -113 or -114, or the re-login fails.
                int l_result = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
                        mCountry).getResult();
                if (l_result == 0 || l_result == -129)
                    iretry = 3;
            }

        } while ((iretry == 3)
                || ((iretry >= 0) && (result == -10 || result == -14 || result == -15))
                || ((iretry >= 2) && (result == -102 || result == -105
                        || result == -106 || result == -107 || result == -116
                        || result == -118 || result == -121 || result == -123
                        || result == -124 || result == -125 || result == -128
                        || result == -130 || result == -131 || result == -132 || result == -137)));

        // The value returned is the code from the last pass, not from the first failure.
        return result;
    }

    /**
     * Sends a mark for a share. Unlike the signed requests, the form carries no signature, and it
     * follows the same retry rules as Request_update_user_published_share.
     */
    public int Request_mark_live_share(int share_id, int agreement) {
        int result = -12;
        int iretry = 3;
        do {
            String url = getUserSysUrl() + "/request_mark_live_share.do";
            HttpPost httpRequest = new HttpPost(url);
            httpRequest.addHeader("Cookie", "HttpOnly");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("share_id", Integer
                    .toString(share_id)));
            params.add(new BasicNameValuePair("mark", Integer
                    .toString(agreement)));

            try {
                httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                HttpParams httpParams = new BasicHttpParams();
                // 设置连接超时和 Socket 超时
                HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
                HttpConnectionParams.setSoTimeout(httpParams, 30000);
                httpRequest.setParams(httpParams);
                mCurrentRequest = httpRequest;
                HttpResponse httpResponse;
                try {
                    httpResponse = mHttpClient.MyExecute(httpRequest);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpResponse = mHttpClient.MyExecute(httpRequest);
                }
                if (HttpStatus.SC_OK == httpResponse.getStatusLine()
                        .getStatusCode()) {
                    String strResult = EntityUtils.toString(httpResponse
                            .getEntity());
                    JSONObject jsonResult = new JSONObject(strResult);
                    result = jsonResult.getInt("result");
                } else {
                    // On a non-200 status the response body is logged here before the -10.
                    ValtaBexApplication.MyLog("e", "UserSysClient", ""
                            + EntityUtils.toString(httpResponse.getEntity()));
                    result = -10;
                }

            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                result = -10;
            } catch (IOException e) {
                result = -14;
                e.printStackTrace();
            } catch (JSONException e) {
                result = -15;
                e.printStackTrace();
            }

            _ProcessResult(result);

            iretry--;
            if (result == -113 || result == -114) {
                try {
                    Thread.sleep(1 * 1000);
                } catch (Exception ex) {
                }

                int l_result = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
                        mCountry).getResult();
                if (l_result == 0 || l_result == -129)
                    iretry = 3;
            }

        } while ((iretry == 3)
                || ((iretry >= 0) && (result == -10 || result == -14 || result == -15))
                || ((iretry >= 2) && (result == -102 || result == -105
                        || result == -106 || result == -107 || result == -116
                        || result == -118 || result == -121 || result == -123
                        || result == -124 || result == -125 || result == -128
                        || result == -130 || result == -131 || result == -132 || result == -137)));

        return result;
    }

    /**
     * Comments directly on a share. The -1 tells the shared helper to leave comment_id out.
     */
    public int Request_comment_live_share(int share_id, String comment) {
        return _requset_pub_liveshare_or_comment(share_id, -1, comment);
    }

    /**
     * Replies to an existing comment. The -1 tells the shared helper to leave share_id out.
     */
    public int Request_reply_share_comment(int comment_id, String comment) {
        return _requset_pub_liveshare_or_comment(-1, comment_id, comment);
    }

    /**
     * -1 is the "absent" marker for either id, so an id that really is -1 can never be sent. A
     * present field is sent and signed. An absent one is left out of the form but still signed as
     * "0".
     */
    private int _requset_pub_liveshare_or_comment(int share_id,
            int to_comment_id, String comment) {
        int result = -12;
        int iretry = 3;
        do {
            String url = getUserSysUrl() + "/request_comment_live_share.do";
            HttpPost httpRequest = new HttpPost(url);
            httpRequest.addHeader("Cookie", "HttpOnly");
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            String signature = "";
            // For example, share 42 with no comment id, comment "hi" and timestamp 5000 sign as
            // "420hi5000".
            if (share_id != -1) {
                params.add(new BasicNameValuePair("share_id", Integer
                        .toString(share_id)));
                signature += Integer.toString(share_id);
            } else
                signature += "0";

            if (to_comment_id != -1) {
                params.add(new BasicNameValuePair("comment_id", Integer
                        .toString(to_comment_id)));
                signature += Integer.toString(to_comment_id);
            } else
                signature += "0";

            signature += comment;
            // The timestamp is taken anew on every pass, so each retry is re-signed with its own
            // time. Dividing the milliseconds by 1000 truncates them to whole seconds, for example
            // 5000999 ms becomes 5000.
            long timestamp = new Date().getTime();
            timestamp = timestamp / 1000;
            signature += Long.toString(timestamp);

            params.add(new BasicNameValuePair("timestamp", Long
                    .toString(timestamp)));
            params.add(new BasicNameValuePair("comment", comment));

            try {
                params.add(new BasicNameValuePair("signature",
                        _compute_signature(signature,
                                compute_pass_secret(mUserPass).getBytes())));
                ValtaBexApplication.MyLog("i", "UserSysClient", "pub comment msg:"
                        + signature);
            } catch (InvalidKeyException e) {
                e.printStackTrace();
                result = -13;
                return result;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                result = -11;
                return result;
            } catch (UnsupportedEncodingException e) {
                result = -12;
                e.printStackTrace();
                return result;
            }

            try {
                httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                HttpParams httpParams = new BasicHttpParams();
                // 设置连接超时和 Socket 超时
                HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
                HttpConnectionParams.setSoTimeout(httpParams, 30000);
                httpRequest.setParams(httpParams);
                mCurrentRequest = httpRequest;
                HttpResponse httpResponse;
                try {
                    httpResponse = mHttpClient.MyExecute(httpRequest);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpResponse = mHttpClient.MyExecute(httpRequest);
                }
                if (HttpStatus.SC_OK == httpResponse.getStatusLine()
                        .getStatusCode()) {
                    String strResult = EntityUtils.toString(httpResponse
                            .getEntity());
                    JSONObject jsonResult = new JSONObject(strResult);
                    result = jsonResult.getInt("result");
                } else {
                    result = -10;
                }

            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                result = -10;
            } catch (IOException e) {
                result = -14;
                e.printStackTrace();
            } catch (JSONException e) {
                result = -15;
                e.printStackTrace();
            }

            _ProcessResult(result);

            iretry--;
            if (result == -113 || result == -114) {
                try {
                    Thread.sleep(1 * 1000);
                } catch (Exception ex) {
                }

                int l_result = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
                        mCountry).getResult();
                if (l_result == 0 || l_result == -129)
                    iretry = 3;
            }

        } while ((iretry == 3)
                || ((iretry >= 0) && (result == -10 || result == -14 || result == -15))
                || ((iretry >= 2) && (result == -102 || result == -105
                        || result == -106 || result == -107 || result == -116
                        || result == -118 || result == -121 || result == -123
                        || result == -124 || result == -125 || result == -128
                        || result == -130 || result == -131 || result == -132 || result == -137)));

        return result;
    }

    /**
     * Marks a comment. The single comment_id field is unsigned, and the retry rules are the same
     * as in Request_update_user_published_share.
     */
    public int Request_mark_comment(int comment_id) {
        int result = -12;
        int iretry = 3;
        do {
            String url = getUserSysUrl() + "/request_mark_comment.do";
            HttpPost httpRequest = new HttpPost(url);
            httpRequest.addHeader("Cookie", "HttpOnly");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("comment_id", Integer
                    .toString(comment_id)));

            try {
                httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                HttpParams httpParams = new BasicHttpParams();
                // 设置连接超时和 Socket 超时
                HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
                HttpConnectionParams.setSoTimeout(httpParams, 30000);
                httpRequest.setParams(httpParams);
                mCurrentRequest = httpRequest;
                HttpResponse httpResponse;
                try {
                    httpResponse = mHttpClient.MyExecute(httpRequest);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpResponse = mHttpClient.MyExecute(httpRequest);
                }
                if (HttpStatus.SC_OK == httpResponse.getStatusLine()
                        .getStatusCode()) {
                    String strResult = EntityUtils.toString(httpResponse
                            .getEntity());
                    JSONObject jsonResult = new JSONObject(strResult);
                    result = jsonResult.getInt("result");
                } else {
                    // On a non-200 status only the code is logged here, not the body.
                    ValtaBexApplication.MyLog("e", "UserSysClient", ""
                            + httpResponse.getStatusLine().getStatusCode());
                    result = -10;
                }

            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                result = -10;
            } catch (IOException e) {
                result = -14;
                e.printStackTrace();
            } catch (JSONException e) {
                result = -15;
                e.printStackTrace();
            }

            _ProcessResult(result);

            iretry--;
            if (result == -113 || result == -114) {
                try {
                    Thread.sleep(1 * 1000);
                } catch (Exception ex) {
                }

                int l_result = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
                        mCountry).getResult();
                if (l_result == 0 || l_result == -129)
                    iretry = 3;
            }

        } while ((iretry == 3)
                || ((iretry >= 0) && (result == -10 || result == -14 || result == -15))
                || ((iretry >= 2) && (result == -102 || result == -105
                        || result == -106 || result == -107 || result == -116
                        || result == -118 || result == -121 || result == -123
                        || result == -124 || result == -125 || result == -128
                        || result == -130 || result == -131 || result == -132 || result == -137)));

        return result;
    }

    /**
     * Reads the mark and mark count of a share. The returned ShareMark carries the code from the
     * last pass in its result.
     */
    public ShareMark Request_query_share_mark(int share_id) {
        // Unlike the write requests, this starts at 0. A successful reply does not assign result.
        int result = 0;
        ShareMark share_mark = new ShareMark();

        int iretry = 3;
        do {
            String url = getUserSysUrl() + "/request_query_share_mark.do";
            HttpPost httpRequest = new HttpPost(url);
            httpRequest.addHeader("Cookie", "HttpOnly");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("share_id", Integer
                    .toString(share_id)));

            try {
                httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                HttpParams httpParams = new BasicHttpParams();
                // 设置连接超时和 Socket 超时
                HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
                HttpConnectionParams.setSoTimeout(httpParams, 30000);
                httpRequest.setParams(httpParams);
                mCurrentRequest = httpRequest;
                HttpResponse httpResponse;
                try {
                    httpResponse = mHttpClient.MyExecute(httpRequest);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpResponse = mHttpClient.MyExecute(httpRequest);
                }
                if (HttpStatus.SC_OK == httpResponse.getStatusLine()
                        .getStatusCode()) {
                    String strResult = EntityUtils.toString(httpResponse
                            .getEntity());
                    JSONObject jsonResult = new JSONObject(strResult);
                    // A reply without a "result" key is the success form and carries "mark" and
                    // "mark_count". With the key present, the reply is an error code and the mark
                    // fields stay unset.
                    if (jsonResult.opt("result") == null) {
                        share_mark.setMark(jsonResult.getInt("mark"));
                        share_mark
                                .setMark_count(jsonResult.getInt("mark_count"));
                    } else {
                        result = jsonResult.getInt("result");
                    }

                } else {
                    ValtaBexApplication.MyLog("e", "UserSysClient", ""
                            + httpResponse.getStatusLine().getStatusCode());
                    result = -10;
                }

            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                result = -10;
            } catch (IOException e) {
                result = -14;
                e.printStackTrace();
            } catch (JSONException e) {
                result = -15;
                e.printStackTrace();
            }

            // Overwritten on every pass, so the object ends up holding the last pass's code.
            share_mark.setResult(result);

            _ProcessResult(result);

            iretry--;
            if (result == -113 || result == -114) {
                try {
                    Thread.sleep(1 * 1000);
                } catch (Exception ex) {
                }

                int l_result = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
                        mCountry).getResult();
                if (l_result == 0 || l_result == -129)
                    iretry = 3;
            }

        } while ((iretry == 3)
                || ((iretry >= 0) && (result == -10 || result == -14 || result == -15))
                || ((iretry >= 2) && (result == -102 || result == -105
                        || result == -106 || result == -107 || result == -116
                        || result == -118 || result == -121 || result == -123
                        || result == -124 || result == -125 || result == -128
                        || result == -130 || result == -131 || result == -132 || result == -137)));

        return share_mark;
    }

    /**
     * Fetches one page of comments on a share. The page numbering and the size limits are the
     * server's.
     */
    public ShareComments Request_query_share_comment_list(int share_id,
            int page_num, int page_size) {
        int result = 0;
        ShareComments share_comments = new ShareComments();

        int iretry = 3;
        do {
            String url = getUserSysUrl()
                    + "/request_query_share_comment_list.do";
            HttpPost httpRequest = new HttpPost(url);
            httpRequest.addHeader("Cookie", "HttpOnly");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("share_id", Integer
                    .toString(share_id)));
            params.add(new BasicNameValuePair("page_num", Integer
                    .toString(page_num)));
            params.add(new BasicNameValuePair("page_size", Integer
                    .toString(page_size)));

            try {
                httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                HttpParams httpParams = new BasicHttpParams();
                // 设置连接超时和 Socket 超时
                HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
                HttpConnectionParams.setSoTimeout(httpParams, 30000);
                httpRequest.setParams(httpParams);
                mCurrentRequest = httpRequest;
                HttpResponse httpResponse;
                try {
                    httpResponse = mHttpClient.MyExecute(httpRequest);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    httpResponse = mHttpClient.MyExecute(httpRequest);
                }
                if (HttpStatus.SC_OK == httpResponse.getStatusLine()
                        .getStatusCode()) {
                    String strResult = EntityUtils.toString(httpResponse
                            .getEntity());
                    JSONObject jsonResult = new JSONObject(strResult);
                    // As in Request_query_share_mark, only a reply without "result" carries data.
                    if (jsonResult.opt("result") == null) {
                        share_comments.setShare_id(jsonResult
                                .getInt("share_id"));
                        JSONArray json_array = jsonResult
                                .getJSONArray("share_comment_list");
                        // Every item needs support, comment_id, content, user_id, user_name and
                        // r_time. One missing or mistyped key makes getInt, getString or getLong
                        // throw, and the pass ends as -15.
                        for (int i = 0; i < json_array.length(); i++) {
                            Comment comment = new Comment();
                            comment.setAgreement(json_array.getJSONObject(i)
                                    .getInt("support"));
                            comment.setComment_id(json_array.getJSONObject(i)
                                    .getInt("comment_id"));
                            comment.setContent(json_array.getJSONObject(i)
                                    .getString("content"));
                            comment.setUser_id(json_array.getJSONObject(i)
                                    .getString("user_id"));
                            comment.setUser_name(json_array.getJSONObject(i)
                                    .getString("user_name"));

                            // r_time is in seconds
                            Date dt = new Date();
                            // For example, r_time 60 becomes 60000 ms after the epoch.
                            dt.setTime(json_array.getJSONObject(i).getLong(
                                    "r_time") * 1000L);
                            comment.setPublish_time(dt);
                            share_comments.AddComment(comment);
                        }
                    } else {
                        result = jsonResult.getInt("result");
                    }

                } else {
                    ValtaBexApplication.MyLog("e", "UserSysClient", ""
                            + httpResponse.getStatusLine().getStatusCode());
                    result = -10;
                }

            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
                result = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                result = -10;
            } catch (IOException e) {
                result = -14;
                e.printStackTrace();
            } catch (JSONException e) {
                result = -15;
                e.printStackTrace();
            }

            // Set before _ProcessResult on every pass, so the returned object carries the final
            // pass's code.
            share_comments.setResult(result);

            _ProcessResult(result);

            iretry--;
            if (result == -113 || result == -114) {
                try {
                    Thread.sleep(1 * 1000);
                } catch (Exception ex) {
                }

                int l_result = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
                        mCountry).getResult();
                if (l_result == 0 || l_result == -129)
                    iretry = 3;
            }

        } while ((iretry == 3)
                || ((iretry >= 0) && (result == -10 || result == -14 || result == -15))
                || ((iretry >= 2) && (result == -102 || result == -105
                        || result == -106 || result == -107 || result == -116
                        || result == -118 || result == -121 || result == -123
                        || result == -124 || result == -125 || result == -128
                        || result == -130 || result == -131 || result == -132 || result == -137)));

        return share_comments;
    }

}
