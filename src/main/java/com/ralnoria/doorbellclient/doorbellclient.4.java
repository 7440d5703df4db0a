package com.ralnoria.doorbellclient;
import android.util.Base64;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import my.fun.cam.liveview_0.MyHttpClient;
import my.fun.cam.liveview_0.ValtaBexApplication;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the doorbell server's login, terminal-bind and push-token calls. isLogined and
 * isBinded are set to 1 on success and are never reset in this class.
 */
public class doorbellclient {
	private HttpRequestBase mCurrentRequest;
	private MyHttpClient mHttpClient;
	int  isLogined = 0;
	int  isBinded = 0;

	//绑定使用的接口
	public int RequestUpdateThirdPass(String id, String user_id, String password, String token) {
		// An empty token returns 0 before any request is made, so login and bind are skipped as
		// well.
		if (token.length() == 0) {
			ValtaBexApplication.MyLog("myu", "mlog", "RequestUpdateThirdPass skip empty token");
			return 0;
		}

		int err = 0;
		int count =3;
		final String Tag = "mlog";
		HttpPost httpPost;
		List<BasicNameValuePair> params;
		UrlEncodedFormEntity reqEntity;
		String urlstring;
		String JsonResult;
		String RetryLog= "";
		
		do {
			// With SMS login, the SSO call replaces the password-signed login. Its result code
			// decides whether the bind step runs.
			if(1== ValtaBexApplication.isPhoneSMSLogin){
				err = RequestLoginSSO(user_id, ValtaBexApplication.loginSSO.ssoVisualDoorBell);
			}else{

				urlstring = getSysUrl() + "/login";
				ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass login urlstring " + urlstring);
				
				httpPost = new HttpPost(urlstring);
				httpPost.addHeader("Cookie", "HttpOnly");
	
				params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("user_id", user_id));
				params.add(new BasicNameValuePair("app_id", "10000"));
	
				// The timestamp is in seconds. The signed message is user_id, then app id "10000",
				// then the timestamp; for example "u1" and "123" give "u110000123".
				final String timestamp = String.valueOf(new Date().getTime() / 1000);
				final String msg = user_id + "10000" + timestamp;
	
				RetryLog += urlstring;
				params.add(new BasicNameValuePair("timestamp", timestamp));
				ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass login msg " + msg);
				
				String key = null;
	
				try {
					key = this.compute_pass_secret(password);
				} catch (final NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				} catch (final UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
	
				ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass login x key.length " + key.length());
	
				byte[] rawHmac = null;
				try {
					rawHmac = hash_hmac("HmacSHA1", msg, key);
				} catch (final Exception e) {
				}
	
				// NO_WRAP keeps the Base64 signature free of line breaks inside the form value.
				final String sign = new String(Base64.encode(rawHmac, Base64.NO_WRAP));
				params.add(new BasicNameValuePair("signature", sign));
	
				ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass login sig " + sign);
	
				reqEntity = null;
				
				try {
					reqEntity = new UrlEncodedFormEntity(params, "UTF-8");
	
					// RetryLog collects every URL, query and response body across all passes. It
					// is only written out when the final result is nonzero.
					RetryLog += "?" + EntityUtils.toString(reqEntity) + "\r\n";
					ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass login entity " + EntityUtils.toString(reqEntity));
	
					httpPost.setEntity(reqEntity);
					// 设置超时
					final HttpParams httpParameters = new BasicHttpParams();
					// 设置连接超时30秒
					HttpConnectionParams.setConnectionTimeout(httpParameters, 1000 * 30);
					// 设置响应超时，完成传输的时间
					HttpConnectionParams.setSoTimeout(httpParameters, 1000 * 30);
					// 以上设置设置超时30秒
	
					httpPost.setParams(httpParameters);
					
					// Keeps a reference to the request now in flight; it is overwritten by each
					// later request.
					mCurrentRequest = httpPost;
	
					HttpResponse response;
					try {
						// An IOException gets one immediate resend. If the resend also fails, the
						// outer catch maps it to -14, or to -10 for ClientProtocolException.
						response = mHttpClient.MyExecute(httpPost);
					} catch (final IOException e) {
						ValtaBexApplication.MyLog("e", "myu", "retry Request");
						response = mHttpClient.MyExecute(httpPost);
					}
					// 判断是否请求是否异常
					if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
						err = -10;
						
						JsonResult = EntityUtils.toString(response.getEntity());
	
						RetryLog += JsonResult + "\r\n";
						ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass login JsonResult " + JsonResult);
	
					} 
					else {
						JsonResult = EntityUtils.toString(response.getEntity());
						RetryLog += JsonResult + "\r\n";
						ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass login JsonResult " + JsonResult);
	
						try {
							final JSONObject jsonObject = new JSONObject(JsonResult);
							// The server's "result" field becomes the error code. A missing field
							// or malformed JSON gives -15, which is also retried.
							err = jsonObject.getInt("result");
						} 
						catch (JSONException e) {
							e.printStackTrace();
							err = -15;
						}
					}
					
					
				} catch (final UnsupportedEncodingException e1) {
					e1.printStackTrace();
					err = -12;
				} catch (final ClientProtocolException e1) {
					e1.printStackTrace();
					err = -10;
				} catch (final IOException e1) {
					e1.printStackTrace();
					err = -14;
				}
			}

			// Bind only runs after a login result of 0.
			if (0 == err) {
				isLogined = 1;

				urlstring = getSysUrl() + "/bind_terminal";
				ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass bind_terminal urlstring " + urlstring);
				
				httpPost = new HttpPost(urlstring);
				httpPost.addHeader("Cookie", "HttpOnly");

				params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("dev_key", id));
				params.add(new BasicNameValuePair("os_type", "android"));
				params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime() / 1000)));
				
				// The bind message is user_id + "10000" + dev_key + "android" + seconds; for
				// example "u1", "d7" and 123 give "u110000d7android123".
				final String msg = user_id + "10000" + id + "android" + String.valueOf(new Date().getTime() / 1000);
				RetryLog += urlstring;
	
				String key = null;
				try {
					key = this.compute_pass_secret(password);
				} catch (final NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				} catch (final UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass bind_terminal key.length " + key.length());
				
				// With SMS login, the session key plus a trailing newline replaces the
				// password-derived key as the HMAC key.
				if(1== ValtaBexApplication.isPhoneSMSLogin){
					key = ValtaBexApplication.lc_sess_key_login_auto+"\n";
					ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass bind_terminal key.length " + key.length());
				}
				
				byte[] rawHmac = null;
				try {
					rawHmac = hash_hmac("HmacSHA1", msg, key);
				} catch (final Exception e) {
				}
				final String sign = new String(Base64.encode(rawHmac, Base64.NO_WRAP));
				
				params.add(new BasicNameValuePair("signature", sign));
	
				ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass bind_terminal sig " + sign);
	
				reqEntity = null;
	
				try {
					reqEntity = new UrlEncodedFormEntity(params, "UTF-8");
	
					RetryLog += "?" + EntityUtils.toString(reqEntity) + "\r\n";
					ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass bind_terminal entity " + EntityUtils.toString(reqEntity));
	
					httpPost.setEntity(reqEntity);
					final HttpParams httpParameters = new BasicHttpParams();
					// 设置连接超时30秒
					HttpConnectionParams.setConnectionTimeout(httpParameters, 1000 * 30);
					// 设置响应超时，完成传输的时间
					HttpConnectionParams.setSoTimeout(httpParameters, 1000 * 30);
					// 以上设置设置超时30秒
	
					httpPost.setParams(httpParameters);
	
					mCurrentRequest = httpPost;
	
					HttpResponse response;
					try {
						response = mHttpClient.MyExecute(httpPost);
					} catch (final IOException e) {
						ValtaBexApplication.MyLog("e", "myu", "retry Request");
						response = mHttpClient.MyExecute(httpPost);
					}
					// 判断是否请求是否异常
					if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
						err = -10;
						
						JsonResult = EntityUtils.toString(response.getEntity());
	
						RetryLog += JsonResult + "\r\n";
						ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass bind_terminal JsonResult " + JsonResult);
	
					} 
					else {
						JsonResult = EntityUtils.toString(response.getEntity());
						RetryLog += JsonResult + "\r\n";
						ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass bind_terminal JsonResult " + JsonResult);
						
						try {
							final JSONObject jsonObject = new JSONObject(JsonResult);
							err = jsonObject.getInt("result");
							if(0 == err)
							 isBinded = 1;
						} 
						catch (JSONException e) {
							e.printStackTrace();
							err = -15;
						}
					}
					
					
				} catch (final UnsupportedEncodingException e1) {
					e1.printStackTrace();
					err = -12;
				} catch (final ClientProtocolException e1) {
					e1.printStackTrace();
					err = -10;
				} catch (final IOException e1) {
					e1.printStackTrace();
					err = -14;
				}

				// The push token is only sent when huawaiPush is 1, the token is not "XXXXXX" and
				// the bind returned 0. This call's result replaces the bind result in err.
				if (ValtaBexApplication.huawaiPush == 1) {
					if (!token.equals("XXXXXX")) {
						if (err == 0) {
							urlstring = getSysUrl() + "/update_third_part_push.do";
							
							RetryLog += urlstring;
							ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass urlstring " + urlstring);
							
							httpPost = new HttpPost(urlstring);
							httpPost.addHeader("Cookie", "HttpOnly");

							// Clearing the list drops the bind fields (dev_key, os_type) before
							// the push fields are added.
							params.clear();
							params.add(new BasicNameValuePair("user_id", user_id));
							params.add(new BasicNameValuePair("app_id", "10000"));
							params.add(new BasicNameValuePair("sp_name", "huawei"));
							params.add(new BasicNameValuePair("token", token));
							params.add(new BasicNameValuePair("terminal_key", id));
							params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime() / 1000)));

							// The signed order (user_id, "huawei", "10000", token, id, seconds)
							// differs from the order the form fields are added in.
							final String msgtoken = user_id + "huawei" + "10000" +  token + id + String.valueOf(new Date().getTime() / 1000);

							key = null;
							try {
								key = this.compute_pass_secret(password);
							} catch (final NoSuchAlgorithmException e1) {
								e1.printStackTrace();
							} catch (final UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
							
							ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass key.length " + key.length());
							
							if(1== ValtaBexApplication.isPhoneSMSLogin){
								key = ValtaBexApplication.lc_sess_key_login_auto + "\n";
								ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass key.length " + key.length());
							}

							rawHmac = null;
							try {
								rawHmac = hash_hmac("HmacSHA1", msgtoken, key);
							} catch (final Exception e) {
							}
							
							final String signtoken = new String(Base64.encode(rawHmac, Base64.NO_WRAP));
							params.add(new BasicNameValuePair("signature", signtoken));

							ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass user_id " + user_id);
							ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass token " + token);

							try {
								reqEntity = new UrlEncodedFormEntity(params, "UTF-8");
	
								RetryLog += "?" + EntityUtils.toString(reqEntity) + "\r\n";
								ValtaBexApplication.MyLog(Tag, "myu", 
										"RequestUpdateThirdPass entity " + EntityUtils.toString(reqEntity));

								httpPost.setEntity(reqEntity);

								// 设置超时
								HttpParams httpParameters1 = new BasicHttpParams();
								// 设置连接超时30秒
								HttpConnectionParams.setConnectionTimeout(httpParameters1, 1000 * 30);
								// 设置响应超时，完成传输的时间
								HttpConnectionParams.setSoTimeout(httpParameters1, 1000 * 30);
								// 以上设置设置超时30秒

								httpPost.setParams(httpParameters1);

								mCurrentRequest = httpPost;

								HttpResponse tokenResponse;
								try {
									tokenResponse = mHttpClient.MyExecute(httpPost);
								} catch (final IOException e1) {
									ValtaBexApplication.MyLog("e", "myu", "retry Request");
									tokenResponse = mHttpClient.MyExecute(httpPost);
								}
								// 判断是否请求是否异常
								if (HttpStatus.SC_OK != tokenResponse.getStatusLine().getStatusCode()) {
									err = -10;
									
									JsonResult = EntityUtils.toString(tokenResponse.getEntity());
									
									RetryLog += JsonResult + "\r\n";
									ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass JsonResult " + JsonResult);
					                
								} 
								else {
									JsonResult = EntityUtils.toString(tokenResponse.getEntity());
									
									RetryLog += JsonResult + "\r\n";
									ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass JsonResult " + JsonResult);

									try {
										final JSONObject jsonObject = new JSONObject(JsonResult);
										err = jsonObject.getInt("result");
									} 
									catch (JSONException e) {
										e.printStackTrace();
										err = -15;
									}
									
								}

							} catch (final UnsupportedEncodingException e1) {
								e1.printStackTrace();
								err = -12;
							} catch (final ClientProtocolException e1) {
								e1.printStackTrace();
								err = -10;
							} catch (final IOException e1) {
								e1.printStackTrace();
								err = -14;
							}
						}
					} 
				}			
			}

			ValtaBexApplication.MyLog(Tag, "myu", "RequestUpdateThirdPass re " + err);
			
			// Called on each pass's result, including passes that will be retried.
			_ProcessResult(err);

			// count starts at 3 and drops before the test. Codes -10/-14/-15 repeat while count >=
			// 0, giving up to 4 passes (count 2, 1, 0, -1). The listed -1xx codes repeat only
			// while count >= 2, giving 2 passes.
			count --;
		}while((count==3)||((count >=0)&&((err==-10)||(err==-14)||(err==-15)))
			||((count >=2)&&((err==-102)||(err==-105)||(err==-106)||(err==-107)||(err==-116)||(err==-118)
				||(err==-121)||(err==-123)||(err==-124)||(err==-125)||(err==-128)||(err==-130)||(err==-131)||(err==-132)||(err==-137))));


		// These codes are folded into 0 after retries end, so they are returned as success and
		// skip the error log.
		if ((err==-141)||(err==142)) {
			err = 0;
		}

		RetryLog += "error: "+err +"\r\n";
		if (0 != err) {
			ValtaBexApplication.MyLogErrRsp(RetryLog);
		}

		return err;
	}

	/**
	 * Releases the connection, then closes the entity stream, then the response. Each step is
	 * null-checked, and the IOExceptions from the entity and response closes are caught so the
	 * later steps still run. It takes ch.boye types, not the org.apache types used above.
	 */
	private void close(HttpEntity entity,ch.boye.httpclientandroidlib.client.methods.HttpRequestBase request, CloseableHttpResponse response){
		if(null != request){
			request.releaseConnection();
		}
		if(null != entity){
			try {
				entity.getContent().close();
			} 
			catch (IllegalStateException e) {
				e.printStackTrace();
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(null != response){
			try {
				response.close();
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
