package com.lorvivan.exportit.activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import java.util.ArrayList;

public class Configure extends Dialog {

	private ServiceParams srvparms;

	private String language = "en";
	private String language_prev = "en";

	// Server port
	private int port = 8192;
	private String ServerName = "eXport-it";
	private int MediaServerport = 49152;
	private int TcpBufferSizeKb = 64;
	private int external_port = 0;
	private int https_port = 0;
	private int maxLine = 100;
	private static long maxResults = 999;
	private String YourHomePage = "";
	private boolean defaultHomePage = true;
	private static boolean sms = false;
	private static boolean email = false;
	private static SQLiteDatabase dbW = null;
	private static String backup_fs = "/mnt/sdcard";
	private static String backup_dir = "exportit";
	private static String backup_fn = "exportit.bup";
	private static boolean WifiAP = false;
	private static String WifiApSSID = "";
	private static String WifiApKey = "";
	private static boolean enableMulticast = false;
	private static int imageDisplayDelay = 4;
	int j = 0;
	private int 	text_size = 3;
	private int		category = 0;
	private String  GroupName1;
	private String  GroupName2;
	private String  GroupName3;
	private String  GroupName4;
	private Boolean G1selected = DefaultHomePageSelected;
	private Boolean G2selected = DefaultHomePageSelected;
	private Boolean G3selected = DefaultHomePageSelected;
	private Boolean G4selected = DefaultHomePageSelected;
	private Boolean Scanselected;
	private String id;
	private String query = "";
	private String title;
	private String filepath;
	private String url;
	private boolean selected;
	private String duration;
	private boolean noHttp = false;
	private String css_profile = "";
	private boolean selfSigned = false;
	private boolean NoExtAccess = false;
	private int  buffer_nb = 4;
	private boolean IPv6 = false;
	private String  ClubMessage = "";
	private Boolean ClubSelect = false;
	private String  ClubImageFile = "";
	private String  ClubWebUrl = "www.export-it.club";

	// Image list
	Listelement item;
	ArrayList<Listelement> imageItems = new ArrayList<Listelement>();

	private boolean getDbParmsRunning = false;

	/**
	 * Background task that loads the saved settings and the image list into this dialog's fields,
	 * then pushes the settings into srvparms. Both dbW and srvparms must be set before it runs.
	 */
	public class getDbParms extends AsyncTask<Void, String, Boolean> {
		// Retrieve parameters from database

		boolean result = false;

