package com.ralnoria.cam_ctrl;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import my.fun.cam.liveview_0.MyCloseableHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the camera_control endpoints. Every request follows the same retry rules and returns
 * either the server's "result" value or a local negative code: -10 for a non-200 status or
 * protocol error, -11 and -13 for signing failures, -12 for encoding, -14 for I/O, -15 for
 * unreadable JSON.
 */
public class CameraCtrlClient {
	private String mCountry;
	private String mUserID;
	private String mUserPass;
	/**
	 * Its bytes, in the platform default charset, are the key passed to _compute_signature.
	 */
	private String mSecretKey;
	//
	private MyCloseableHttpClient mHttpClient;

    /*
		设置摄像机媒体参数
		return : 错误码
	*/
    public int RequestSetCameraMedisParam(String dstID, MediaParamResult mediaParam, int channelType, int streamType) {
        int error_no = -1;
        // Attempt budget, lowered by one after each try. -10, -14 and -15 are retried while it is
        // 0 or more, so up to four tries. The server codes in the loop test are retried only after
        // the first try, so two tries. It goes back to 3 only after a successful relogin.
        int request_count = 3;

        do {

                String pathValue="/camera_control/" + dstID +"/media_params";
                String strUrl=getUserSysUrl()+pathValue;
                HttpPost request_post = new HttpPost(strUrl);
                request_post.addHeader("Cookie","HttpOnly");
                List<NameValuePair> form = new ArrayList<NameValuePair>();// 存放参数
                // The one Date feeds both the timestamp field and the signature, so the two always
                // agree.
                Date dTime=new Date();
                form.add(new BasicNameValuePair("timestamp", Long.toString(dTime.getTime())));
                form.add(new BasicNameValuePair("channel", String.valueOf(channelType)));
                form.add(new BasicNameValuePair("stream_type", String.valueOf(streamType)));
                form.add(new BasicNameValuePair("frame_size", String.valueOf(mediaParam.getFrame_size())));
                form.add(new BasicNameValuePair("frame_rate", String.valueOf(mediaParam.getFrame_rate())));
                form.add(new BasicNameValuePair("rate_type", String.valueOf(mediaParam.getRate_type())));
				form.add(new BasicNameValuePair("bitrate", String.valueOf(mediaParam.getBitrate())));
				form.add(new BasicNameValuePair("audio_input", String.valueOf(mediaParam.getAudio_input())));

				// The signed text is dstID followed by the field values with no separators, in the
				// same order as the form. Changing the form without changing this text makes the
				// signature differ. Example: dstID "a1", time 1000, channel 0 and stream 1 give
				// text starting "a1100001".
				String pre_signature_value=dstID+Long.toString(dTime.getTime())+String.valueOf(channelType)
						+ String.valueOf(streamType)+ String.valueOf(mediaParam.getFrame_size())+ String.valueOf(mediaParam.getFrame_rate())
						+ String.valueOf(mediaParam.getRate_type())
						+String.valueOf(mediaParam.getBitrate())+String.valueOf(mediaParam.getAudio_input());
				String signature_value;

				try {
					signature_value = _compute_signature(pre_signature_value, mSecretKey.getBytes());
				} catch (InvalidKeyException e1) {
					// Signing errors return at once, skipping both the retry loop and the relogin.
					return -13;
				} catch (NoSuchAlgorithmException e1) {
					return -11;
				}
				form.add(new BasicNameValuePair("signature", signature_value));
				HttpEntity res_entity = null;
				CloseableHttpResponse response = null;

				try {
					UrlEncodedFormEntity req_entity = new UrlEncodedFormEntity(form,"UTF-8");
					request_post.setEntity(req_entity);
					// Socket reads and waits for a pooled connection get 30 s each; connecting
					// gets 10 s.
					request_post.setConfig(RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000)
							.setConnectionRequestTimeout(30000).build());

					// On an I/O failure the same request is sent once more at once. A second
					// failure reaches the outer IOException handler as -14.
					try {
						response = mHttpClient.execute(request_post);
					} catch (IOException e) {
						ValtaBexApplication.MyLog("e", "myu", "retry Request");
						response = mHttpClient.execute(request_post);
					}

					// A non-200 status is -10 whatever the body holds, and is retried.
					if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
						error_no = -10;
					} else {
						// 读取服务器返回过来的json字符串数据
						res_entity = response.getEntity();
						String strResult = EntityUtils.toString(res_entity);// 把信息流转换为字符串
						JSONObject json = new JSONObject(strResult);//把字符串转换成json数据
						// A missing "result" key throws JSONException and becomes -15.
						int valueResult = json.getInt("result");
						error_no = valueResult;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					error_no = -12;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					error_no = -10;
				} catch (IOException e) {
					e.printStackTrace();
					error_no = -14;
				} catch (JSONException e) {
					e.printStackTrace();
					error_no = -15;
				} finally{
					close(res_entity, request_post, response);
				}

				_ProcessResult(error_no);
				// The budget drops on every try, before the code is checked for relogin.
				request_count--;
				// 遇到这些错误码时等待后重新登录，登录成功则重置重试次数
				if (error_no == -1113 || error_no  == -1114 || error_no  == -1116 || error_no  == -1117) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
					// A successful login resets the budget to 3, which by itself makes the loop
					// run again. A failed login ends the loop, since these codes are in neither
					// retry list.
					if (RequestLogin(this.mUserID, this.mUserPass, this.mCountry ) == 0) {
						request_count=3;
					}
				}
			}while (request_count==3|| (request_count>=0&& (error_no == -10 || error_no == -14||error_no == -15))
					|| (request_count >= 2 &&(error_no == -1111 ||
					error_no == -1112 ||error_no == -1118 ||error_no == -1120 ||
					error_no == -1122 ||error_no == -1123 ||error_no == -1124 ||
					error_no == -1127 ||error_no == -1128 ||error_no == -1132 ||
					error_no == -1133 ||error_no == -1141 ||error_no == -1142 ||
					error_no == -1146)));

            // This is the code of the last try only.
            return error_no;
    }
	/*
		重启摄像机
		return : 错误码
	*/
	public int RequestSetCameraRestart(String dstID)
	{
		int error_no = -1;
		int request_count = 3;
        // Collects the URL, form body and response text across all tries. It is written out only
        // when the final code is not 0.
        String log = "";
            do{
                String pathValue="/camera_control/" + dstID +"/restart";
                String strUrl=getUserSysUrl()+pathValue;
                log += strUrl;
                HttpPost request_post = new HttpPost(strUrl);
                request_post.addHeader("Cookie","HttpOnly");
                List<NameValuePair> form = new ArrayList<NameValuePair>();// 存放参数
                Date dTime=new Date();
                form.add(new BasicNameValuePair("timestamp", Long.toString(dTime.getTime())));

                String pre_signature_value=dstID+Long.toString(dTime.getTime());
                String signature_value;

                try {
                    signature_value = _compute_signature(pre_signature_value, mSecretKey.getBytes());
                } catch (InvalidKeyException e1) {
                    return -13;
                } catch (NoSuchAlgorithmException e1) {
                    return -11;
                }
                form.add(new BasicNameValuePair("signature", signature_value));
                HttpEntity res_entity = null;
                CloseableHttpResponse response = null;

                try {
                    UrlEncodedFormEntity req_entity = new UrlEncodedFormEntity(form,"UTF-8");
                    // UrlEncodedFormEntity is repeatable, so reading it here for the log still
                    // leaves it whole for sending.
                    log += "?" +  EntityUtils.toString(req_entity) + "\r\n";
                    request_post.setEntity(req_entity);
                    request_post.setConfig(RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000)
                            .setConnectionRequestTimeout(30000).build());

                    try {
                        response = mHttpClient.execute(request_post);
                    } catch (IOException e) {
                        ValtaBexApplication.MyLog("e", "myu", "retry Request");
                        response = mHttpClient.execute(request_post);
                    }

                    if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                        error_no = -10;
                        // The non-200 body is read only for the log and is never parsed.
                        res_entity = response.getEntity();
                        String strResult = EntityUtils.toString(res_entity);// 把信息流转换为字符串
                        log += strResult + "\r\n";
                    } else {
                        // 读取服务器返回过来的json字符串数据
                        res_entity = response.getEntity();
                        String strResult = EntityUtils.toString(res_entity);// 把信息流转换为字符串
                        log += strResult + "\r\n";
                        JSONObject json = new JSONObject(strResult);//把字符串转换成json数据
                        int valueResult = json.getInt("result");
                        error_no = valueResult;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    error_no = -12;
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    error_no = -10;
                } catch (IOException e) {
                    e.printStackTrace();
                    error_no = -14;
                } catch (JSONException e) {
                    e.printStackTrace();
                    error_no = -15;
                } finally{
                    close(res_entity, request_post, response);
                }

                _ProcessResult(error_no);
                request_count--;
                // 遇到这些错误码时等待后重新登录，登录成功则重置重试次数
                if (error_no == -1113 || error_no  == -1114 || error_no  == -1116 || error_no  == -1117) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                    if (RequestLogin(this.mUserID, this.mUserPass, this.mCountry ) == 0) {
                        request_count=3;
                    }
                }
            }while (request_count==3|| (request_count>=0&& (error_no == -10 || error_no == -14||error_no == -15))
                    || (request_count >= 2 &&(error_no == -1111 ||
                    error_no == -1112 ||error_no == -1118 ||error_no == -1120 ||
                    error_no == -1122 ||error_no == -1123 ||error_no == -1124 ||
                    error_no == -1127 ||error_no == -1128 ||error_no == -1132 ||
                    error_no == -1133 ||error_no == -1141 ||error_no == -1142 ||
                    error_no == -1146)));

            log +=  "error: " + error_no + "\r\n";
            if(0 != error_no){
                ValtaBexApplication.MyLogErrRsp(log);
            }
			return error_no;
	}

    /*
            查询摄像机固件版本
            return :FirmwareVersionResult
            */
    public FirmwareVersionResult  RequestQueryCameraFirmware(String dstID)
    {
        int error_no = -1;
        int request_count = 3;
        // One result object is reused across tries. Its result is overwritten on every try, but
        // version fields set by an earlier try stay if a later try fails.
        FirmwareVersionResult stFirmwareVersionResult= new FirmwareVersionResult();
        String log = "";
            do{
                String pathValue="/camera_control/" + dstID +"/firmware_version";
                String strUrl=getUserSysUrl()+pathValue;
                log += strUrl;
                ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryCameraFirmware "+strUrl);
                HttpGet request_get = new HttpGet(strUrl);
				request_get.addHeader("Cookie","HttpOnly");
                HttpEntity res_entity = null;
                CloseableHttpResponse response = null;

                try{
					request_get.setConfig(RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000)
							.setConnectionRequestTimeout(30000).build());
					try {
						response = mHttpClient.execute(request_get);
					} catch (IOException e) {
						ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
						response = mHttpClient.execute(request_get);
					}

                    if(null == response){
                        error_no = -10;
                    } else if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                        error_no = -10;
                        res_entity = response.getEntity();
                        String strResult = EntityUtils.toString(res_entity);// 把信息流转换为字符串
                        log += strResult + "\r\n";
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryCameraFirmware JsonResult " + strResult);
                    } else {
                        // 读取服务器返回过来的json字符串数据
                        res_entity = response.getEntity();
                        String strResult = EntityUtils.toString(res_entity);// 把信息流转换为字符串
                        log += strResult + "\r\n";
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryCameraFirmware JsonResult " + strResult);
                        JSONObject json = new JSONObject(strResult);//把字符串转换成json数据
                        int valueResult = json.getInt("result");
                        error_no = valueResult;
                        // cur_ver and new_ver are required whenever the status is 200. If either
                        // is missing, getString throws and the code becomes -15 even though
                        // "result" was already read, so the request is retried.
                        String cur_ver = json.getString("cur_ver");
                        stFirmwareVersionResult.setCur_ver(cur_ver);
                        String new_ver = json.getString("new_ver");
                        stFirmwareVersionResult.setNew_ver(new_ver);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    error_no = -12;
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    error_no = -10;
                } catch (IOException e) {
                    e.printStackTrace();
                    error_no = -14;
                } catch (JSONException e) {
                    e.printStackTrace();
                    error_no = -15;
                } finally{
                    close(res_entity, request_get, response);
                }

                _ProcessResult(error_no);
                // Always holds the code of the latest try, so callers read the final code from
                // here.
                stFirmwareVersionResult.setResult(error_no);
                ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryCameraFirmware re: "+stFirmwareVersionResult.getResult());
                request_count--;
                // 遇到这些错误码时等待后重新登录，登录成功则重置重试次数
                if (error_no == -1113 || error_no  == -1114 || error_no  == -1116 || error_no  == -1117) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                    if (RequestLogin(this.mUserID, this.mUserPass, this.mCountry ) == 0) {
                        request_count=3;
                    }
                }
            }while (request_count==3|| (request_count>=0&& (error_no == -10 || error_no == -14||error_no == -15))
                    || (request_count >= 2 &&(error_no == -1111 ||
                    error_no == -1112 ||error_no == -1118 ||error_no == -1120 ||
                    error_no == -1122 ||error_no == -1123 ||error_no == -1124 ||
                    error_no == -1127 ||error_no == -1128 ||error_no == -1132 ||
                    error_no == -1133 ||error_no == -1141 ||error_no == -1142 ||
                    error_no == -1146)));

            log +=  "error: " + error_no + "\r\n";
            if(0 != error_no){
                ValtaBexApplication.MyLogErrRsp(log);
            }

            return stFirmwareVersionResult;
    }
}
