/*
 * Holds the app's settings and runtime state in static fields, so every caller in the process
 * reads and writes one shared copy through plain getters and setters. Network addresses and flags,
 * port mapping results, server and database handles, messengers, users and categories, and
 * multicast channel slots all live here. Many setters also add one to a change counter read by
 * getUpdateNb; the rest only assign. Collection and array getters hand back the stored objects
 * themselves, and their setters keep the caller's object, so changes made through either reference
 * are seen by every reader.
 */
package com.lorvivan.exportit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Messenger;

import com.lorvivan.exportit.mediaserver.MediaServer;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.googlecode.ipv6.IPv6Address;
import com.googlecode.ipv6.IPv6NetworkMask;

import java.util.ArrayList;
import java.util.List;

import org.jupnp.model.meta.LocalService;

/**
 * All members are static and no constructor is declared, so the implicit public constructor exists
 * but an instance holds nothing of its own; callers go through the class name.
 */
public class ServiceParams {

    /**
     * Listening port defaults; both port setters count toward the change counter and store any int
     * without a range check.
     */
    private static int port = 8192;
    private static int MediaServerport = 49152;
    /**
     * Zero until setExternal_Port stores a value; that setter counts toward the change counter.
     */
    private static int external_port = 0;

    /**
     * Both stay null until setHttpServerIntent or setHttpServerBundle runs, so readers of their
     * getters must handle null.
     */
    private static Intent httpsvrIntent = null;
    private static Bundle httpsvrBundle = null;
    /**
     * The UPnP service, media server and its LocalService start null and change only through their
     * setters, none of which count toward the change counter.
     */
    private static org.jupnp.UpnpService upnpService = null;
    private static MediaServer mediaServer = null;
    private static LocalService MSservice = null;
    /**
     * Each messenger starts null and is stored by its own setter; passing null clears it again.
     */
    private static Messenger WServerMessenger = null;
    private static Messenger ServiceMessenger = null;
    private static Messenger httpsrvMessenger = null;
    private static Messenger ConfigMessenger = null;
    private static Messenger ConfigPage2Messenger = null;
    private static Messenger clientMessenger = null;
    /**
     * Two independent Activity references: setClientActivity fills clientActivity and setActivity
     * fills currentActivity.
     */
    private static Activity clientActivity = null;
    private static Activity currentActivity = null;
    /**
     * Stored by setContext; getContext returns null before that call.
     */
    private static Context context = null;
    /**
     * The only long limit here; setMaxResults does not count toward the change counter, unlike
     * setMaxLineNb for maxLine.
     */
    private static long maxResults = 9999;
    private static int maxLine = 100;
    private static int textSize = 3;
    /**
     * Defaults 64 and 4; their setters count toward the change counter and accept any int, zero
     * and negative included.
     */
    private static int TcpBufferSizeKb = 64;
    private static int buffer_nb = 4;
    private static String servername = "eXport-it";
    /**
     * Starts empty; setpublicDNSName stores a new name without counting toward the change counter,
     * unlike setServerName.
     */
    private static String publicDNSname = "";
    /**
     * The certificate command's settings: the ACME server's directory (a local test server until
     * set), the folder and date of the site certificates, and the stored date and domain pairs of
     * table sitecertificate, entry d of each list belonging to the same certificate.
     */
    private static String acmeServer = "https://localhost:14000/dir";
    /**
     * No setter exists for accountName or organization, so getAccountName and getOrganization
     * always return the empty string.
     */
    private static String accountName = "";
    private static String organization = "";
    private static String siteCertificateDirectory = "SiteCertificates";
    private static String siteCertificateDate = "";
    /**
     * Neither list has a setter, so these two ArrayList objects last for the whole process and
     * only their contents change.
     */
    private static ArrayList<String> siteCertificateDates = new ArrayList<String>();
    private static ArrayList<String> siteCertificateDomains = new ArrayList<String>();
    /**
     * lang starts empty and country starts as US; setLanguage counts toward the change counter,
     * setCountry does not.
     */
    private static String lang = "";
    private static String country = "US";
    private static String css_profile = "exportit.css";
    private static String localIPAddress = "";
    private static String publicIPAddress = "";
    private static String HomePage = "";
    /**
     * True until setDefaultHomePageSelected changes it; that setter and setHomePage both count
     * toward the change counter.
     */
    private static boolean DefaultHomePageSelected = true;
    /**
     * Change counter starting at 0: each call to a counting setter adds one, even when the new
     * value equals the old. For example, setPortNb(8080) followed by setServerName raises
     * getUpdateNb from n to n + 2, while setCountry leaves it at n. Past Integer.MAX_VALUE it
     * wraps to a negative int.
     */
    private static int sel_nb = 0;
    /**
     * Group labels default to Group1 through Group4; their setters count toward the change
     * counter.
     */
    private static String Group1 = "Group1";
    private static String Group2 = "Group2";
    private static String Group3 = "Group3";
    private static String Group4 = "Group4";
    /**
     * All four group flags start true; their setters do not count toward the change counter.
     */
    private static boolean G1Selected = true;
    private static boolean G2Selected = true;
    private static boolean G3Selected = true;
    private static boolean G4Selected = true;
    /**
     * Off until setScanFS changes it; that setter counts toward the change counter.
     */
    private static boolean ScanFS = false;
    /**
     * Zero until setHttpsPort stores a port; that setter counts toward the change counter.
     */
    private static int HttpsPort = 0;
    /**
     * Address values stay the ints they were given; nothing here converts or checks them, or
     * copies one per-interface value into localIP.
     */
    private static int localIP = 0;
    private static int wIp = 0;
    private static int wApIp = 0;
    private static int ethIp = 0;
    private static int mIp = 0;
    private static int lIp = 0;
    /**
     * externalIP is separate from PCP_External_IP further down; each has its own setter and
     * neither updates the other.
     */
    private static int externalIP = 0;
    /**
     * The IPv6 flag starts false, and setIPv6 counts toward the change counter.
     */
    private static boolean IPv6 = false;
    /**
     * Both IPv6 addresses start as the all-zero address built from two zero longs, until their
     * setters replace them.
     */
    private static IPv6Address localIP6 = IPv6Address.fromLongs(0, 0);;
    private static IPv6Address externalIP6 = IPv6Address.fromLongs(0, 0);;
    private static int subnet_mask = 0;
    /**
     * Prefix length 120 leaves 128 - 120 = 8 host bits, so the default mask covers 2^8 = 256
     * addresses.
     */
    private static IPv6NetworkMask subnet_mask6 = IPv6NetworkMask.fromPrefixLength(120);
    /**
     * subnet_mask and gateway start at zero, and their setters do not count toward the change
     * counter.
     */
    private static int gateway = 0;
    /**
     * Each user list starts empty and is stored, returned and replaced on its own; nothing here
     * keeps their sizes in step.
     */
    private static ArrayList<String> user_name = new ArrayList<String>();
    private static ArrayList<String> user_pswd = new ArrayList<String>();
    private static ArrayList<String> user_catg = new ArrayList<String>();
    private static ArrayList<String> user_phone =new ArrayList<String>();
    private static ArrayList<String> user_email = new ArrayList<String>();
    /**
     * Names are strings while category_cat holds Integer values; like the user lists, the two are
     * replaced independently.
     */
    private static ArrayList<String> category_name = new ArrayList<String>();
    private static ArrayList<Integer> category_cat = new ArrayList<Integer>();
    /**
     * Both default categories are the string 0, not an int; their setters count toward the change
     * counter.
     */
    private static String DefaultCategory = "0";
    private static String UpnpDefaultCategory = "0";
    /**
     * Default access level labels; each of their setters counts toward the change counter.
     */
    private static String AccLvlCat1 = "Owner";
    private static String AccLvlCat2 = "Family";
    private static String AccLvlCat3 = "Friends";
    /**
     * Network state flags start false, and their setters do not count toward the change counter.
     */
    private static boolean onWifi = false;
    private static boolean onWifiAp = false;
    private static boolean onEth = false;
    private static boolean onMobile = false;
    /**
     * setNoHttp counts toward the change counter.
     */
    private static boolean noHttp = false;
    /**
     * setConfigChanged does not count toward the change counter, so this flag and getUpdateNb are
     * tracked separately.
     */
    private static boolean config_changed = false;
    /**
     * Request count and start time begin at 0 and empty, and change only as whole values through
     * their setters.
     */
    private static int HttpSrvRequestNb=0;
    private static String HttpSrvStartTime="";
    /**
     * UPnP port mapping state: false flags, the no external port message and a code of 99 until
     * the setters store an outcome.
     */
    private static boolean externalAddressByUpnp = false;
    private static boolean PortMappingSuccessfull = false;
    private static String IGW_PortMapping_Msg ="no external port";
    private static int IGW_PortMapping_RC=99;
    /**
     * The PCP mapping state mirrors the UPnP fields above, with its own address, port, flags,
     * message and a starting code of 99.
     */
    private static int PCP_External_IP = 0;
    private static int PCP_External_port = 0;
    private static String PCP_PortMapping_Msg ="no external port";
    private static boolean externalAddressByPCP = false;
    private static boolean PCPPortMappingSuccessfull = false;
    private static int    PCP_PortMapping_RC=99;
    /**
     * getHttpSrvLog returns this list itself, and setHttpSrvLog replaces it with the caller's
     * list.
     */
    private static List<String> HttpSrvLog = new ArrayList<String>();
    private static boolean NoExtAccess = false;
    private static boolean selfSigned = false;
    private static boolean sms = false;
    private static boolean email = false;
    private static boolean Club = false;
    private static String ClubMessage = "";
    private static String ClubImageFile = "";
    private static String ClubWebUrl = "";
    /**
     * The helper and both database handles start null; each of their setters counts toward the
     * change counter.
     */
    private static exportitDB dbHelper = null;
    private static SQLiteDatabase dbW = null;
    private static SQLiteDatabase dbX = null;
    /**
     * Both running flags start false, and both of their setters count toward the change counter.
     */
    private static boolean DataCollectionRunning = false;
    private static boolean DataUpdateRunning = false;
    /**
     * Permission flags start false; only setPermissionReadExternalStorage counts toward the change
     * counter.
     */
    private static boolean permission_read_external_storage = false;
    private static boolean permission_write_external_storage = false;
    private static boolean permission_access_coarse_location = false;
    private static boolean permission_record_audio = false;
    private static boolean permission_read_phone_state = false;
    private static boolean permission_send_sms = false;
    /**
     * Wifi access point flag, SSID and key; all three setters count toward the change counter.
     */
    private static boolean WifiAP = false;
    private static String WifiSSID  = "";
    private static String WifiKey   = "";
    private static boolean enableMulticast = false;
    /**
     * Ten zeros, the slot layout of MCAST_CHANNELS_STATE: ListItems marks slots 1 to 9 in place.
     */
    private static int[] MCAST_CHANNELS_ACTIVE = {0,0,0,0,0,0,0,0,0,0}; // active local Mcast channels
    private static int[] MCAST_CHANNELS_LOCAL = {0,0,0,0,0,0,0,0,0,0}; // codes of local Mcast channels
    private static int[] MCAST_CHANNELS_STATE = {0,0,0,0,0,0,0,0,0,0}; // Mcast connections state for 10 channels
    /**
     * Defaults to 4; setImageDisplayDelay does not count toward the change counter.
     */
    private static int imageDisplayDelay = 4;
    /**
     * Hotspot SSID, key and enabled flag are kept apart from WifiSSID and WifiKey above, and their
     * setters do not count.
     */
    private static String hotspot_ssid = "";
    private static String hotspot_key = "";
    private static boolean isHotspotEnabled = false;
    /**
     * Null until setSplitInstallManager runs.
     */
    private static SplitInstallManager splitInstallManager = null;
    /**
     * Starts as an empty list; setInstalledLanguages replaces it with the caller's list.
     */
    private static ArrayList<InstalledLanguage> installed_languages =  new ArrayList<>();

