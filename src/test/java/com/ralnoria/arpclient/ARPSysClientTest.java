package com.ralnoria.arpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;

import cloud.CloudServer;
import cloud.Replies;
import cloud.Tls;
import com.ralnoria.lockclient.MyLockClient;
import my.fun.cam.liveview_0.SystemParameterUtil;
import my.fun.cam.liveview_0.ValtaBexApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

// ARPSysClient against the cloud stand-in with TLS on 127.0.0.13:443 (the client puts https and :443
// behind the host, as the lock client does)
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ARPSysClientTest {

	/**
	 * Every endpoint sits under this prefix; reply files are named by it plus the endpoint.
	 */
	private static final String A = "/ARPForRalnoRiaUser/";
	/**
	 * Result 0 with a key and a user id. setUp serves it for every login unless a test gives the
	 * path another reply.
	 */
	private static final String LOGIN = "{'result':0,'secret_key':'k1','user_id':'u1'}";
	/**
	 * device_service_context is JSON carried as a string inside the reply. After reply() turns
	 * each ' into ", its \' become \", the escaped quotes of that inner string. Its one contact,
	 * number 138, is what the device and contact tests read back.
	 */
	private static final String DEVICES = "{'result':0,'ardevice_list':[{'company_id':7,'device_alias':'door','device_id':'d1','user_id':'u1',"
			+ "'device_service_context':'{\\'alarm_contact\\':[{\\'call_number\\':\\'138\\',\\'call_person_name\\':\\'Ann\\'}]}'}]}";
	private File data;
	private CloudServer cloud;
	private ARPSysClient client;

	@Before
	public void setUp() throws Exception {
		// Each test gets a new directory, so reply files from one test never reach the next.
		data = Files.createTempDirectory("arp").toFile();
		// Only port 443 is served, matching the https address the client builds. The certificate
		// stays trusted for this host until tearDown calls Tls.untrust.
		cloud = new CloudServer("127.0.0.13", 443, data, Tls.trusted("127.0.0.13"));
		client = new ARPSysClient("127.0.0.13", "127.0.0.13", null, null);
		// Without a suffix it answers every login request.
		reply(A + "login", LOGIN);
	}

	@After
	public void tearDown() {
		cloud.stop();
		Tls.untrust();
		// Clearing these statics keeps a lock client or SSO mode set by one test from changing how
		// the next test logs in.
		ValtaBexApplication.mArpSysClient = null;
		ValtaBexApplication.myLockClient = null;
		ValtaBexApplication.isPhoneSMSLogin = 0;
	}

	// the reply file of a path; ' stands for " in the JSON
	private void reply(String path, String body) throws Exception {
		// No reply body here can contain a real apostrophe, since every one becomes a double
		// quote.
		Replies.reply(data, path, body.replace('\'', '"'));
	}

	private String last() {
		// Throws when nothing has been recorded yet.
		return cloud.requests.get(cloud.requests.size() - 1);
	}

	// the last request has each of these parts
	private void sent(String... parts) {
		for (String p : parts) {
			// The whole request is the failure message, so a failure shows what was actually sent.
			assertTrue(last(), last().contains(p));
		}
	}

	@Test
	public void checkArpSysClientCreatesAndLogsInFromTheSettings() {
		Context ctx = RuntimeEnvironment.getApplication();
		SystemParameterUtil.setAccountServerIP(ctx, "127.0.0.13");
		SystemParameterUtil.setAccountServerIP2(ctx, "127.0.0.13");
		// CheckArpSysClient builds the static client from the account server settings, logs it in
		// and returns 0. The login body holds only user_id, a timestamp and a signature, with no
		// password field.
		assertEquals(0, ValtaBexApplication.CheckArpSysClient("u1", "pw", ctx));
		assertTrue(ValtaBexApplication.mArpSysClient.IsAuthencated());
		assertTrue(last(), last().matches("POST " + A + "login user_id=u1&timestamp=\\d+&signature=.+"));
	}

	@Test
	public void loginBySsoTicketAndTicketRefresh() throws Exception {
		// Replies go by order: the first and fourth login_sso requests succeed, and every other
		// one gets -1147.
		reply(A + "login_sso.1", LOGIN);
		reply(A + "login_sso", "{'result':-1147}");
		reply(A + "login_sso.4", LOGIN);
		assertEquals(0, client.RequestLoginSSO("T1"));
		// The first login by ticket sends only the ticket.
		assertEquals("POST " + A + "login_sso service_ticket=T1", last());
		// SSO mode: a rejected ticket with no lock client gives -99999
		ValtaBexApplication.isPhoneSMSLogin = 1;
		// This second login_sso request is rejected, and with no lock client there is no way to
		// get a new ticket.
		assertEquals(-99999, client.RequestLogin("u1", "pw"));
		// with one, a new ticket for the service is fetched and the login is made again with it
		ValtaBexApplication.myLockClient = new MyLockClient("127.0.0.13", "127.0.0.13", null, null);
		reply("LockServer/get_login_sso", "{'result':0,'service_ticket':'T2'}");
		// Recorded requests so far: 0 is login_sso with T1, 1 is the rejected one, 2 is rejected
		// again, 3 asks the lock server for an ARPForRalnoRiaUser ticket, and 4 is the fourth
		// login_sso, with T2, which succeeds.
		assertEquals(0, client.RequestLogin("u1", "pw"));
		// The new ticket is kept in ValtaBexApplication.loginSSO for this service.
		assertEquals("T2", ValtaBexApplication.loginSSO.ssoARPForRalnoRiaUser);
		assertTrue(cloud.requests.get(3).startsWith("POST /LockServer/get_login_sso user_id=u1&service=ARPForRalnoRiaUser&"));
		sent("POST " + A + "login_sso service_ticket=T2&user_id=u1&");
	}

	@Test
	public void logout() {
		client.RequestLogin("u1", "pw");
		assertEquals(0, client.RequestLogout());
		// The logout timestamp has 13 digits, the length of a current time in milliseconds, and is
		// followed by a signature.
		assertTrue(last(), last().matches("POST " + A + "logout timestamp=\\d{13}&signature=.+"));
	}

	@Test
	public void serviceProvidersAndTheirServiceInfo() throws Exception {
		reply(A + "query_service_provider", "{'result':0,'company_list':[{'company_address':'a','company_business_sphere':'s','company_email':'e',"
				+ "'company_employee_number':9,'company_establish_time':1000,'company_id':7,'company_linkman':'l','company_name':'Guard','company_phonenumber':'110'}]}");
		reply(A + "query_service_provider_service_info", "{'result':0,'com_business_ctx':{'company_id':7,'company_notice':'n'}}");
		ArrayList<company_info> companies = new ArrayList<company_info>();
		// No login is needed. The request is a GET, and the trailing space in sent() proves that
		// its query ends after country_code.
		assertEquals(0, client.QueryARPServiceProvider("c1", "p1", "cn", companies));
		sent("GET " + A + "query_service_provider?city_code=c1&province_code=p1&country_code=cn ");
		assertEquals("Guard", companies.get(0).company_name);
		ArrayList<company_business_context> ctx = new ArrayList<company_business_context>();
		// Service info for company 7 fills one company_business_context, including its notice.
		assertEquals(0, client.QueryServiceProviderServiceInfo(7, ctx));
		assertEquals("n", ctx.get(0).company_notice);
	}

	@Test
	public void applyListAndCancelServiceApplications() throws Exception {
		client.RequestLogin("u1", "pw");
		user_service_application app = new user_service_application();
		app.company_id = 7;
		app.service_id = "s1";
		app.user_name = "Ann";
		// The form starts with a timestamp; service_type, never set on app, goes out as 0.
		assertEquals(0, client.RequestApplyService(app));
		sent(A + "service_application timestamp=", "&company_id=7&service_id=s1&service_type=0&user_name=Ann&");
		reply(A + "get_application_records", "{'result':0,'app_record_list':[{'application_id':12,'application_time':5000,'backup':null,'company_id':7,"
				+ "'service_id':'s1','service_type':1,'status_code':2,'company':{'company_name':'Guard'}}]}");
		ArrayList<user_service_application> apps = new ArrayList<user_service_application>();
		assertEquals(0, client.QueryUserServiceApplicationRecords(7, apps));
		sent("GET " + A + "get_application_records?company_id=7 ");
		// The company name comes from the record's nested company object and lands on the
		// application entry itself.
		assertEquals("12 Guard", apps.get(0).application_id + " " + apps.get(0).company_name);
		// The application is cancelled by its id, passed as text.
		assertEquals(0, client.RequestCancelUserServiceApplication("12"));
		sent(A + "cancel_user_service_application timestamp=", "&app_id=12&");
	}

	@Test
	public void readAndUpdateTheUserServiceContext() throws Exception {
		client.RequestLogin("u1", "pw");
		reply(A + "get_user_service_context", "{'result':0,'user_service_context':[{'address':'Main St','company_id':7,'expiration_date':9000,'service_id':'s1',"
				+ "'service_limit':'1y','service_status':1,'user_id':'u1','user_name':'Ann','user_phonenumber':'139','city':'X',"
				+ "'service_company':{'company_id':7,'company_name':'Guard','company_phonenumber':'110'}}]}");
		ArrayList<user_info_extra> ctx = new ArrayList<user_info_extra>();
		assertEquals(0, client.QueryUserContext(null, ctx));
		user_info_extra ui = ctx.get(0);
		// The reply has no pincode, which reads back as an empty string, hence the two spaces.
		assertEquals("7  Guard", ui.getCompany_id() + " " + ui.getPincode() + " " + ui.service_company.company_name);
		ui.setPincode("1234");
		assertEquals(0, client.RequestUpdateUserServiceContext(ui));
		// Form values are URL-encoded, so "Main St" is sent as Main+St; the pincode set above is
		// included.
		sent(A + "update_user_service_context timestamp=", "&company_id=7&address=Main+St&city=X&", "&pincode=1234&");
	}

	@Test
	public void addDeleteListAndCheckServiceDevices() throws Exception {
		client.RequestLogin("u1", "pw");
		ARDeviceInfo di = new ARDeviceInfo();
		di.setCompany_id(7);
		di.setDevice_id("d1");
		di.setDevice_alias("door");
		assertEquals(0, client.RequestAddServiceDevice(di));
		// The alias is sent as device_name.
		sent(A + "add_service_device timestamp=", "&device_id=d1&device_name=door&company_id=7&");
		assertEquals(0, client.RequestDeleteServiceDevice(7, "d1"));
		sent(A + "del_service_device timestamp=", "&device_id=d1&company_id=7&");
		reply(A + "get_service_device", DEVICES);
		ArrayList<ARDeviceInfo> list = new ArrayList<ARDeviceInfo>();
		assertEquals(0, client.RequestQueryServiceDevice(null, list, "d1"));
		sent("GET " + A + "get_service_device?device_id=d1 ");
		// contact1 and contactName1 come from the first alarm_contact inside the string-valued
		// device_service_context.
		assertEquals("door 138 Ann", list.get(0).getDevice_alias() + " " + list.get(0).contact1 + " " + list.get(0).contactName1);
		reply(A + "check_device_on_service", "{'result':-1201}");
		// A non-zero result from the server is returned unchanged.
		assertEquals(-1201, client.RequestCheckDeviceOnService("d1"));
		sent("GET " + A + "check_device_on_service?device_id=d1 ");
	}

	@Test
	public void setAndGetDeviceAlarmContacts() throws Exception {
		client.RequestLogin("u1", "pw");
		assertEquals(0, client.RequestSetDeviceContact("d1", "138", 7));
		sent(A + "req_set_dev_contact timestamp=", "&device_id=d1&contact=138&company_id=7&");
		reply(A + "get_service_device", DEVICES);
		ArrayList<String> contacts = new ArrayList<String>();
		assertEquals(0, client.RequestGetDeviceContact("d1", contacts));
		// RequestGetDeviceContact reads the same get_service_device reply and keeps only the call
		// numbers.
		assertEquals("[138]", contacts.toString());
	}

	@Test
	public void addDeleteAndListDeviceVideoAuthorizations() throws Exception {
		client.RequestLogin("u1", "pw");
		assertEquals(0, client.RequestAddDeviceAuthorization(7, "d1", "video", "e1"));
		sent(A + "add_authorization_to_device timestamp=", "&device_id=d1&company_id=7&func=video&event=e1&");
		assertEquals(0, client.RequestDeleteDeviceAuthorization(7, "d1", "video", "e1"));
		sent(A + "del_authorization_to_device timestamp=", "&device_id=d1&company_id=7&func=video&event=e1&");
		reply(A + "query_device_video_authorization", "{'result':0,'user_device_authorization':[{'company_id':7,'company_name':'Guard',"
				+ "'device_id':'d1','event_id':'e1','share_constraint':'all'}]}");
		ArrayList<user_device_authorization> auths = new ArrayList<user_device_authorization>();
		assertEquals(0, client.QueryDeviceAuthorization("d1", 7, auths));
		// The query lists device_id before company_id.
		sent("GET " + A + "query_device_video_authorization?device_id=d1&company_id=7 ");
		assertEquals("e1", auths.get(0).event_id);
	}

	@Test
	public void alarmTasksDetailAndFalseAlarm() throws Exception {
		client.RequestLogin("u1", "pw");
		String tasks = "{'result':0,'alarm_task_list_simple':[{'task_id':3,'task_status':1,'task_time':2000,'device_id':'d1','module_id':5,'user_cancel_flag':1}]}";
		reply(A + "query_device_alarm_task", tasks);
		// One reply body serves both task endpoints.
		reply(A + "get_alarm_detail", tasks);
		ArrayList<device_alarm_task> list = new ArrayList<device_alarm_task>();
		assertEquals(0, client.QueryDeviceAlarmTask("d1", new Date(1000000), new Date(2000000), list));
		// Dates are sent in seconds: new Date(1000000) is 1,000,000 ms, sent as
		// task_time_from=1000.
		sent("GET " + A + "query_device_alarm_task?task_time_from=1000&task_time_to=2000&device_id=d1 ");
		assertEquals(5, list.get(0).module_id);
		list.clear();
		assertEquals(0, client.QueryDeviceAlarmTask2("d1", 5L, 1, new Date(3000000), list));
		// The detail query adds the logged-in user id u1 and the channel; the alarm time of
		// 3,000,000 ms goes out as 3000.
		sent("GET " + A + "get_alarm_detail?user_id=u1&device_id=d1&module_id=5&channel_id=1&alarm_time=3000 ");
		assertEquals(1, list.get(0).user_cancel_flag);
		assertEquals(0, client.RequestNotifyCancelAlarm("d1", 5L, 1, new Date(3000000), "sess"));
		// The last argument is sent as password.
		sent(A + "notify_alarm_wrong timestamp=", "&device_id=d1&module_id=5&channel_id=1&alarm_time=3000&password=sess&");
	}

	@Test
	public void downloadAlarmRecordingByTheOldAndTheNewRoute() throws Exception {
		client.RequestLogin("u1", "pw");
		File out = new File(data, "rec.out");
		reply(A + "download_user_device_record", "REC1");
		assertEquals(0, client.RequestDownloadAlarmFile("d1", 5L, new Date(3000000), "video", out.getPath()));
		// The old route puts every value in the query string and writes the response body to the
		// given path.
		sent(A + "download_user_device_record?alarm_time=3000&device_id=d1&module_id=5&rec_type=video&timestamp=");
		assertEquals("REC1", new String(Files.readAllBytes(out.toPath())));
		// a 200 whose X-LC-RESULT is not 0 writes nothing and gives that code
		reply(A + "download_user_device_record.headers", "X-LC-RESULT: -1040");
		reply(A + "download_user_device_record", "REC2");
		assertEquals(-1040, client.RequestDownloadAlarmFile("d1", 5L, new Date(3000000), "video", out.getPath()));
		// The file still holds REC1, so the rejected download left it unwritten.
		assertEquals("REC1", new String(Files.readAllBytes(out.toPath())));
		// new route: ask for the address, then fetch it
		reply(A + "req_download_user_device_record", "{'result':0,'download_url':'https://127.0.0.13/files/rec.jpg'}");
		reply("files/rec.jpg", "JPG1");
		assertEquals(0, client.RequestDownloadAlarmFileNew("d1", 5L, new Date(3000000), "picture", out.getPath()));
		// Requests so far: 0 is the login, 1 and 2 are the two old-route downloads, 3 is this
		// address request, and 4 is the file fetch.
		assertTrue(cloud.requests.get(3).contains(A + "req_download_user_device_record?alarm_time=3000&device_id=d1&module_id=5&rec_type=picture&"));
		// The returned https address points at the same server, so the file comes from the reply
		// written for "files/rec.jpg".
		sent("GET /files/rec.jpg ");
		assertEquals("JPG1", new String(Files.readAllBytes(out.toPath())));
	}

	@Test
	public void errorCodesAndBackupAddress() throws Exception {
		// non-200: -10 after one retry
		reply(A + "login.status", "500");
		// The ".status" file makes every login answer with HTTP 500; two recorded requests mean
		// one retry.
		assertEquals(-10, client.RequestLogin("u1", "pw"));
		assertEquals(2, cloud.requests.size());
		// a reply that is not JSON: -15, no retry
		reply(A + "check_device_on_service", "<html>");
		// No retry here: the count rises by only one.
		assertEquals(-15, client.RequestCheckDeviceOnService("d1"));
		assertEquals(3, cloud.requests.size());
		// nothing answers on the first address: -14 switches to the backup one, where the retry succeeds
		ARPSysClient two = new ARPSysClient("127.0.0.113", "127.0.0.13", null, null);
		reply(A + "check_device_on_service", "{'result':0}");
		assertEquals(0, two.RequestCheckDeviceOnService("d1"));
		// After the switch, the client's base address is the backup host with https, port 443, and
		// the prefix without its trailing slash.
		assertEquals("https://127.0.0.13:443/ARPForRalnoRiaUser", two.getUserSysUrl());
		// Only the successful retry reached the server, adding one request.
		assertEquals(4, cloud.requests.size());
	}
}
