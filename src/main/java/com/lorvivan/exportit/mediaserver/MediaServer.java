/*
 * Builds and runs a UPnP/DLNA media server device on top of jUPnP. The constructor reads its
 * settings from ServiceParams and derives a base URL from the local address and the media server
 * port. It then binds the content directory, connection manager, AV transport and audio rendering
 * control services to their service managers, and packs them with an icon into a LocalDevice. The
 * device gets its details through a provider lambda that reads the volatile details field, so
 * LocalAddressChanged can swap in new details without rebuilding the device. A background thread,
 * started last in the constructor, fires LastChange events from the AV transport and rendering
 * control implementations until stop() interrupts it.
 */
package com.lorvivan.exportit.mediaserver;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.lorvivan.exportit.activity.ServiceParams;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.UUID;

import org.jupnp.binding.LocalServiceBinder;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.ServiceManager;
import org.jupnp.model.ValidationException;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.Icon;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.meta.UDAVersion;
import org.jupnp.model.profile.DeviceDetailsProvider;
import org.jupnp.model.types.BinHexDatatype;
import org.jupnp.model.types.DLNACaps;
import org.jupnp.model.types.DLNADoc;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.model.Protocol;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.ProtocolInfos;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;

/**
 * Main class of the UPnP / DLNA Digital Media Server
 */
public class MediaServer {

	// constants
	private static final String LOGTAG = "eXport-it MediaServer";
	/**
	 * Sleep between rounds of the push thread: with 1000, each of the two services fires roughly
	 * once per second, plus the time the fireLastChange calls themselves take.
	 */
	public static final long LAST_CHANGE_FIRING_INTERVAL_MILLISECONDS = 1000;


	/**
	 * Static, so it is shared by every MediaServer instance and overwritten by each construction.
	 */
	private static String curtime;
	/**
	 * Stays empty until a MediaServer has been constructed, so getStartTime returns "" before
	 * then.
	 */
	private static String start_time = "";

	// version of this server
	private static final int version = 1;
	/**
	 * Combined with version 1 into a UDADeviceType, which jUPnP publishes as the standard
	 * MediaServer:1 device type.
	 */
	private static final String deviceType = "MediaServer";
	/**
	 * Derived in the constructor from a name-based UUID, so it is stable for a given device rather
	 * than random per start.
	 */
	private UDN udn;

	// business variables
	private static InetAddress localAddress;
	/**
	 * Recomputed both in the constructor and in LocalAddressChanged from localIPAddress and
	 * mediaserverport.
	 */
	private String baseURLtxt = "";
	/**
	 * Left null if URL parsing fails on first construction, and then passed as null into
	 * DeviceDetails.
	 */
	private URL baseURL;
	private URI presentationURI;
	/**
	 * Compared against in LocalAddressChanged so that an unchanged address causes no update.
	 */
	private String localIPAddress = ""; 
	private String serialNumber = "87651234";
	private String upc = "export-it100";
	/**
	 * Static and never created here; it is null until setHttpServer is called.
	 */
	private static HttpServer httpsvr;
	/**
	 * Used only by getAddress; the advertised base URL uses mediaserverport instead.
	 */
	private int port = 8192;
	/**
	 * Overwritten in the constructor by the value from ServiceParams.
	 */
	private int mediaserverport = 49152;
	private String ServerName =	"eXport-it";
	private String iconhex ="";
	private byte[] icondata;
	/**
	 * Set to 4 in the constructor and passed to eXClients as the number of players.
	 */
	private int numberOfPlayers;
	private DLNADoc[] dlnaDocs;
	private DLNACaps dlnaCaps;