    /**
     * Returns the stored port, 8192 unless setPortNb has run.
     */
    public static int getPortNb() {
        return port;
    }
    /**
     * Stores any int as the port and counts toward the change counter.
     */
    public static void setPortNb(int portNb) {
         port = portNb;sel_nb++;}

    public static int getMediaServerPort() {
        return MediaServerport;
    }
    /**
     * Same pattern as setPortNb, for the media server port.
     */
    public static void setMediaServerPort(int msPortNb) {
        MediaServerport = msPortNb;sel_nb++;}

    public static int getTcpBufferSizeKb() {
        return TcpBufferSizeKb;
    }

    public static void setTcpBufferSizeKb(int TcpBuffSize) {
        TcpBufferSizeKb = TcpBuffSize;sel_nb++;}

    public static int getBufferNb() {
        return buffer_nb;
    }

    public static void setBufferNb(int BuffNb) {
        buffer_nb = BuffNb;sel_nb++;}

    public static int getExternal_Port() {
        return external_port;
    }
    public static void setExternal_Port(int external_portNb) {
        external_port = external_portNb;sel_nb++;}

    public static String getServerName() {
        return servername;
    }
    /**
     * Stores the given name, null included, and counts toward the change counter.
     */
    public static void setServerName(String newServerName) {
        servername = newServerName;sel_nb++;}