		@Override
		protected Boolean doInBackground(Void... params) {
			// Every read below runs inside one non-exclusive transaction. The finally block at the
			// end always closes it, even if an exception escapes the inner catches.
			dbW.beginTransactionNonExclusive();
			try {
				// When 'parms' has no rows, every field keeps its current value. The image list is
				// still read and the settings are still copied, so srvparms then receives the
				// defaults declared above.
				if (RowsInTable(dbW, "parms") > 0) // If config parameters in
													// table 'parms'
				{
					// Each parameter gets its own try/catch. A missing row, or a value that fails
					// to parse, leaves that one field unchanged, and the next parameter is still
					// read.
					query = "SELECT * FROM parms WHERE parmName = 'servername'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								// Column 2 is read by position, so the value must stay the third
								// column of 'parms' for every lookup in this method.
								ServerName = c.getString(2);
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					query = "SELECT * FROM parms WHERE parmName = 'lang'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								// A stored language shorter than two characters is rejected. For
								// example, "" keeps the last accepted language (say "fr") when one
								// exists, and "en" otherwise.
								language = c.getString(2);
								if (language.length()<2) {
									if (language_prev.length()>1) language = language_prev;
									else language = "en";
								}
								// language_prev remembers the last accepted language, so a later
								// bad value can fall back to it.
								language_prev = language;
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// Max lines

					query = "SELECT * FROM parms WHERE parmName = 'maxLine'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								// parseInt accepts only a plain decimal integer. A stored "100 "
								// or "1e2" throws, and maxLine keeps its previous value.
								maxLine = Integer.parseInt(c.getString(2));
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// Text size

					query = "SELECT * FROM parms WHERE parmName = 'textSize'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								text_size = Integer.parseInt(c.getString(2));
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// Server port number

					query = "SELECT * FROM parms WHERE parmName = 'port'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								port = Integer.parseInt(c.getString(2));
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// The parameter names in these queries are case-sensitive SQL string literals.
					// 'MediaServerport' and 'HttpsPort' must match exactly what was saved.
					query = "SELECT * FROM parms WHERE parmName = 'MediaServerport'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								MediaServerport = Integer.parseInt(c.getString(2));
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// External port number

					query = "SELECT * FROM parms WHERE parmName = 'external_port'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								external_port = Integer.parseInt(c.getString(2));
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// Https port number

					query = "SELECT * FROM parms WHERE parmName = 'HttpsPort'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								https_port = Integer.parseInt(c.getString(2));
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// TcpBufferSizeKb

					query = "SELECT * FROM parms WHERE parmName = 'TcpBufferSizeKb'";
					try {
						Cursor c = dbW.rawQuery(query, null);

						try {
							if (c.moveToFirst()) {
								TcpBufferSizeKb = Integer.parseInt(c.getString(2));
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}
					
					// Buffer number

					query = "SELECT * FROM parms WHERE parmName = 'BufferNb'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								buffer_nb = Integer.parseInt(c.getString(2));
							}

						} finally {
							c.close();
						}
					} catch (Exception e) {
					}
					
					// Image display delay

					query = "SELECT * FROM parms WHERE parmName = 'ImageDisplayDelay'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								imageDisplayDelay = Integer.parseInt(c.getString(2));
							}

						} finally {
							c.close();
						}
					} catch (Exception e) {
					}


					// GroupName1

					query = "SELECT * FROM parms WHERE parmName = 'Group1'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								GroupName1 = c.getString(2);
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// GroupName2

					query = "SELECT * FROM parms WHERE parmName = 'Group2'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								GroupName2 = c.getString(2);
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// GroupName3

					query = "SELECT * FROM parms WHERE parmName = 'Group3'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								GroupName3 = c.getString(2);
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// GroupName4

					query = "SELECT * FROM parms WHERE parmName = 'Group4'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								GroupName4 = c.getString(2);
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// User home page

					query = "SELECT * FROM parms WHERE parmName = 'HomePage'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								YourHomePage = c.getString(2);
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// maxResults

					query = "SELECT * FROM parms WHERE parmName = 'maxResults'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								// maxResults is a long, but it is parsed with parseInt. Stored
								// values above 2147483647 throw, and the old value stays.
								maxResults = Integer.parseInt(c.getString(2));
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// G1 selected

					query = "SELECT * FROM parms WHERE parmName = 'G1Selected'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								// Any integer above zero means true, and zero or a negative number
								// means false. For example, "1" gives true, "0" gives false, and
								// "yes" throws and leaves G1selected as it was.
								if (Integer.parseInt(c.getString(2)) > 0)
									G1selected = true;
								else
									G1selected = false;
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// G2 selected

					query = "SELECT * FROM parms WHERE parmName = 'G2Selected'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								if (Integer.parseInt(c.getString(2)) > 0)
									G2selected = true;
								else
									G2selected = false;
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// G3 selected

					query = "SELECT * FROM parms WHERE parmName = 'G3Selected'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								if (Integer.parseInt(c.getString(2)) > 0)
									G3selected = true;
								else
									G3selected = false;
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// G4 selected

					query = "SELECT * FROM parms WHERE parmName = 'G4Selected'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								if (Integer.parseInt(c.getString(2)) > 0)
									G4selected = true;
								else
									G4selected = false;
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// default Home page selected

					query = "SELECT * FROM parms WHERE parmName = 'DefaultHomePageSelected'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								if (Integer.parseInt(c.getString(2)) > 0)
									defaultHomePage = true;
								else
									defaultHomePage = false;
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// Scan selected