	//private primitives and placeholders
	private LocalService CMservice;
	/**
	 * Final, so it is assigned exactly once in the constructor, through an anonymous manager that
	 * supplies the constructor arguments.
	 */
	protected final ServiceManager<PeeringConnectionManagerService> connectionManager;  
	private LocalService AVTservice;
	protected final ServiceManager<eXAVTransportService> avTransport;
	private eXAudioRenderingControl ARC;
	private LocalService AudioRenderingservice;
	protected final ServiceManager<eXAudioRenderingControl> renderingControl;
	private LocalService service;
	private Icon devIcon;
	private LocalDevice localDevice;
	/**
	 * Volatile because the LocalDevice's provider lambda reads it from jUPnP threads while
	 * LocalAddressChanged may replace it from another thread.
	 */
	private volatile DeviceDetails details;
	/**
	 * Volatile because stop() sets it to null from another thread, and the push thread reads it to
	 * tell a requested stop from a real failure.
	 */
	private volatile Thread lastChangePushThread;
	/**
	 * Shared with eXClients; renderingControlLastChange is also handed to the rendering control
	 * implementation, so all of them report into the same LastChange objects.
	 */
	protected final LastChange avTransportLastChange = new LastChange(new AVTransportLastChangeParser());
	protected final LastChange renderingControlLastChange = new LastChange(new RenderingControlLastChangeParser());
	/**
	 * Reads the jUPnP service annotations on the service classes to build LocalService metadata.
	 */
	protected final LocalServiceBinder binder = new AnnotationLocalServiceBinder();
	/**
	 * Filled by eXClients for numberOfPlayers players; the same map object is given to the
	 * rendering control implementation and returned by getClients.
	 */
	protected final Map<UnsignedIntegerFourBytes, eXClient> clients;

	// the local Context object
	private Context context = null;

	//================================================================================
	// PROTOCOL INFO - DLNA
	//================================================================================

	// Define the protocol info
	final ProtocolInfos sourceProtocols = new ProtocolInfos(
			// audio/MP3
			new ProtocolInfo(
					Protocol.HTTP_GET, 
					"*", 
					"audio/mpeg", 
					"DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01700000000000000000000000000000"
					),	    
					// audio/MP4
					new ProtocolInfo(
							Protocol.HTTP_GET, 
							"*", 
							"audio/mp4a-latm", 
							"DLNA.ORG_PN=AAC_ISO;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01700000000000000000000000000000"
							),	    
							// audio/OGG
							new ProtocolInfo(
									Protocol.HTTP_GET, 
									"*", 
									"audio/ogg", 
									"DLNA.ORG_PN=OGG;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01700000000000000000000000000000"
									),
									// video/MPEG
									new ProtocolInfo(
											Protocol.HTTP_GET, 
											"*", 
											"video/mpeg", 
											"DLNA.ORG_PN=MPEG1;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000" 
											),
											// video/MPEG4
											new ProtocolInfo(
													Protocol.HTTP_GET, 
													"*", 
													"video/mp4", 
													"DLNA.ORG_PN=AVC_MP4_MP_SD_AAC_LTP;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000" 
													),
                                                    // video/3GPP
                                                new ProtocolInfo(
                                                        Protocol.HTTP_GET,
                                                        "*",
                                                        "video/3gpp",
                                                        "DLNA.ORG_PN=MPEG4_P2_3GPP_SP_L0B_AAC;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000"
                                                ),
													// video/AVI
													new ProtocolInfo(
															Protocol.HTTP_GET, 
															"*", 
															"video/avi", 
															"DLNA.ORG_PN=AVI;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000" 
															),
															// image/jpeg
															new ProtocolInfo(
																	Protocol.HTTP_GET, 
																	"*", 
																	"image/jpeg", 
																	"DLNA.ORG_PN=JPEG_LRG;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=00f00000000000000000000000000000" 
																	),
																	// image/gif
																	new ProtocolInfo(
																			Protocol.HTTP_GET, 
																			"*", 
																			"image/gif", 
																			"DLNA.ORG_PN=GIF_LRG;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=00f00000000000000000000000000000" 
																			),
																			// image/png
																			new ProtocolInfo(
																					Protocol.HTTP_GET, 
																					"*", 
																					"image/png", 
																					"DLNA.ORG_PN=PNG_LRG;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=00f00000000000000000000000000000" 
																					)
			);

