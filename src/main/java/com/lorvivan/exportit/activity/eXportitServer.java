package com.lorvivan.exportit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lorvivan.exportit.R;
import com.lorvivan.exportit.mediaserver.HttpServer;
import com.lorvivan.exportit.mediaserver.MediaServer;

import java.util.ArrayList;

/**
 * Server start: publishes the shared handles in ServiceParams, loads the stored settings, starts
 * the HTTP server, the media server and the media scan (DataCollection) and shows the server's
 * state. The settings dialogs, the scan and the URL update (DataUpdate) report to its messenger.
 */
public class eXportitServer extends Activity {

	private static final String LOGTAG = "eXport-it Server";

	private TextView nameText;
	private TextView addressText;
	private TextView portsText;
	private TextView mediaServerText;
	private TextView mediaText;
	/** Counts reported by the scan: videos, audios, images, books, subtitles, total. */
	private final int[] mediaCounts = new int[6];
	private HttpServer httpServer;

	/** Receives the reports of the settings dialogs (9500-9510), the media server's status (9722),
	 * DataCollection and DataUpdate. */
	public final Messenger serverMessenger = new Messenger(new incomingHandler());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server);
		nameText = (TextView) findViewById(R.id.serverName);
		addressText = (TextView) findViewById(R.id.serverAddress);
		portsText = (TextView) findViewById(R.id.serverPorts);
		mediaServerText = (TextView) findViewById(R.id.mediaServerStatus);
		mediaText = (TextView) findViewById(R.id.mediaCounts);

		ServiceParams.setContext(getApplicationContext());
		ServiceParams.setActivity(this);
		ServiceParams.setWServerMessenger(serverMessenger);
		loadSettings(getApplicationContext());
		showState();
		startServers();
		findViewById(R.id.configButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Configure(eXportitServer.this, getString(R.string.config_title), "", "", getIntent()).show();
			}
		});
		findViewById(R.id.languageButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AddLanguage(eXportitServer.this).show();
			}
		});
		findViewById(R.id.sharingButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new ConfigPage2(eXportitServer.this).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		stopServers();
		super.onDestroy();
	}

	/** Starts the HTTP server, the media server and the media scan with the current settings. */
	private void startServers() {
		try {
			httpServer = new HttpServer(ServiceParams.getPortNb(), ServiceParams.getIPv6());
			MediaServer.setHttpServer(httpServer);
		} catch (Exception e) {
			Log.v(LOGTAG, "HTTP server not started: " + e);
		}
		startService(new Intent(this, AndroidUpnpServiceImpl.class));
		ServiceParams.setDataCollectionRunning(true);
		startService(new Intent(this, DataCollection.class).putExtra("MESSENGER", serverMessenger));
	}

	private void stopServers() {
		try {
			if (httpServer != null) httpServer.stop();
		} catch (Exception e) {
			Log.v(LOGTAG, "HTTP server stop: " + e);
		}
		stopService(new Intent(this, AndroidUpnpServiceImpl.class));
	}

	/** Opens the database for ServiceParams and loads the stored settings into it; both starts call it. */
	static void loadSettings(Context context) {
		exportitDB dbHelper = new exportitDB(context);
		ServiceParams.setDbHelper(dbHelper);
		ServiceParams.setDbW(dbHelper.getWritableDatabase());
		loadParms(ServiceParams.getDbW());
		loadSiteCertificates(ServiceParams.getDbW());
		loadUsers(ServiceParams.getDbW());
	}

	/**
	 * Copies the rows of table parms into ServiceParams. Numbers are stored as decimal text and
	 * flags as "1"/"0"; a value that does not parse leaves its default.
	 */
	private static void loadParms(SQLiteDatabase db) {
		Cursor c = db.rawQuery("SELECT parmName, parmValue FROM parms", null);
		try {
			while (c.moveToNext()) {
				String value = c.getString(1);
				if (value == null) continue;
				try {
					switch (c.getString(0)) {
						case "servername": ServiceParams.setServerName(value); break;
						case "lang": ServiceParams.setLanguage(value); break;
						case "maxLine": ServiceParams.setMaxLineNb(Integer.parseInt(value)); break;
						case "textSize": ServiceParams.setTextSize(Integer.parseInt(value)); break;
						case "port": ServiceParams.setPortNb(Integer.parseInt(value)); break;
						case "MediaServerport": ServiceParams.setMediaServerPort(Integer.parseInt(value)); break;
						case "external_port": ServiceParams.setExternal_Port(Integer.parseInt(value)); break;
						case "HttpsPort": ServiceParams.setHttpsPort(Integer.parseInt(value)); break;
						case "TcpBufferSizeKb": ServiceParams.setTcpBufferSizeKb(Integer.parseInt(value)); break;
						case "BufferNb": ServiceParams.setBufferNb(Integer.parseInt(value)); break;
						case "ImageDisplayDelay": ServiceParams.setImageDisplayDelay(Integer.parseInt(value)); break;
						case "maxResults": ServiceParams.setMaxResults(Integer.parseInt(value)); break;
						case "HomePage": ServiceParams.setHomePage(value); break;
						case "CSSprofile": ServiceParams.setCssProfile(value); break;
						case "Group1": ServiceParams.setGroupName1(value); break;
						case "Group2": ServiceParams.setGroupName2(value); break;
						case "Group3": ServiceParams.setGroupName3(value); break;
						case "Group4": ServiceParams.setGroupName4(value); break;
						case "G1Selected": ServiceParams.setG1Selected(Integer.parseInt(value) > 0); break;
						case "G2Selected": ServiceParams.setG2Selected(Integer.parseInt(value) > 0); break;
						case "G3Selected": ServiceParams.setG3Selected(Integer.parseInt(value) > 0); break;
						case "G4Selected": ServiceParams.setG4Selected(Integer.parseInt(value) > 0); break;
						case "DefaultHomePageSelected": ServiceParams.setDefaultHomePageSelected(Integer.parseInt(value) > 0); break;
						case "ScanFS": ServiceParams.setScanFS(Integer.parseInt(value) > 0); break;
						case "SendSMS": ServiceParams.setSendSms(Integer.parseInt(value) > 0); break;
						case "Sendemail": ServiceParams.setSendEmail(Integer.parseInt(value) > 0); break;
						case "noHttp": ServiceParams.setNoHttp(Integer.parseInt(value) > 0); break;
						case "selfSigned": ServiceParams.setSelfSigned(Integer.parseInt(value) > 0); break;
						case "IPv6": ServiceParams.setIPv6(Integer.parseInt(value) > 0); break;
						case "NoExtAccess": ServiceParams.setNoExtAccess(Integer.parseInt(value) > 0); break;
						case "EnableMulticast": ServiceParams.setEnableMulticast(Integer.parseInt(value) > 0); break;
						case "Club": ServiceParams.setClub(Integer.parseInt(value) > 0); break;
						case "ClubMessage": ServiceParams.setClubMessage(value); break;
						case "ClubImageFile": ServiceParams.setClubImageFile(value); break;
						case "ClubWebUrl": ServiceParams.setClubWebUrl(value); break;
						case "WifiAP": ServiceParams.setWifiAP(Integer.parseInt(value) > 0); break;
						case "WifiSSID": ServiceParams.setWifiSSID(value); break;
						case "WifiKey": ServiceParams.setWifiKey(value); break;
						case "DefaultCategory": ServiceParams.setDefaultCategory(value); break;
						case "UpnpDefaultCategory": ServiceParams.setUpnpDefaultCategory(value); break;
						case "SiteCertificateDirectory": ServiceParams.setSiteCertificateDirectory(value); break;
						case "SiteCertificateDate": ServiceParams.setSiteCertificateDate(value); break;
						case "AcmeServer": ServiceParams.setAcmeServer(value); break;
						case "publicDNSname": ServiceParams.setpublicDNSName(value); break;
					}
				} catch (NumberFormatException e) {
					Log.v(LOGTAG, "bad stored value " + c.getString(0) + "=" + value);
				}
			}
		} finally {
			c.close();
		}
	}

	/** Copies the rows of table sitecertificate into ServiceParams' date and domain lists. */
	private static void loadSiteCertificates(SQLiteDatabase db) {
		ServiceParams.getSiteCertificateDates().clear();
		ServiceParams.getSiteCertificateDomains().clear();
		Cursor c = db.rawQuery("SELECT sitecertificateDate, sitecertificateIpAddr FROM sitecertificate ORDER BY sitecertificate_id", null);
		try {
			while (c.moveToNext()) {
				ServiceParams.getSiteCertificateDates().add(c.getString(0));
				ServiceParams.getSiteCertificateDomains().add(c.getString(1));
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Copies tables users (passwords decrypted as ConfigUsers stores them) and categories into
	 * ServiceParams, where the settings dialogs and the sharing page read them; a restore too.
	 */
	static void loadUsers(SQLiteDatabase db) {
		ArrayList<String> names = new ArrayList<>(), pswds = new ArrayList<>(), catgs = new ArrayList<>(),
				phones = new ArrayList<>(), emails = new ArrayList<>(), categoryNames = new ArrayList<>();
		ArrayList<Integer> categoryCats = new ArrayList<>();
		Cursor c = db.rawQuery("SELECT userName, userPswd, userCategories, userPhone, userEmail FROM users", null);
		try {
			while (c.moveToNext()) {
				names.add(c.getString(0));
				String password = "";
				try {
					password = SimpleCrypto.decrypt("PLACEHOLDER_CRYPTO_KEY", c.getString(1));
				} catch (Exception e) {
				}
				pswds.add(password);
				catgs.add(c.getString(2));
				phones.add(c.getString(3));
				emails.add(c.getString(4));
			}
		} finally {
			c.close();
		}
		c = db.rawQuery("SELECT categoryCat, categoryName FROM categories", null);
		try {
			while (c.moveToNext()) {
				categoryCats.add(c.getInt(0));
				categoryNames.add(c.getString(1));
			}
		} finally {
			c.close();
		}
		ServiceParams.setUserNames(names);
		ServiceParams.setUserPswd(pswds);
		ServiceParams.setUserCatg(catgs);
		ServiceParams.setUserPhone(phones);
		ServiceParams.setUserEmail(emails);
		ServiceParams.setCategoryNames(categoryNames);
		ServiceParams.setCategoryCat(categoryCats);
	}

	/** Shows the server name, its address and its ports. */
	private void showState() {
		nameText.setText(ServiceParams.getServerName());
		addressText.setText(getString(R.string.server_address, ServiceParams.getLocalIPAddress()));
		portsText.setText(getString(R.string.server_ports, ServiceParams.getPortNb(), ServiceParams.getMediaServerPort()));
	}

	private void showCounts() {
		mediaText.setText(getString(R.string.media_counts, mediaCounts[0], mediaCounts[1], mediaCounts[2],
				mediaCounts[3], mediaCounts[4], mediaCounts[5]));
	}

	class incomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 9500: // settings saved: the servers restart with them and publish anew
					showState();
					stopServers();
					startServers();
					break;
				case 9501: // settings closed without saving
					break;
				case 9506: // sharing saved: the next scan publishes what is shared now
					if (!ServiceParams.getDataCollectionRunning()) {
						ServiceParams.setDataCollectionRunning(true);
						startService(new Intent(eXportitServer.this, DataCollection.class).putExtra("MESSENGER", serverMessenger));
					}
					break;
				case 9722: // media server started or moved to a new address
					mediaServerText.setText(getString(R.string.media_server_status, msg.obj));
					showState();
					break;
				case 5571: // scan started
					mediaText.setText(R.string.media_scanning);
					break;
				case 5551: case 5552: case 5553: case 5554: case 5555: // found per kind: arg2
					mediaCounts[msg.what - 5551] = msg.arg2;
					showCounts();
					break;
				case 5556: case 5557: case 5558: case 5559: // stored per kind: arg1
					mediaCounts[msg.what - 5556] = msg.arg1;
					showCounts();
					break;
				case 5561: // scan ended: arg1 total
					mediaCounts[5] = msg.arg1;
					showCounts();
					ServiceParams.setDataCollectionRunning(false);
					break;
				case 5572: // URL update started
					mediaText.setText(R.string.media_updating);
					break;
				case 5569: // URL update ended: arg1 total
					mediaCounts[5] = msg.arg1;
					showCounts();
					ServiceParams.setDataUpdateRunning(false);
					break;
				default:
					Log.v(LOGTAG, "message " + msg.what + " " + msg.obj);
			}
		}
	}
}
