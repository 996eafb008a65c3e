/*
 * Configures a jupnp UPnP control point on Android. The constructor builds the SOAP, GENA and
 * datagram processors and the UDA 1.0 SAX descriptor binders once, and the overridden getters hand
 * those same objects back to the library instead of building new ones. When the library starts its
 * transport, it calls createNetworkAddressFactory and createMulticastReceiver, which read the
 * Wi-Fi manager, SSDP port and datagram cap held here. The processors, multicast receiver and
 * datagram I/O sit in static fields, so every instance's getters return whatever the newest
 * constructor or create call stored. The setters only store values, so they must run before the
 * library creates the part that reads them.
 */
package com.lorvivan.exportit.activity;

import android.net.wifi.WifiManager;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.binding.xml.DeviceDescriptorBinder;
import org.jupnp.binding.xml.ServiceDescriptorBinder;
import org.jupnp.binding.xml.UDA10DeviceDescriptorBinderSAXImpl;
import org.jupnp.binding.xml.UDA10ServiceDescriptorBinderSAXImpl;
import org.jupnp.model.Namespace;
import org.jupnp.transport.Router;
import org.jupnp.transport.impl.DatagramIOConfigurationImpl;
import org.jupnp.transport.impl.DatagramIOImpl;
import org.jupnp.transport.impl.DatagramProcessorImpl;
import org.jupnp.transport.impl.GENAEventProcessorImpl;
import org.jupnp.transport.impl.MulticastReceiverConfigurationImpl;
import org.jupnp.transport.impl.MulticastReceiverImpl;
import org.jupnp.transport.impl.SOAPActionProcessorImpl;
import org.jupnp.transport.spi.DatagramIO;
import org.jupnp.transport.spi.DatagramProcessor;
import org.jupnp.transport.spi.GENAEventProcessor;
import org.jupnp.transport.spi.MulticastReceiver;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.SOAPActionProcessor;
import org.jupnp.transport.spi.StreamServer;

/**
 * Cling configuration that builds the datagram and multicast parts from this class's own fields;
 * the stream client is the library's, and there is no stream server. Network addresses come from
 * AndroidNetworkAddressFactory over the given WifiManager.
 */
public class AndroidUpnpClientConfiguration extends DefaultUpnpServiceConfiguration {

    public Router router;
    /**
     * Used as the namespace base path. It is filled only if localAddress is non-null when the
     * constructor reaches its URL step.
     */
    public String baseURL = "";

    /**
     * Read by the constructor's URL step. The constructor argument goes
     * only to the base class, so this field changes only through setListenPort.
     */
    private int streamListenPort = 49152;

    private int streamBufferSizeKilobytes = 64;
    /**
     * Boxed but never null: it starts true and setTcpNoDelay takes a primitive.
     */
    private Boolean streamTcpNoDelay = true;

    /**
     * UDP port the multicast receiver listens on; 1900 is the SSDP port. It is read each time
     * createMulticastReceiver runs.
     */
    private int port = 1900;
    /**
     * Largest datagram, in bytes, that the multicast receiver is configured to accept.
     */
    private int maxDatagramBytes = 640;

    private int maxTotalConnections = 1024;
    private int connectionTimeoutSeconds = 5;
    private int dataReadTimeoutSeconds = 5;

    private int socketbuffersize = 32 * 1024;
    private String contentCharset = "UTF-8";
    /**
     * Static, so setProductName and setProductVersion change them for every instance of this class.
     */
    private static String productName = "eXport-it";
    private static String productVersion = "1.0";

    /**
     * createMulticastReceiver overwrites this with the SSDP group address each time it runs. If
     * resolution threw, the field keeps its earlier value.
     */
    private InetAddress group;
    
    /**
     * Null after construction until setLocalInetAddress runs; getLocalInetAddress returns it
     * unchanged.
     */
    private InetAddress localAddress;
    /**
     * Public and read when createNetworkAddressFactory is called, so replacing it affects only
     * factories built after the change.
     */
    public WifiManager wifiManager;

    /**
     * Static, like the other processors, receiver and datagram I/O: each constructor run or create
     * call replaces the object that every instance's getter returns.
     */
    private static DatagramProcessor datagramProcessor;
    private static SOAPActionProcessor soapActionProcessor;
    private static GENAEventProcessor genaEventProcessor;
    private DeviceDescriptorBinder deviceDescriptorBinderUDA10 = null;
    private ServiceDescriptorBinder serviceDescriptorBinderUDA10 = null;
    private static MulticastReceiver multicastReceiver;
    private static DatagramIO datagramIO;
    private Namespace namespace = null;

    public AndroidUpnpClientConfiguration(WifiManager wifiManager) {
        this(wifiManager, 49152);
    }

    public AndroidUpnpClientConfiguration(WifiManager wifiManager, int streamListenPort) {

        super(streamListenPort, 0, false);

        this.wifiManager = wifiManager;
        this.localAddress = null;

        // The getters never build on demand, so these steps are what keep them from returning
        // null.
        datagramProcessor = createDatagramProcessor();
        soapActionProcessor = createSOAPActionProcessor();
        genaEventProcessor = createGENAEventProcessor();
        
        deviceDescriptorBinderUDA10 = createDeviceDescriptorBinderUDA10();
        serviceDescriptorBinderUDA10 = createServiceDescriptorBinderUDA10();
        
        if (localAddress != null) {
            if (localAddress instanceof Inet6Address) {
                baseURL = "http://[" + localAddress.getHostAddress().toString() + "]:" + this.streamListenPort;
            } else {
                baseURL = "http://" + this.localAddress.getHostAddress().toString() + ":" + this.streamListenPort;
            }
        }
        
        namespace = createNamespace(baseURL);

        // Sets a process-wide property naming the xmlpull SAX2 driver, the property SAX's
        // XMLReaderFactory reads when asked for a default reader. It affects every component in
        // the process, not only this configuration.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
    }