    public static String getpublicDNSname() {
        return publicDNSname;
    }
    public static void setpublicDNSName(String newPublicDNSname) {
        publicDNSname = newPublicDNSname;}

    /**
     * Accessors for the certificate settings; none of their setters count toward the change
     * counter.
     */
    public static String getAcmeServer() {return acmeServer;}
    public static void setAcmeServer(String server) {acmeServer = server;}
    public static String getAccountName() {return accountName;}
    public static String getOrganization() {return organization;}
    public static String getSiteCertificateDirectory() {return siteCertificateDirectory;}
    public static void setSiteCertificateDirectory(String directory) {siteCertificateDirectory = directory;}
    public static String getSiteCertificateDate() {return siteCertificateDate;}
    public static void setSiteCertificateDate(String date) {siteCertificateDate = date;}
    /**
     * These return the stored lists themselves; the certificate command adds to them.
     */
    public static ArrayList<String> getSiteCertificateDates() {return siteCertificateDates;}
    public static ArrayList<String> getSiteCertificateDomains() {return siteCertificateDomains;}


    public static int getMaxLineNb() {
        return maxLine;
    }
    /**
     * Counts toward the change counter; the line count is not range-checked.
     */
    public static void setMaxLineNb(int maxlineNb) {maxLine = maxlineNb;sel_nb++;}