	//================================================================================
	// PRESENTATION
	//================================================================================
	// messenger for service communication
	private static Messenger ServiceMessenger;
	/**
	 * Reused for every status message; each send obtains a fresh Message into it.
	 */
	private Message msg; 

	//================================================================================
	// CONSTRUCTOR(S)
	//================================================================================

	public MediaServer(InetAddress _localAddress) throws ValidationException {
	
		// Get the system context
		context = ServiceParams.getContext();
		// nameUUIDFromBytes gives a name-based UUID, so the same LOGTAG plus ANDROID_ID text
		// always yields the same UDN and the device keeps its identity across restarts; getBytes
		// uses the platform default charset.
		udn = new UDN(UUID.nameUUIDFromBytes((LOGTAG + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).getBytes()));

		// Prepare the DLNA document stucture
		dlnaDocs = new DLNADoc[] {new DLNADoc("DMS", DLNADoc.Version.V1_5), new DLNADoc("M-DMS", DLNADoc.Version.V1_5)};
		// DLNA Capabilities
		dlnaCaps = new DLNACaps(new String[] {"av-upload", "image-upload","audio-upload"});


		// get the local IP address
		localAddress = _localAddress;
		// The textual form decides the URL layout below; IPv6 literals contain colons, IPv4 ones
		// do not.
		localIPAddress = _localAddress.getHostAddress();
  		// get the server name
  		ServerName = ServiceParams.getServerName();	
  		// get the messenger
  		ServiceMessenger = ServiceParams.getServiceMessenger();
		// get the port number
		port = ServiceParams.getPortNb();
		// get the port number for the mediaserver
		mediaserverport = ServiceParams.getMediaServerPort();
		// Fixing weaknesses in server name
		if(ServerName.length() < 3) ServerName =  "eXport-it";
		// A non-positive port from settings falls back to 8192, just as a server name shorter than
		// 3 characters, such as "TV", is replaced by the default name above.
		if (port <= 0) port = 8192;

		// Compute the baseURL
	    if (localIPAddress.contains(":")){
	    	baseURLtxt = "http://[" + localIPAddress + "]:" + mediaserverport;
	    }
	    else{
	    	baseURLtxt = "http://" + localIPAddress + ":" + mediaserverport;
	    }
		
		
		// prepare the BaseURL
		try {
			// A parse failure is only logged, so construction continues with baseURL still null.
			baseURL = new URL(baseURLtxt);
		} catch (MalformedURLException e) {
			Log.v(LOGTAG,"malformed baseURL " + e);
		}

		// prepare the Presentation URI
		// we reuse the baseURL
		try {
			// The same text is used as the presentation URI, so control points are pointed at the
			// server root.
			presentationURI = new URI(baseURLtxt);
		} catch (URISyntaxException e) {
			Log.v(LOGTAG,"syntax error presentationURI " + e);
		}
		// set the device type
		UDADeviceType myUDADeviceType = new UDADeviceType(deviceType, version);

		// begin Device Identity definition
		details = new DeviceDetails(baseURL,ServerName , new ManufacturerDetails("(c) Example Media Works"), new ModelDetails(ServerName, ServerName + " MediaServer for Android", "v1.2"), serialNumber, upc, presentationURI, dlnaDocs,dlnaCaps);
		// end of Device Identity definition
		
		
		// set the number of players
		numberOfPlayers = 4;

		
		// set up the clients array
		clients =  new eXClients(numberOfPlayers, avTransportLastChange, renderingControlLastChange);

		// create the Connection manager
		CMservice = binder.read(PeeringConnectionManagerService.class);
		// The anonymous subclass overrides createServiceInstance so the implementation is built
		// with constructor arguments instead of the manager's default instantiation.
		connectionManager = new DefaultServiceManager<PeeringConnectionManagerService>(CMservice) {
			@Override
			protected PeeringConnectionManagerService createServiceInstance() throws Exception {
				// Advertises sourceProtocols as the protocols this device can serve, and passes
				// null for the sink side.
				return new PeeringConnectionManagerService(sourceProtocols, null);
			}
		};
		// Links the service metadata to its manager so jUPnP can reach the implementation through
		// the service model.
		CMservice.setManager(connectionManager);
		
		// create the AV Transport service
		AVTservice = binder.read(eXAVTransportService.class);		      
		avTransport = new DefaultServiceManager<eXAVTransportService>(AVTservice) {
			@Override
			protected eXAVTransportService createServiceInstance() throws Exception {
				// Builds the AV transport with its state machine class and
				// eXRendererNoMediaPresent as the initial state.
				return new eXAVTransportService<eXRendererStateMachine>(eXRendererStateMachine.class,eXRendererNoMediaPresent.class);
			}
		};
		AVTservice.setManager(avTransport);
		
		// create the Audio Rendering Control service
		AudioRenderingservice = binder.read(eXAudioRenderingControl.class);		      
		renderingControl = new DefaultServiceManager<eXAudioRenderingControl>(AudioRenderingservice) {
			@Override
			protected eXAudioRenderingControl createServiceInstance() throws Exception {
				// Shares the rendering-control LastChange and the clients map with eXClients, so
				// volume changes from a control point and client state meet in the same objects.
				return new eXAudioRenderingControl(renderingControlLastChange,clients);
			}
		};
		AudioRenderingservice.setManager(renderingControl);

		// Create the ContentDirectory Service
		service = new AnnotationLocalServiceBinder().read(ContentDirectoryService.class);           		      
		// This manager builds the implementation from the class itself, so ContentDirectoryService
		// is created without arguments, unlike the three services above.
		service.setManager(new DefaultServiceManager<ContentDirectoryService>(service, ContentDirectoryService.class));

		// Create the device icon (48x48 PNG)
		devIcon = createDefaultDeviceIcon();

		// Create the device
		localDevice = new LocalDevice(new DeviceIdentity(udn), new UDAVersion(),
					myUDADeviceType,
					(DeviceDetailsProvider) info -> details,
					new Icon[]{devIcon},
					new LocalService[]{service,CMservice,AVTservice,AudioRenderingservice}, null);

		localAddress = _localAddress;
		
		
		// store the current time
		Calendar cal = Calendar.getInstance(); 
		// 24-hour pattern, formatted in the default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		curtime = sdf.format(cal.getTime());
		// Kept in the static start_time so getStartTime can report when the server started.
		start_time = curtime;

		// send the starting status to the presentation
		if(ServiceMessenger != null){
			// Message.obtain takes a recycled Message from the global pool; with a null target
			// handler, it is only a payload for Messenger.send.
			msg = Message.obtain(null,9722, 0, 0,"OK");
			try {
				// A RemoteException is logged, not rethrown, so the server still starts when the
				// receiving side is gone.
				ServiceMessenger.send(msg);
			} catch (RemoteException e) {
				Log.v(LOGTAG," UPnP Media Server remote exception sending message status to service!!!");
			}

		}else{
			// Without a messenger, the start is only logged and nobody is notified.
			Log.v(LOGTAG," the Service messaging system is NULL!!!");
		}

		// send the LastChange events of the renderer services
		runLastChangePushThread();
	}