					query = "SELECT * FROM parms WHERE parmName = 'ScanFS'";
					try {
						Cursor c = dbW.rawQuery(query, null);

						try {
							if (c.moveToFirst()) {
								// Scanselected has no initial value. If 'parms' is empty or has no
								// ScanFS row, it reaches setScanFS as null.
								if (Integer.parseInt(c.getString(2)) > 0)
									Scanselected = true;
								else
									Scanselected = false;
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// sms selected

					query = "SELECT * FROM parms WHERE parmName = 'SendSMS'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								if (Integer.parseInt(c.getString(2)) > 0)
									sms = true;
								else
									sms = false;
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// email selected

					query = "SELECT * FROM parms WHERE parmName = 'Sendemail'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								if (Integer.parseInt(c.getString(2)) > 0)
									email = true;
								else
									email = false;
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// No HTTP selected

					query = "SELECT * FROM parms WHERE parmName = 'noHttp'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								// j is incremented only when this row exists, before the value is
								// parsed. It counts found rows even when parsing then fails.
								j++;
								if (Integer.parseInt(c.getString(2)) > 0)
									noHttp = true;
								else
									noHttp = false;
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// Self Signed selected

					query = "SELECT * FROM parms WHERE parmName = 'selfSigned'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								j++;
								if (Integer.parseInt(c.getString(2)) > 0)
									selfSigned = true;
								else
									selfSigned = false;
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// IPv6 selected

					query = "SELECT * FROM parms WHERE parmName = 'IPv6'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								j++;
								if (Integer.parseInt(c.getString(2)) > 0)
									IPv6 = true;
								else
									IPv6 = false;
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// CSSprofile

					query = "SELECT * FROM parms WHERE parmName = 'CSSprofile'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								css_profile = c.getString(2);
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// BackupFS

					query = "SELECT * FROM parms WHERE parmName = 'BackupFS'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								backup_fs = c.getString(2);
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// BackupDir

					query = "SELECT * FROM parms WHERE parmName = 'BackupDir'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								backup_dir = c.getString(2);
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// BackupFN

					query = "SELECT * FROM parms WHERE parmName = 'BackupFileName'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								backup_fn = c.getString(2);
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// ClubServer

					query = "SELECT * FROM parms WHERE parmName = 'Club'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								j++;
								if (Integer.parseInt(c.getString(2)) > 0)
									ClubSelect = true;
								else
									ClubSelect = false;
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// ClubMessage

					query = "SELECT * FROM parms WHERE parmName = 'ClubMessage'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								ClubMessage = c.getString(2);
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// ClubImageFile

					query = "SELECT * FROM parms WHERE parmName = 'ClubImageFile'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								ClubImageFile = c.getString(2);
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// Club url

					query = "SELECT * FROM parms WHERE parmName = 'ClubWebUrl'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								ClubWebUrl = c.getString(2);
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// NoExtAccess

					query = "SELECT * FROM parms WHERE parmName = 'NoExtAccess'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								j++;
								if (Integer.parseInt(c.getString(2)) > 0)
									NoExtAccess = true;
								else
									NoExtAccess = false;
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}
					
					// Enable Multicast

					query = "SELECT * FROM parms WHERE parmName = 'EnableMulticast'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								j++;
								if (Integer.parseInt(c.getString(2)) > 0)
									enableMulticast = true;
								else
									enableMulticast = false;
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}
					
					// WifiAP selected

					query = "SELECT * FROM parms WHERE parmName = 'WifiAP'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								j++;
								if (Integer.parseInt(c.getString(2)) > 0)
									WifiAP = true;
								else
									WifiAP = false;
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// WifiApSSID

					query = "SELECT * FROM parms WHERE parmName = 'WifiSSID'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								j++;
								WifiApSSID = c.getString(2);
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// WifiApKey

					query = "SELECT * FROM parms WHERE parmName = 'WifiKey'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								j++;
								WifiApKey = c.getString(2);
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

				} // end do only if parameters are in the table 'parms'