    public static int getTextSize() {
        return textSize;
    }
    /**
     * Counts toward the change counter; any int is accepted as the size.
     */
    public static void setTextSize(int newTextSize) { textSize = newTextSize;sel_nb++;}

    public static String getLanguage() {
        return lang;
    }
    public static void setLanguage(String newLanguage) {lang = newLanguage;sel_nb++;}

    public static String getCountry() {return country;}
    public static void setCountry(String newCountry) {country = newCountry;}

    public static String getCssProfile() {return css_profile;}
    /**
     * Stores the style sheet name, exportit.css by default, and counts toward the change counter.
     */
    public static void setCssProfile(String newCssProfile) {css_profile = newCssProfile;sel_nb++;}

    public static long getMaxResults() {
        return maxResults;
    }
    public static void setMaxResults(long maxResults1) {maxResults = maxResults1;}


    public static String getLocalIPAddress() {
        return localIPAddress;
    }
    /**
     * Stores the address text as given; setLocalIP keeps a separate int, and neither setter
     * updates the other.
     */
    public static void setLocalIPAddress(String localIP) {localIPAddress = localIP;}

    /**
     * The public address text is likewise independent of the int that setExternalIP stores.
     */
    public static String getPublicIPAddress() {return publicIPAddress;}
    public static void setPublicIPAddress(String publicIP) { publicIPAddress = publicIP;}

    public static String getGroupName1() {
        return Group1;
    }
    public static void setGroupName1(String gName) {Group1 = gName;sel_nb++;}

    public static String getGroupName2() {
        return Group2;
    }
    public static void setGroupName2(String gName) {Group2 = gName;sel_nb++;}

    public static String getGroupName3() {
        return Group3;
    }
    public static void setGroupName3(String gName) {Group3 = gName;sel_nb++;}

    public static String getGroupName4() {
        return Group4;
    }

    public static void setGroupName4(String gName) {
                                                     Group4 = gName;sel_nb++;}
    /**
     * Each returns its boolean field boxed as a Boolean.
     */
    public static Boolean getG1Selected()  {return G1Selected;}
    public static Boolean getG2Selected()  {return G2Selected;}
    public static Boolean getG3Selected()  {return G3Selected;}
    public static Boolean getG4Selected()  {return G4Selected;}

    /**
     * Unboxes the argument into the field, so passing null throws NullPointerException; every
     * setter here with a Boolean parameter behaves the same way.
     */
    public static void setG1Selected(Boolean group1Selected)
    {
        G1Selected = group1Selected;
    }
    public static void setG2Selected(Boolean group2Selected)
    {
        G2Selected = group2Selected;
    }
    public static void setG3Selected(Boolean group3Selected)
    {
        G3Selected = group3Selected;
    }
    public static void setG4Selected(Boolean group4Selected)
    {
        G4Selected = group4Selected;
    }


    /**
     * Returns null until setHttpServerIntent runs.
     */
    public static Intent getHttpServerIntent() {return httpsvrIntent;}

    public static void setHttpServerBundle(Bundle msBundle) {httpsvrBundle = msBundle;}
    public static Bundle getHttpServerBundle() {return httpsvrBundle;}