	//================================================================================
	// PUBLIC INTERFACE
	//================================================================================

	public LocalDevice getDevice() {
		// Returns the device assembled in the constructor; it is never rebuilt, even when the
		// address changes.
		return localDevice;
	}

	public HttpServer getHttpServer(){
		// Null until setHttpServer has been called.
		return httpsvr;
	}

	public static void setHttpServer(HttpServer server){
		// Static, so it replaces the server seen by every MediaServer instance.
		httpsvr = server;
	}

	public String getAddress(){
		return localAddress.getHostAddress() + ":" + String.valueOf(port);
	}

	public LocalService getService() {
		// Returns the content directory service only, not the three renderer services.
		return service;
	}
	
	public String getStartTime(){
		// Set once per construction, so a newer instance overwrites the time seen by older ones.
		return start_time;
	}
	//================================================================================
	// PRIVATE FUNCTIONS
	//================================================================================

	protected Icon createDefaultDeviceIcon() {
		// The PNG icon is kept inline as hex text, so no resource file is needed.
		iconhex = "89504e470d0a1a0a0000000d49484452000000300000003008060000005702f9870000000473424954080808087c086488000000097048597300000f1200000ec401f73bfa9d00000bcd494441546881d59a79905dc575c67fbddc7bdf7bf366d78284ac005a1c19b145c8320e4823b3c420e354e2e072c01842424c3011c126250ac761145be5b5940aa9245e8a18a7e2f2824d705c65b324b604d82c36914d614b06494483f048339af56df7dd7bbb3b7ff49d371212188d0045a7aa6bbadeeb7bfa3bdda7bff3f57d237819bbeb7fdc1a077d0002fa10beff469a73f44ff5ffec77c4c6238d112ffde0aea7dd1a69d9f2fac19ab939d872ddd962edc19f1d12c0577eee7e086ffc4a1fb509faae39536cf5dddcfefd69f7c3e391263335e1e8bbea4cb155037cf569b7469c40e073eb07d60a806ffcc2b9e38b6566e61cfdfa9bbf746be4f1463243b3d0a7b5a7c8d7c4040e290001d681dfd7c39d4be1c709c001c68173470f420afab494479ce3a88197b4a3a7e8e8081d81847a0663b1602c9664393889a3a7e098d3e6e80c1d4240621c63b16024964c3605f628c16829e813c71040201c0bda0d1d912554a084400ae8886076c9514f1d039312291cf3ca8eb28640fb679d032da1a02c3d054b25110c54144df3ea935a2b3973f6913816766474459e03042005282910029483308242b7c50291f2df4b217cfae4a9660528e9e88c1c6fc2b07be2d50720bdc399b5eec852d296cc3a1ca084df52253d482505cf3c1d7372cf0ee675eca0a76d075ffa9751940421414a1fac96022504ce390acad21e18e2aae1dad53b58b7e419d62d79864fad1f38328e6309a02b321803ce7af0520a2c905a476a2da9712c3fabc02d1fe96dadd81d1f1b66d7ee26c680310ee71c52f82044be33dd91e14b9b7ecdf0600640d72cc5fabf9b7f6c0128e188a4a54d5bcada520e2c4afa8328250821c82cc4a9a59138e2d491181fc4adb7f5f2e6df0e01a8d71d37fdc520a9b124c6d1348ecc3ac853cb013ffaef49eeffd6782be85b36cda7ab571f1197f8c1f3afa688393a024357c1500a044a801060ac3f88532490643918f254527e650329d8f654834bd6eec15a3f76f33fcee5ca6bbab039782dbdaf5f0fa55cf2f60186870c0097bda79d5b3fb79097a34a297230afd43ac28caec850c85946084ff62acf738120358ed4ba5650cee5871aef63e55b4b7ce82fbba753e9a3c30cbe98e21c641612e3ffdeb161b8057ece498adb3fd14b5119847047c6f7f09e57da0147200c1d61465ab3fcecc9983dbb53aa7543b92c59ba2ce2ad6f2b12843e80cc7ad04240a004a112044a1228bf23716c59b56237bb76a5005cfc7b25befc8d05a4992781fbbf3bc98d7fb2bf35f7e6bbe770c1da36a454d46d84e37076128f0ebc720093fb6b7cfe3307f8de7d55b2f4f0115ddd920f7db89b0f5cdf0542b45626903e80504b4205819228018f3c5ae3a277ec616ad67ff8c25c2effc376f60f19d6ad1e6074244f9df796f8c8c77b099424d20223232cc1e12974f8c17048e1502263fb4f27b8f29201fef39e238307181fb36cfad808375fbf0f9bef00790a39c0e1c8d5055208565f50e6833774b59ebfe3b661868632fef6aff7b7c0cf9ea7b86a7d278dc492660e6b41b994403491c2b6a48814201edb7bf00ef899a54b18dc1373f5ba17a94cfaaf57fd6e816b6fe862e5ca223ddd8ae17d19dfb9b7c2df7f769446dd8fb9f1966efeea364f994a42a005919214029f4a5af8e23531615871ce2e5e18f03479ea22cdf3bbb21686dbffa987e52b0b7416253da580b648424e1aa90523235f481088275f9c0ec0394b963609a4e5a62b0779f24731007f7a43271b36ce02e1d3620a9012f0c46375def5ce01d214b486071f5fc8492707282908b520cac76b2951790a1b0b0f3e54e18fdefd022f6597cbfeb8c4fb6eee200a2473ca9a9eb2a614f80713eba8362d9915281d21a5424a72a6c0d18863923465fbb6b805fef43342367e722ea1969e7584073305ecfcf3dbb8e146cf2e5906f77c6d9266e6488ddffea6f13521ce2c71e66864be7fdeea12575cd57108f8f90b1557afef440a286a41319414b420ca5ba804c2419c642469428edd2284233319f524c358c703dfadb69c5effe7dd14b4f0fa2557ae02871002257c50ef796f676bfce30f3748334b92836f66d6834f1d8dc41227be1fa78ed3cf8a0e0960d1b200150aac03a9402b412190b4478a62205b72a399591a490658f45429af36126a7186d1926d3f69b69c5e707e1b427ae56e2d181cc60a32e333cf3ac7a98ba7d9e1f95d0971e690c61158879682540b9474481f3dd639f6be90f2d98f8f1c12c0230f345871718dd3df16618c420a0895a0144a9ac631191b1aa9a5d6b428e5e82e1bb4e76d4723cd68a49634b3ecdd334d392b57ecc6f3093ed1dcd47939987da7f37872dcaf344060048112a446a2a5cb0b2058ebf89b5b86a85572152ba62f3f777f7a920d7775532e28bf6ba9a39a7849524f2cd5a6a1d63444a102406ae5f57b9ae7ea583da35ab12d40d682b5226fd3559616391e7a08ad854a9c31d1489968182ab19fb4d2b4549bbeffd5bbc779f2517fc6a4820d77f6d0dee5fd8c0f3bbef5cf1546ab2907aa29439594c18984c18984fd9594916a463db118eb795a6b25b1d6e21064d651691a442eaa00aeb8be1dad456b9d75ae6f94cc572e079d59479239e2d4325a4b3116c2c0528c149196b9da847d7b333effe969a176f9b56d2c3d37e48a9bcbfcebc60a004fdd9fb2fcfc1af6ed8ec94646315018e3188f33261a195a2984905e8a4f6d612190c85c50b5754265d44f70c68501f316689484484bda2245219004dad3a8c3ef5e33b54cc686895aca783d23358e404bda324b31d23e0060f3ed23c40dbf3c0b166b2e7e7f1b9371c6e2f3346f5ea5f8d513be98dd77678339a729c63b3202e51734cd1c420a3a43413154845aa2552e5e66b7478cd4526a4dcbdc53149551efe8273fae71ce4521052d29858a7aa42846cad70129703832e365f4643da3122734538bb12013439c1a0a4d4314681efe769d1ddbfcf9521adeb7a14c35c98813432331acb92ee07f9f31346b3031040f7da541dfb5617ef1918481a4230a29458ade728896d2ab5184a01c057416028aa1e22daba6e96ddb432969ea881347b56918af678c5513466ba96fd58cd15ac2683561a29e524fbca89bbad85463cb782d65e7af62bef3c55acb6fdf9511e59360a29652a9a7349a864287a0ef9a6946fbd98319fb9e33beee0492b682a65c54cceb2c30bb1ce677087c21d352704a6f9137f5145873799942c93bd9bbddf28b2d8642a4514a618038735463c3582d65a49a70603261bc96d2482d520aa250538802b49658eba8360cf77cae4296789f7317c1f2774ac6aa4d2a8d94666a70f8943bf792224bce9dbaf50b1efa424a6731627667c4dcce8865f3cafc566f0925051250eb37f4f7b714a496b4479aa82871daf1f31ffb7af0ec4f33a240b0e48c885251510c3406c88cf3f700e318dc6578ecde84ca3ec192b30a045a20a5c43a78fcde845f3eec994d05b0ee564d58cedf1de1156510288aa1a6540c58b6a2c013df8fc9526854a03d545c7a6937a7cd6e635639422be9af9f02c4732387cb69eb2c8dc4f2a98feee3eb5f9e668cb676c1d9ab8a2c3825c44acbd08184fd7b0d7b9fcba88e7937efbfa98b0f7e7816c3d584c189263bb737b9f3c6714caed52eb85a73f665baa54e95928481220a14c550d11629e677453cf5fd984d1b865a547bcf03a772e6396d2f858ad839faf2f701e71cfff6c511366fda4fadfa9b6f9eb3e72a3eb1f9642ebcb403eb1c03c331d7bd7b0f03cf7af40b4f575cbda99c4b6c879412ad24a1564481a01c2916f61639a5b78814820ffcc1f33cfe481d80a56f89b8ef078b08c3432f35af18c0948d8d66fcc7d7c7d8fa5f559edd1e337ac02025b4772a4e5d14b2fcec226b2e2a73deea3241303dc1b33b62be77df04d5d857f9b32e0c699f25c8f2cb82528250490a81a4b3a499df19d1550a50d2fbd8bb27e1db5f1b6bf9bbf4f73b59baac70f401bc16669daf15f5c49018ff02512941294f1d39c3d7837a5ae7bcbe260514434931940729ab836d6638f431e29a91cd6cad8f6c27ea4f032d93d6dafee30de258ecc4df81e30de0584d00ec1cb527e48f7c20fa2580756ecbd46ba813a949d8220196f6aab5aff9e2bceee6fa4feb115b5b67c022fb8e1b96a335e7b62ceed11be1a043bcb4476cb5c83e9f4eff9fcdf52feed5ad8c396251dc399add611d7d5288be370cd76f34d72f515b4eebf1ffe43165ff075d5e8d7b42033cc00000000049454e44ae426082";
		// BinHexDatatype.valueOf converts the hex text into raw bytes; the bytes are also kept in
		// icondata.
		icondata = new BinHexDatatype().valueOf(iconhex);
		// Declared as a 48x48 PNG with depth 8, served under the name exportit.png.
		return new Icon("image/png", 48, 48, 8, "exportit.png",icondata);
	}