				// This query sits outside the 'parms' check, so images load even when no settings
				// are stored.
				query = "SELECT * FROM image";
				try {
					Cursor cursor = dbW.rawQuery(query, null);
					try {

						// imageItems is replaced only when the table has at least one row. An
						// empty image table leaves the previous list in place.
						if (cursor.moveToFirst()) {
							imageItems = new ArrayList<Listelement>();
							do {

								// Unlike 'parms', image columns are looked up by name, so their
								// order in the table does not matter here.
								id = cursor
										.getString(cursor
												.getColumnIndex("image_id"));
								title = cursor
										.getString(cursor
												.getColumnIndex("image_title"));
								filepath = cursor
										.getString(cursor
												.getColumnIndex("image_path"));
								url = cursor
										.getString(cursor
												.getColumnIndex("image_url"));
								duration = cursor.getString(cursor
										.getColumnIndex("image_duration"));
								category = cursor.getInt(cursor
										.getColumnIndex("image_category"));
								// image_selected follows the same rule as the flags above: any
								// value above zero marks the image selected.
								if (cursor.getInt(cursor
										.getColumnIndex("image_selected")) > 0)
									selected = true;
								else
									selected = false;
								// item is a field, so after the loop it still refers to the last
								// image read.
								item = new Listelement(id, title, filepath, url,
										duration, category, selected);
								imageItems.add(item);

							} while (cursor.moveToNext());
						}
					} finally {
						cursor.close();
					}
				} catch (Exception e) {
				}

				// Nothing after this point touches the database. The remaining statements only
				// copy the loaded values into srvparms before the transaction ends.
				dbW.setTransactionSuccessful();

				// Service settings copy

				srvparms.setPortNb(port);
				srvparms.setExternal_Port(external_port);
				srvparms.setHttpsPort(https_port);
				srvparms.setMediaServerPort(MediaServerport);
				srvparms.setServerName(ServerName);
				srvparms.setLanguage(language);
				srvparms.setTextSize(text_size);
				srvparms.setMaxLineNb(maxLine);
				srvparms.setScanFS(Scanselected);
				srvparms.setNoExtAccess(NoExtAccess);
				srvparms.setEnableMulticast(enableMulticast);
				srvparms.setClub(ClubSelect);
				srvparms.setClubImageFile(ClubImageFile);
				srvparms.setClubMessage(ClubMessage);
				// A stored URL shorter than five characters, such as "" or "abc", is replaced with
				// the default before it is handed on.
				if (ClubWebUrl.length() < 5)
					ClubWebUrl = "www.export-it.club";
				srvparms.setClubWebUrl(ClubWebUrl);
				srvparms.setWifiAP(WifiAP);
				srvparms.setWifiSSID(WifiApSSID);
				srvparms.setWifiKey(WifiApKey);
				srvparms.setTcpBufferSizeKb(TcpBufferSizeKb);
				srvparms.setBufferNb(buffer_nb);
				srvparms.setImageDisplayDelay(imageDisplayDelay);
				srvparms.setHomePage(YourHomePage);
				srvparms.setCssProfile(css_profile);
				srvparms.setDefaultHomePageSelected(defaultHomePage);
				srvparms.setSendSms(sms);
				srvparms.setSendEmail(email);
				srvparms.setNoHttp(noHttp);
				srvparms.setSelfSigned(selfSigned);
				srvparms.setIPv6(IPv6);
				srvparms.setNoExtAccess(NoExtAccess);
				srvparms.setEnableMulticast(enableMulticast);

			} finally {
				// Always ends the transaction, whether it was marked successful or an exception is
				// propagating.
				dbW.endTransaction();
			}
			
			// This line is reached only if no exception escapes the try block. Otherwise
			// getDbParmsRunning keeps its current value.
			getDbParmsRunning = false;
			return result;
		}
	}
}