    public static void setHttpServerIntent(Intent msIntent) {httpsvrIntent = msIntent;}

    /**
     * Returns null until setUpnpService runs.
     */
    public static org.jupnp.UpnpService getUpnpService()
    {   return upnpService;  }

    public static void setUpnpService(org.jupnp.UpnpService  mupnpService)
    {   upnpService = mupnpService;  }

    public static MediaServer getMediaServer() {return mediaServer;}

    public static void setMediaServer(MediaServer mms) {mediaServer = mms;}

    public static LocalService getMSservice() {return MSservice;}

    public static void setMSservice(LocalService ms) {MSservice = ms;}

    public static void setWServerMessenger(Messenger messenger)
    {   WServerMessenger = messenger;   }
    public static Messenger getWServerMessenger()
    {return WServerMessenger;}

    public static void setServiceMessenger(Messenger messenger)
    {   ServiceMessenger = messenger;   }
    public static Messenger getHttpSrvMessenger()
    {return httpsrvMessenger;}
    public static void setHttpSrvMessenger(Messenger messenger)
    {   httpsrvMessenger = messenger;   }
    public static Messenger getServiceMessenger()
    {return ServiceMessenger;}

    public static void setConfigMessenger(Messenger messenger)
    {   ConfigMessenger = messenger;   }
    public static Messenger getConfigMessenger()
    {return ConfigMessenger;}

    public static void setConfigPage2Messenger(Messenger messenger)
    {   ConfigPage2Messenger = messenger;   }
    public static Messenger getConfigPage2Messenger()
    {return ConfigPage2Messenger;}

    public static void setClientMessenger(Messenger messenger)
    {   clientMessenger = messenger;   }
    public static Messenger getClientMessenger()
    {return clientMessenger;}

    public static String getHomePage() {return HomePage;}
    public static void setHomePage(String homePage) {HomePage = homePage;sel_nb++;}
    public static Boolean getDefaultHomePageSelected() {return DefaultHomePageSelected;}
    public static void setDefaultHomePageSelected(Boolean defaultHomePageSelected) {DefaultHomePageSelected = defaultHomePageSelected;sel_nb++;}

    public static Boolean getScanFS() {return ScanFS;}
    public static void setScanFS(Boolean scanFS) {ScanFS = scanFS;sel_nb++;}

    /**
     * Returns the change counter as it stands; it never resets, because the only writes to sel_nb
     * are the increments in the setters.
     */
    public static int getUpdateNb() {return sel_nb;}


    /**
     * Keeps the given Context for later getContext calls; passing null clears it.
     */
    public  static void setContext(Context context1) {
        context = context1;
    }
    public static Context getContext() { return context; }

    /**
     * localIP is independent of the per-interface values set below; nothing here copies one of
     * them into it.
     */
    public static int getLocalIP(){return localIP;}
    public static void setLocalIP(int lIP){localIP=lIP;}

    /// IP address values of the network interfaces:
    ///  - wApIp: wifi access point
    ///  - wIp: wifi
    ///  - ethIp: ethernet
    ///  - mIp: mobile network
    ///  - lIp: localhost
    public static void setwApIp(int ip)  {wApIp=ip;}
    public static int getwApIp() {return wApIp;}
    public static void setwIp(int ip)  {wIp=ip;}
    public static int getwIp() {return wIp;}
    public static void setethIp(int ip)  {ethIp=ip;}
    public static int getethIp() {return ethIp;}
    public static void setmIp(int ip)  {mIp=ip;}
    public static int getmIp() {return mIp;}
    public static void setlIp(int ip)  {lIp=ip;}
    public static int getlIp() {return lIp;}

    /**
     * Returns 0 until setExternalIP stores a value.
     */
    public static int getExternalIP(){return externalIP;}
    public static void setExternalIP(int eIP){externalIP=eIP;}

    public static int getHttpsPort() {
        return HttpsPort;
    }
    public static void setHttpsPort(int HttpsPortNb) {HttpsPort = HttpsPortNb;sel_nb++;}

    /**
     * Returns the stored int mask, 0 by default.
     */
    public static int getSubnetMask() {return subnet_mask;}
    public static void setSubnetMask(int ip) {subnet_mask = ip;}

    public static int getGateway() {return gateway;}
    public static void setGateway(int ip) {gateway = ip;}