    /**
     * Thread that pushes the last changes of the AV Transport and Rendering control service state variables.
     */
    protected void runLastChangePushThread() {
        // The anonymous Thread reads the two managers on each round, so it must start only after
        // both are assigned.
        lastChangePushThread = new Thread() {
            @Override
            public void run() {
                // A failure ends the loop; if lastChangePushThread still points to this thread, no
                // stop was requested and the exception is rethrown as a RuntimeException,
                // otherwise stop() caused it and the thread ends quietly.
                try {
                    // The loop has no exit condition; only an exception, normally the interrupt
                    // from stop(), ends it.
                    while (true) {

                        // getImplementation goes through the service manager, which may create the
                        // AV transport implementation on first use.
                        avTransport.getImplementation().fireLastChange();

                        renderingControl.getImplementation().fireLastChange();

                        // Throws InterruptedException when stop() interrupts the thread while it
                        // sleeps.
                        Thread.sleep(LAST_CHANGE_FIRING_INTERVAL_MILLISECONDS);
                    }
                } catch (Exception ex) {
                    // stop() interrupts the thread, which may be waiting for a service's lock
                    if (lastChangePushThread == this) throw new RuntimeException(ex);
                }
            }
        };
        // Called last in the constructor, after every manager field is set.
        lastChangePushThread.start();
    }

