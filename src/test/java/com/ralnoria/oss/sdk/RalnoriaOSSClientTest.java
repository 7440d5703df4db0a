package com.ralnoria.oss.sdk;

import static cloud.Requests.hmac;
import cloud.CloudServer;
import cloud.Replies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.json.JSONException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RalnoriaOSSClientTest {

	private static final String API = "http://127.0.0.12:8080/oss";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private CloudServer cloud;
	private RalnoriaOSSClient oss;
	/**
	 * The listing calls all get this same ResultPage instance.
	 */
	private ResultPage page = new ResultPage();

	@Before
	public void start() throws Exception {
		cloud = new CloudServer("127.0.0.12", 8080, tmp.getRoot());
		oss = new RalnoriaOSSClient(API, 0);
	}

	@After
	public void stop() {
		cloud.stop();
	}

	private void reply(String path, String body) throws Exception {
		Replies.reply(tmp.getRoot(), path, body);
	}

	/**
	 * Returns the request logged most recently, which the checks match against prefixes, suffixes
	 * or substrings.
	 */
	private String last() {
		return cloud.requests.get(cloud.requests.size() - 1);
	}

	@Test
	public void accessTokens() throws Exception {
		String tokens = "{\"result\":0,\"access_token\":\"at\",\"refresh_token\":\"rt\",\"expire_in\":3600}";
		reply("oss/oss_get_token", tokens);
		TokenResult got = oss.GetAccessToken("s1", "key", "c9", 7);
		assertEquals("at", got.access_token);
		assertEquals(3600, got.expire_in);
		// The signature is keyed by the app key and covers app id, the number 7, the client id and
		// the literal AuthCode in that order, so "s1" + "7" + "c9" + "AuthCode". It appears
		// URL-encoded in the logged request.
		assertTrue(last().contains("signature=" + java.net.URLEncoder.encode(hmac("s17c9AuthCode", "key"), "UTF-8")));
		// The answer is the same except for the access token, so getting at2 proves that the
		// refresh endpoint's answer was parsed.
		reply("oss/oss_refresh_token", tokens.replace("\"at\"", "\"at2\""));
		assertEquals("at2", oss.RefreshAccessToken("s1", "key", "rt", 7).access_token);
		reply("oss/oss_cancel_ak", "{\"result\":-5}");
		// The server's -5 is returned as the call's result.
		assertEquals(-5, oss.CancelOneAccessToken("at2", "rt", 7));
	}

	// the id listing reads object_list as an array, as the path listing does
	@Test
	public void metadataListingAndDirectory() throws Exception {
		reply("oss/oss_get_object_info", "{\"result\":0,\"object_info\":{\"object_id\":5,\"name\":\"a.mp4\"}}");
		assertEquals("a.mp4", oss.GetObjectMeta("/v/a.mp4", "at").object_info.getString("name"));
		// A lookup by numeric id reads the same kind of answer as a lookup by path.
		assertEquals("a.mp4", oss.GetObjectMeta(5L, "at").object_info.getString("name"));
		reply("oss/oss_list_object", "{\"result\":0,\"object_list\":[{\"object_id\":5},{\"object_id\":6}]}");
		assertEquals(2, oss.ListDirectoryObject("/v", "at", page).object_list.length());
		assertEquals(2, oss.ListDirectoryObject(4L, "at", page).object_list.length());
		// A listing by id sends the id as object_id.
		assertTrue(last().contains("object_id=4"));
		assertEquals(0, oss.MakeDirectory("/v/new", "at"));
		// The request is a POST.
		assertTrue(last().startsWith("POST /oss/oss_make_directory "));
	}

	@Test
	public void uploadAndFetchFileData() throws Exception {
		reply("oss/oss_upload_object", "{\"result\":0,\"access_callback\":\"cb\",\"access_service_url\":\"http://127.0.0.12:8080/bucket/a.mp4\"}");
		UploadResult slot = oss.UploadObject("/v/a.mp4", null, 4, "at");
		File file = tmp.newFile("a.mp4");
		Files.write(file.toPath(), "data".getBytes("UTF-8"));
		// The upload answer supplies the URL and the callback, and the file's four bytes go out as
		// the PUT body.
		assertEquals(0, oss.PutFileToOSS("/v/a.mp4", "at", slot.access_service_url, slot.access_callback, null, file));
		assertEquals("PUT /bucket/a.mp4 data", last());
		reply("files/a.mp4", "video");
		File local = new File(tmp.getRoot(), "copy.mp4");
		// The file is served byte for byte and written to the given local path.
		assertEquals(0, oss.GetFileData("http://127.0.0.12:8080/files/a.mp4", local.getPath()));
		assertEquals("video", new String(Files.readAllBytes(local.toPath()), "UTF-8"));
	}

	@Test
	public void downloadAndDelete() throws Exception {
		reply("oss/oss_download_object", "{\"result\":0,\"access_service_url\":\"http://127.0.0.12:8080/bucket/a.mp4\"}");
		assertEquals("http://127.0.0.12:8080/bucket/a.mp4", oss.DownloadObject("/v/a.mp4", "at").url);
		assertEquals(0, oss.DownloadObject(5L, "at").result);
		assertEquals(0, oss.DeleteObject("/v/a.mp4", "at"));
		assertEquals(0, oss.DeleteObject(5L, "at"));
		// A delete by id sends the id as object_id.
		assertTrue(last().contains("object_id=5"));
	}

	@Test
	public void authorizationsAndRecords() throws Exception {
		reply("oss/oss_list_auth", "{\"result\":0,\"authorization_list\":[{\"app_id\":7}]}");
		assertEquals(1, oss.QueryUserAuthorizationList("u1", 7, "s1", "key", page).authorization_list.length());
		reply("oss/oss_list_auth_record", "{\"result\":0,\"authorization_record_list\":[{},{}]}");
		assertEquals(2, oss.QueryUserAuthorizationRecordList("u1", 7, "s1", "key", null, new java.util.Date(5000), page)
				.authorization_record_list.length());
		// The end date is sent in seconds, so new Date(5000) goes out as to=5 at the end of the
		// query.
		assertTrue(last().endsWith("&to=5"));
	}

	// non-2xx gives -10 (-11 for the upload, -12 for the file fetch); bad JSON and I/O are thrown
	@Test
	public void errorCodes() throws Exception {
		reply("oss/oss_make_directory.status", "500");
		assertEquals(-10, oss.MakeDirectory("/v", "at"));
		reply("bucket/b.mp4.status", "403");
		// A 403 on the bucket URL makes the PUT return -11.
		assertEquals(-11, oss.PutFileToOSS("/v/b.mp4", "at", "http://127.0.0.12:8080/bucket/b.mp4", "cb", null, tmp.newFile()));
		// The same status file also answers the GET of that URL, which returns -12.
		assertEquals(-12, oss.GetFileData("http://127.0.0.12:8080/bucket/b.mp4", new File(tmp.getRoot(), "b").getPath()));
		reply("oss/oss_get_object_info", "not json");
		try {
			oss.GetObjectMeta("/v/a.mp4", "at");
			// Reached only if no JSONException was thrown.
			fail();
		} catch (JSONException e) {
		}
		try {
			new RalnoriaOSSClient("http://127.0.0.112:8080/oss", 0).MakeDirectory("/v", "at");
			fail();
		} catch (IOException e) {
		}
	}
}