    /**
     * Returns the stored list itself, so adding or removing through it changes what every later
     * call sees; the other list getters below behave the same way.
     */
    public static ArrayList<String> getUserNames() {return user_name;}
    /**
     * Keeps the caller's list rather than a copy, so the caller's later edits show here; a null
     * argument makes getUserNames return null.
     */
    public static void setUserNames(ArrayList<String>  UserNames) {user_name = UserNames;}
    public static ArrayList<String> getUserPswd() {return user_pswd;}
    public static void setUserPswd(ArrayList<String>  UserPswd) {user_pswd = UserPswd;}
    public static ArrayList<String> getUserCatg() {return user_catg;}
    public static void setUserCatg(ArrayList<String>  UserCatg) {user_catg = UserCatg;}

    public static ArrayList<String> getUserPhone() {return user_phone;}
    public static void setUserPhone(ArrayList<String>  UserPhone) {user_phone = UserPhone;}
    public static ArrayList<String> getUserEmail() {return user_email;}
    public static void setUserEmail(ArrayList<String>  UserEmail) {user_email = UserEmail;}

    public static ArrayList<String> getCategoryNames() {return category_name;}
    public static void setCategoryNames(ArrayList<String>  CategoryNames) {category_name = CategoryNames;}
    public static ArrayList<Integer> getCategoryCat() {return category_cat;}
    public static void setCategoryCat(ArrayList<Integer>  CategoryCat) {category_cat = CategoryCat;}
    public static String getDefaultCategory() {return DefaultCategory;}
    public static void setDefaultCategory(String defaultCat) {DefaultCategory = defaultCat;sel_nb++;}
    public static String getUpnpDefaultCategory() {return UpnpDefaultCategory;}
    public static void setUpnpDefaultCategory(String UpnpdefaultCat) {UpnpDefaultCategory = UpnpdefaultCat;sel_nb++;}

    public static String getAccLvlCat1() {return AccLvlCat1;}
    public static void setAccLvlCat1(String accLvlCat1) {AccLvlCat1 = accLvlCat1;sel_nb++;}
    public static String getAccLvlCat2() {return AccLvlCat2;}
    public static void setAccLvlCat2(String accLvlCat2) {AccLvlCat2 = accLvlCat2;sel_nb++;}
    public static String getAccLvlCat3() {return AccLvlCat3;}
    public static void setAccLvlCat3(String accLvlCat3) {AccLvlCat3 = accLvlCat3;sel_nb++;}

    public static Boolean getOnWifi() { return onWifi; }
    public static void setOnWifi(Boolean onwifi) { onWifi = onwifi;}
    public static Boolean getOnWifiAp() { return onWifiAp; }
    public static void setOnWifiAp(Boolean onwifiap) { onWifiAp = onwifiap;}
    public static Boolean getOnEth() { return onEth; }
    public static void setOnEth(Boolean onEth1) { onEth = onEth1;}
    public static Boolean getOnMobile() { return onMobile; }
    public static void setOnMobile(Boolean onMobile1) { onMobile = onMobile1;}

    public static Boolean getNoHttp() { return noHttp; }
    /**
     * The field is assigned before the counter moves, so a null argument throws during unboxing
     * and leaves the counter unchanged.
     */
    public static void setNoHttp(Boolean noHttp1) { noHttp = noHttp1;sel_nb++;}

    public static Boolean getConfigChanged() { return config_changed; }
    public static void setConfigChanged(Boolean config1) { config_changed = config1;}

    /**
     * getActivity reads only currentActivity and getClientActivity reads only clientActivity, so
     * each must be set through its own setter.
     */
    public static void setActivity(Activity Activity1) { currentActivity = Activity1;}
    public static Activity getActivity() { return currentActivity; }
    public static void setClientActivity(Activity Activity1) { clientActivity = Activity1;}
    public static Activity getClientActivity() { return clientActivity; }

    /**
     * The PCP getters return the zero, false and 99 defaults, and the no external port message,
     * until the matching setters run.
     */
    public static int getPCPExternalIP() {return PCP_External_IP;}
    public static int getPCPExternalPort() {return PCP_External_port;}
    public static void setPCPExternalIP(int pcp_ip) {PCP_External_IP = pcp_ip;}
    public static void setPCPExternalPort(int pcp_port) {PCP_External_port = pcp_port;}
    public static Boolean getExternalAddressByPCP() {return externalAddressByPCP;}
    public static Boolean getPCPPortMappingSuccessfull() {return PCPPortMappingSuccessfull;}
    public static String getPCP_PortMapping_Msg(){return PCP_PortMapping_Msg;}
    public static int getPCP_PortMapping_RC(){return PCP_PortMapping_RC;}
    /**
     * These take a primitive boolean, so unlike the Boolean setters they cannot receive null.
     */
    public static void setExternalAddressByPCP(boolean ExtAdd) { externalAddressByPCP = ExtAdd;}
    public static void setPCPPortMappingSuccessfull(boolean msg) {PCPPortMappingSuccessfull=msg;}
    public static void setPCP_PortMapping_Msg(String msg) {PCP_PortMapping_Msg=msg;}
    public static void setPCP_PortMapping_RC(int RC) {PCP_PortMapping_RC=RC;}