    /**
     * Accessor method for the clients
     */
    public synchronized Map<UnsignedIntegerFourBytes, eXClient> getClients() {
        // Returns the live map held by the server, so changes made through it are seen by
        // eXClients and the rendering control.
        return clients;
    }

    // Accessor methods for services
    public ServiceManager<PeeringConnectionManagerService> getConnectionManager() {
		// The same manager given to the connection manager LocalService, so both reach one
		// implementation.
		return connectionManager;
	}

	public ServiceManager<eXAVTransportService> getAvTransport() {
		return avTransport;
	}

	public ServiceManager<eXAudioRenderingControl> getRenderingControl() {
		return renderingControl;
	}

	/**
	 * Updates the device details with a new local ip address
	 * It is called by the accompanying Service when detecting a change of local address
	 * @param _localAddress the new local address
	 */
	public void LocalAddressChanged(InetAddress _localAddress){
		// we only update the device if the IP address has changed
		if (!_localAddress.getHostAddress().equals(localIPAddress)){
			// Reached only when the textual address differs; calling again with the same address
			// does nothing and sends no message.
			localIPAddress = _localAddress.getHostAddress();
			localAddress=_localAddress;

			// Compute the baseURL
		    if (localIPAddress.contains(":")){
		    	// Same bracketing rule as in the constructor; mediaserverport is unchanged, so
		    	// only the host part moves.
		    	baseURLtxt = "http://[" + localIPAddress + "]:" + mediaserverport;
		    }
		    else{
		    	baseURLtxt = "http://" + localIPAddress + ":" + mediaserverport;
		    }
			try {
				// On failure, baseURL keeps its previous value because the assignment never
				// happens.
				baseURL = new URL(baseURLtxt);
			} catch (MalformedURLException e) {
				Log.v(LOGTAG,"malformed baseURL " + e);
			}

			// prepare the Presentation URI
			// we reuse the baseURL
			try {
				// On failure, presentationURI likewise keeps its previous value.
				presentationURI = new URI(baseURLtxt);
			} catch (URISyntaxException e) {
				Log.v(LOGTAG,"syntax error presentationURI " + e);
			}

            // recreate the device details
			DeviceDetails devDetail = new DeviceDetails(baseURL,ServerName , new ManufacturerDetails("(c) Example Media Works"), new ModelDetails(ServerName, ServerName + " MediaServer for Android", "v1.0"), serialNumber, upc, presentationURI, dlnaDocs, dlnaCaps);

			// update the device
			details = devDetail;

            // notify the presentation
            if(ServiceMessenger != null){
                // By now the details field already holds the new values, and the provider lambda
                // returns them on its next call; the presentation gets the same status message as
                // at startup.
                msg = Message.obtain(null,9722, 0, 0,"OK");

                try {
                    ServiceMessenger.send(msg);
                } catch (RemoteException e) {
                    // As at startup, send failures are only logged, so the address update itself
                    // still counts as done.
                    Log.v(LOGTAG," UPnP Media Server remote exception sending message status to service!!!");
                }

            }else{
                Log.v(LOGTAG," the Service messaging system is NULL!!!");
            }

			
		}
	}

	public void stop() {
		// The thread is copied to a local before the field is cleared, so it can still be
		// interrupted afterwards.
		Thread pushThread = lastChangePushThread;
		// Clearing the field before interrupting is what lets the push thread's catch block see
		// null and exit without throwing.
		lastChangePushThread = null;
		// Wakes the thread from its sleep or from waiting on a service lock, which makes it leave
		// its loop through the catch block.
		pushThread.interrupt();
	}
}
