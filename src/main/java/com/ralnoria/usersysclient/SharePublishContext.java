package com.ralnoria.usersysclient;

import java.io.File;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

// what publishing a live share sends (request_live_share.do)
public class SharePublishContext {
	public String deviceID;
	public String descriptor;
	public int shareType;
	public int validateQuestionId;
	public String validateQuestionAnswer;
	public int categoryId;
	public int duration;
	public long startTime;
	public String shareTitle;
	public String permissionsDesc;
	public String timeStamp;
	public File snapShot;

	public String getDeviceID() {
		return deviceID;
	}

	public String getDescriptor() {
		return descriptor;
	}

	public int getShareType() {
		return shareType;
	}

	public int getValidateQuestionId() {
		return validateQuestionId;
	}

	// the answer as the Base64 text of its MD5, as joining a share signs it
	public String getValidateQuestionAnswer_MD() throws NoSuchAlgorithmException {
		byte[] md = MessageDigest.getInstance("MD5").digest(validateQuestionAnswer.getBytes());
		return new String(Base64.encode(md, Base64.NO_WRAP));
	}

	public int getCategoryId() {
		return categoryId;
	}

	public int getDuration() {
		return duration;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public String getPermissionsDesc() {
		return permissionsDesc;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public File getSnapShot() {
		return snapShot;
	}

	// Base64 of the HMAC-SHA1, under key, of the text fields joined in the order of the form
	public String ComputeSignature(String key) throws InvalidKeyException, NoSuchAlgorithmException {
		String data = deviceID + descriptor + shareType + categoryId + duration + startTime + shareTitle
				+ permissionsDesc + timeStamp;
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes(), "HmacSHA1"));
		return new String(Base64.encode(mac.doFinal(data.getBytes()), Base64.NO_WRAP));
	}
}