    /**
     * The UPnP mapping getters start from the same defaults as the PCP ones above.
     */
    public static Boolean getExternalAddressByUpnp() {return externalAddressByUpnp;}
    public static Boolean getPortMappingSuccessfull() {return PortMappingSuccessfull;}
    public static String getIGW_PortMapping_Msg(){return IGW_PortMapping_Msg;}
    public static int getIGW_PortMapping_RC(){return IGW_PortMapping_RC;}
    /**
     * Each part of the outcome has its own setter, and none of them counts toward the change
     * counter.
     */
    public static void setExternalAddressByUpnp(boolean ExtAdd) { externalAddressByUpnp = ExtAdd;}
    public static void setPortMappingSuccessfull(boolean msg) {PortMappingSuccessfull=msg;}
    public static void setIGW_PortMapping_Msg(String msg) {IGW_PortMapping_Msg=msg;}
    public static void setIGW_PortMapping_RC(int RC) {IGW_PortMapping_RC=RC;}

    public static Boolean getIPv6() { return IPv6; }
    public static void setIPv6(Boolean ipv6) { IPv6 = ipv6;sel_nb++;}

    public static IPv6Address getLocalIP6() {return localIP6;}
    public static void setLocalIP6(IPv6Address ip) {localIP6 = ip;}
    public static IPv6Address getExternalIP6() {return externalIP6;}
    public static void setExternalIP6(IPv6Address ip) {externalIP6 = ip;}
    public static IPv6NetworkMask getSubnetMask6() {return subnet_mask6;}
    public static void setSubnetMask6(IPv6NetworkMask newMask) {subnet_mask6 = newMask;}

    public static Boolean getNoExtAccess() { return NoExtAccess; }
    public static void setNoExtAccess(Boolean noaccess) { NoExtAccess = noaccess;sel_nb++;}

    public static Boolean getSelfSigned() { return selfSigned; }
    public static void setSelfSigned(Boolean selfs) { selfSigned = selfs;sel_nb++;}

    /**
     * Both notification flags count toward the change counter.
     */
    public static Boolean getSendSms() { return sms; }
    public static void setSendSms(Boolean sms1) { sms = sms1;sel_nb++;}
    public static Boolean getSendEmail() { return email; }
    public static void setSendEmail(Boolean email1) { email = email1; sel_nb++;}

    public static Boolean getClub() { return Club; }
    /**
     * All four Club setters count toward the change counter; nothing here checks the message,
     * image file or URL.
     */
    public static void setClub(Boolean club) { Club = club;sel_nb++;}
    public static String getClubMessage() {return ClubMessage;}
    public static void setClubMessage(String Message) {ClubMessage = Message;sel_nb++;}
    public static String getClubImageFile() {return ClubImageFile;}
    public static void setClubImageFile(String ImageFile) {ClubImageFile = ImageFile;sel_nb++;}
    public static String getClubWebUrl() {return ClubWebUrl;}
    public static void setClubWebUrl(String WebUrl) {ClubWebUrl = WebUrl;sel_nb++;}

    public static exportitDB getDbHelper() {return dbHelper;}
    public static void setDbHelper(exportitDB helper) {dbHelper = helper;sel_nb++;}

    public static SQLiteDatabase getDbW() {return dbW;}
    public static void setDbW(SQLiteDatabase dbh) {dbW = dbh;sel_nb++;}

    public static SQLiteDatabase getDbX() {return dbX;}
    public static void setDbX(SQLiteDatabase dbh) {dbX = dbh;sel_nb++;}

    public static Boolean getDataCollectionRunning() { return DataCollectionRunning; }
    public static void setDataCollectionRunning(Boolean DataCollectionActive) { DataCollectionRunning = DataCollectionActive;sel_nb++;}

    public static Boolean getDataUpdateRunning() { return DataUpdateRunning; }
    public static void setDataUpdateRunning(Boolean DataUpdateActive) { DataUpdateRunning = DataUpdateActive;sel_nb++;}