    @Override
    public DatagramIO createDatagramIO(NetworkAddressFactory networkAddressFactory) {
        // Uses the library's default datagram settings; none of this class's port or size fields
        // reach it. The result is also kept in the static datagramIO.
        return datagramIO = new DatagramIOImpl(new DatagramIOConfigurationImpl());
    }

    @Override
    public DatagramProcessor createDatagramProcessor() {
        return datagramProcessor = new DatagramProcessorImpl();
    }

    @Override
    public DeviceDescriptorBinder createDeviceDescriptorBinderUDA10() {
        return deviceDescriptorBinderUDA10 = new UDA10DeviceDescriptorBinderSAXImpl();
    }
    
    @Override
    public GENAEventProcessor createGENAEventProcessor() {
        return genaEventProcessor = new GENAEventProcessorImpl();
    }

    @Override
    public MulticastReceiver createMulticastReceiver(NetworkAddressFactory networkAddressFactory) {
        // SSDP multicast group
        try {
            // The argument is a literal address, so no name lookup is made. If the exception is
            // ever thrown, it is swallowed and group keeps whatever it held before.
            group = InetAddress.getByName("239.255.255.250");
        }
        catch (UnknownHostException e) {
        }
        // Port and datagram cap default to 1900 and 640 bytes unless setPort or
        // setMaxDatagramBytes ran before this call.
        MulticastReceiverConfigurationImpl configurationImpl = new MulticastReceiverConfigurationImpl(group, port);
        configurationImpl.setGroup(group);
        configurationImpl.setPort(port);
        configurationImpl.setMaxDatagramBytes(this.maxDatagramBytes);
        return multicastReceiver = new MulticastReceiverImpl(configurationImpl);
    }

    public Namespace createNamespace(String baseURL) {
        // Also stores the result in the namespace field, so a later call replaces the one built in
        // the constructor.
        return namespace = new Namespace(baseURL);
    }

    @Override
    public NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
        // The port arguments are not used. Addresses come from the Wi-Fi state seen through
        // wifiManager.
        return new AndroidNetworkAddressFactory(wifiManager);
    }

    @Override
    public SOAPActionProcessor createSOAPActionProcessor() {
        return soapActionProcessor = new SOAPActionProcessorImpl();
    }

    @Override
    public ServiceDescriptorBinder createServiceDescriptorBinderUDA10() {
        return serviceDescriptorBinderUDA10 = new UDA10ServiceDescriptorBinderSAXImpl();
    }

    @Override
    public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
        // None: the control point searches and reads descriptors through the datagram I/O and the
        // library's stream client, and serves nothing. jupnp's Jetty stream server is one servlet
        // container per process, which the media server's stack (AndroidUpnpServiceImpl) holds when
        // both run: a second one would get the server's servlet, and stopping it would stop both.
        return null;
    }

    @Override
    public DatagramProcessor getDatagramProcessor() {
        return datagramProcessor;
    }

    @Override
    public DeviceDescriptorBinder getDeviceDescriptorBinderUDA10(){
        return deviceDescriptorBinderUDA10;
    }

    @Override
    public int getRegistryMaintenanceIntervalMillis() {
        // jupnp's registry maintenance runs every 3000 ms, that is, every 3 seconds.
        return 3000;
    }

    @Override
    public GENAEventProcessor getGenaEventProcessor() {
        return genaEventProcessor;
    }

    /**
     * Null unless setLocalInetAddress has been called.
     */
    public InetAddress getLocalInetAddress() {
        return localAddress;
    }

    @Override
    public ServiceDescriptorBinder getServiceDescriptorBinderUDA10() {
        return serviceDescriptorBinderUDA10;
    }

    @Override
    public SOAPActionProcessor getSoapActionProcessor() {
        return soapActionProcessor;
    }

    public void setBufferSizeKilobytes(int streamBufferSizeKilobytes) {
        this.streamBufferSizeKilobytes = streamBufferSizeKilobytes;
    }

    public void setConnectionTimeoutSeconds(int connectionTimeoutSeconds) {
        this.connectionTimeoutSeconds = connectionTimeoutSeconds;
    }

    public void setContentCharset(String contentCharset) {
        this.contentCharset = contentCharset;
    }

    public void setDataReadTimeoutSeconds(int dataReadTimeoutSeconds) {
        this.dataReadTimeoutSeconds = dataReadTimeoutSeconds;
    }

    public void setGroup(InetAddress group) {
        this.group = group;
    }

    /**
     * Only stores the port: baseURL and the namespace built in the constructor keep the value they
     * were given.
     */
    public void setListenPort(int listenPort) {
        this.streamListenPort = listenPort;
    }

    /**
     * Does not rebuild baseURL or the namespace; the constructor fixed both.
     */
    public void setLocalInetAddress(InetAddress localInetAddress) {
        this.localAddress = localInetAddress;
    }

    public void setMaxDatagramBytes(int maxDatagramBytes) {
        this.maxDatagramBytes = maxDatagramBytes;
    }

    public void setMaxTotalConnections(int maxTotalConnections) {
        this.maxTotalConnections = maxTotalConnections;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProductName(String productName) {
        AndroidUpnpClientConfiguration.productName = productName;
    }

    public void setProductVersion(String productVersion) {
        AndroidUpnpClientConfiguration.productVersion = productVersion;
    }

    public void setSocketBufferSize(int socketBufferSize) {
        this.socketbuffersize = socketBufferSize;
    }

    public void setTcpNoDelay(boolean tcpNoDelay) {
        this.streamTcpNoDelay = tcpNoDelay;
    }
}