    public static Boolean getPermissionReadExternalStorage() { return permission_read_external_storage; }
    public static void setPermissionReadExternalStorage(Boolean Permission) { permission_read_external_storage = Permission;sel_nb++;}

    public static Boolean getPermissionWriteExternalStorage() { return permission_write_external_storage; }
    public static void setPermissionWriteExternalStorage(Boolean Permission) { permission_write_external_storage = Permission;}

    public static Boolean getPermissionSendSMS() { return permission_send_sms; }
    public static void setPermissionSendSMS(Boolean Permission) { permission_send_sms = Permission;}

    public static Boolean getPermissionReadPhoneState() { return permission_read_phone_state; }
    public static void setPermissionReadPhoneState(Boolean Permission) { permission_read_phone_state = Permission;}

    public static Boolean getPermissionAccessCoarseLocation() { return permission_access_coarse_location; }
    public static void setPermissionAccessCoarseLocation(Boolean Permission) { permission_access_coarse_location = Permission;}

    public static Boolean getPermissionRecordAudio() { return permission_record_audio; }
    public static void setPermissionRecordAudio(Boolean Permission) {  permission_record_audio = Permission;}

    public static Boolean getWifiAP() { return WifiAP; }
    public static void setWifiAP(Boolean wifiap) { WifiAP = wifiap;sel_nb++;}

    public static String getWifiKey() { return WifiKey;}
    /**
     * Adds to the counter before storing the key, the reverse of the other counting setters; a
     * String assignment cannot fail, so the result is the same.
     */
    public static void setWifiKey(String WifiPsw) { sel_nb++;WifiKey = WifiPsw;}

    public static String getWifiSSID() { return WifiSSID; }
    public static void setWifiSSID(String ssid){WifiSSID=ssid;sel_nb++;}

    /**
     * The time is kept as the given string and is not parsed.
     */
    public static String getHttpSrvStartTime() { return HttpSrvStartTime; }
    public static void setHttpSrvStartTime(String time){HttpSrvStartTime=time;}

    /**
     * Only setHttpSrvRequestNb changes the count; nothing here increments it.
     */
    public static int getHttpSrvRequestNb() {return HttpSrvRequestNb; }
    public static void setHttpSrvRequestNb(int req_nb){HttpSrvRequestNb=req_nb;}

    public static List<String> getHttpSrvLog() {return HttpSrvLog; }
    public static void setHttpSrvLog(List<String> log){HttpSrvLog=log;}

    /**
     * Return the arrays themselves, so a caller's element writes change the shared slots; the
     * setters store the caller's array with no length check.
     */
    public static int[] getMcastChannelActive() {return MCAST_CHANNELS_ACTIVE;}
    public static void setMcastChannelActive(int[] channels){MCAST_CHANNELS_ACTIVE=channels;}
    public static int[] getMcastChannelLocal() {return MCAST_CHANNELS_LOCAL; }
    public static void setMcastChannelLocal(int[] channels){MCAST_CHANNELS_LOCAL =channels;}
    public static int[] getMcastChannelState() {return MCAST_CHANNELS_STATE; }
    public static void setMcastChannelState(int[] channels){MCAST_CHANNELS_STATE =channels;}

    /**
     * The multicast flag starts false, and its setter does not count toward the change counter.
     */
    public static void setEnableMulticast(Boolean enabled) { enableMulticast = enabled;}
    public static Boolean getEnableMulticast() {return enableMulticast; }

    public static int getImageDisplayDelay() { return imageDisplayDelay; }
    public static void setImageDisplayDelay(int delay){imageDisplayDelay=delay;}

    public static String getHotspot_SSID() { return hotspot_ssid; }
    public static void setHotspot_SSID(String ssid){hotspot_ssid=ssid;}

    public static String getHotspot_key() { return hotspot_key; }
    public static void setHotspot_key(String key){hotspot_key=key;}

    public static void setHotspotEnabled(Boolean enabled) { isHotspotEnabled = enabled; }
    public static Boolean getHotspotEnabled() { return isHotspotEnabled; }

    public static void setSplitInstallManager(SplitInstallManager splitInstallManager1) { splitInstallManager = splitInstallManager1; }
    public static SplitInstallManager getSplitInstallManager() { return splitInstallManager; }

    /**
     * Stores the caller's list, so getInstalledLanguages then returns that same object.
     */
    public static void setInstalledLanguages( ArrayList<InstalledLanguage>  languages) { installed_languages = languages; }
    public static  ArrayList<InstalledLanguage> getInstalledLanguages() { return installed_languages; }


}
