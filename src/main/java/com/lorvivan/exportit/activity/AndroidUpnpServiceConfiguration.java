/*
 * Configures the jupnp stack that serves this app's UPnP device on Android. The constructor keeps
 * the Wi-Fi manager, local address and listen port, and creates one executor, the SOAP, GENA and
 * datagram processors, and the UDA 1.0 SAX descriptor binders. It then derives baseURL from the
 * address and port and builds the namespace from it. The overridden getters return these prebuilt
 * objects. When the library starts its transport, it calls the create methods for the network
 * address factory, datagram I/O, multicast receiver and a Jetty stream server. Later setters reach
 * only the parts created after them, never the namespace.
 */
package com.lorvivan.exportit.activity;

import android.net.wifi.WifiManager;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;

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
import org.jupnp.transport.impl.jetty.JettyTransportConfiguration;
import org.jupnp.transport.spi.DatagramIO;
import org.jupnp.transport.spi.DatagramProcessor;
import org.jupnp.transport.spi.GENAEventProcessor;
import org.jupnp.transport.spi.MulticastReceiver;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.SOAPActionProcessor;
import org.jupnp.transport.spi.StreamServer;

/**
 * Unlike the control-point configuration, it runs a stream server, takes the local address from
 * its caller, and overrides getNamespace and the default executor.
 */
public class AndroidUpnpServiceConfiguration extends DefaultUpnpServiceConfiguration {

    public final static String LOGTAG = "eXportUPnPServiceConfig";

    public Router router;
    public String baseURL = "";

    private int streamBufferSizeKilobytes = 64;
    private Boolean streamTcpNoDelay = true;

    private int port = 1900;
    private int maxDatagramBytes = 640;

    private int maxTotalConnections = 1024;
    private int connectionTimeoutSeconds = 5;
    private int dataReadTimeoutSeconds = 5;

    private int socketbuffersize = 32 * 1024;
    private String contentCharset = "UTF-8";
    private static String productName = "eXport-it";
    private static String productVersion = "1.0";

    private InetAddress localAddress;
    private InetAddress group;
    /**
     * Copied from the constructor argument and read by createStreamServer. setListenPort therefore
     * moves the server only if it runs before the library creates it, and it never changes
     * baseURL.
     */
    private int streamListenPort;

    /**
     * Static, so each constructor overwrites it for all instances, and every network address
     * factory uses whichever manager was stored last.
     */
    public static WifiManager wifiManager;

    /**
     * Set on each createStreamServer call.
     */
    private StreamServer streamServer = null;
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

    /**
     * Created once in the constructor. getDefaultExecutorService always returns this same instance.
     */
    private final ExecutorService defaultExecutor;

    public AndroidUpnpServiceConfiguration(WifiManager wifiManager,
                                           int streamListenPort, InetAddress localAddress) {

        super(streamListenPort, 0, false);

        AndroidUpnpServiceConfiguration.wifiManager = wifiManager;
        this.localAddress = localAddress;
        this.streamListenPort = streamListenPort;
        
        // Must be assigned here because the field is final. createDefaultExecutorService makes a
        // new executor on every call, so only this stored one is shared.
        this.defaultExecutor = createDefaultExecutorService();
        
        // The getters never build on demand, so these steps are what keep them from returning
        // null.
        datagramProcessor = createDatagramProcessor();
        soapActionProcessor = createSOAPActionProcessor();
        genaEventProcessor = createGENAEventProcessor();
        
        deviceDescriptorBinderUDA10 = createDeviceDescriptorBinderUDA10();
        serviceDescriptorBinderUDA10 = createServiceDescriptorBinderUDA10();
        if (localAddress != null) {
            if (localAddress instanceof Inet6Address) {
                baseURL = "http://[" + localAddress.getHostAddress()
                        + "]:" + this.streamListenPort;
            } else {
                baseURL = "http://" + localAddress.getHostAddress() + ":"
                        + this.streamListenPort;
            }
        }
        namespace = createNamespace(baseURL);

        // Sets a process-wide property naming the xmlpull SAX2 driver, the property SAX's
        // XMLReaderFactory reads when asked for a default reader. Every component in the process
        // sees it.
        System.setProperty("org.xml.sax.driver",
                "org.xmlpull.v1.sax2.Driver");
    }

    /**
     * @see org.jupnp.UpnpServiceConfiguration#createDatagramIO(org.jupnp.transport.spi.NetworkAddressFactory)
     */
    @Override
    public DatagramIO createDatagramIO(NetworkAddressFactory networkAddressFactory) {
        // Uses the library's default datagram settings; none of this class's port or size fields
        // reach it. The result is also kept in the static datagramIO.
        return datagramIO = new DatagramIOImpl(
                new DatagramIOConfigurationImpl());
    }

    @Override
    public DatagramProcessor createDatagramProcessor() {
        return datagramProcessor = new DatagramProcessorImpl();
    }

    @Override
    public ExecutorService createDefaultExecutorService() {
          // The base class's JUPnPExecutor. It is called from the constructor, so it must not
          // depend on this class's fields.
          return new DefaultUpnpServiceConfiguration.JUPnPExecutor();
    }

    @Override
    public DeviceDescriptorBinder createDeviceDescriptorBinderUDA10() {
        return deviceDescriptorBinderUDA10 = new UDA10DeviceDescriptorBinderSAXImpl();
    }

    @Override
    public GENAEventProcessor createGENAEventProcessor() {
        return genaEventProcessor = new GENAEventProcessorImpl();
    }

    /**
     * @see org.jupnp.UpnpServiceConfiguration#createMulticastReceiver(org.jupnp.transport.spi.NetworkAddressFactory)
     */
    @Override
    public MulticastReceiver createMulticastReceiver(NetworkAddressFactory networkAddressFactory) {
        // SSDP multicast group
        try {
            // The argument is a literal address, so no name lookup is made. If the exception is
            // ever thrown, it is swallowed and group keeps its earlier value.
            group = InetAddress.getByName("239.255.255.250");
        } catch (UnknownHostException e) {
        }
        // Port and datagram cap default to 1900 and 640 bytes unless setPort or
        // setMaxDatagramBytes ran before this call.
        MulticastReceiverConfigurationImpl cImpl = new MulticastReceiverConfigurationImpl(
                group, port);
        cImpl.setGroup(group);
        cImpl.setPort(port);
        cImpl.setMaxDatagramBytes(this.maxDatagramBytes);
        return multicastReceiver = new MulticastReceiverImpl(cImpl);
    }

    public Namespace createNamespace(String baseURL) {
        // Also stores the result in the namespace field, so calling it after construction changes
        // what getNamespace returns.
        return namespace = new Namespace(baseURL);
    }

    /**
     * @see org.jupnp.DefaultUpnpServiceConfiguration#createNetworkAddressFactory(int, int)
     */
    @Override
    public NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
        // Reads the static wifiManager at call time. The port arguments are not used:
        // createStreamServer listens on this class's own port.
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

    /**
     * @see org.jupnp.UpnpServiceConfiguration#createStreamServer(org.jupnp.transport.spi.NetworkAddressFactory)
     */
    @Override
    public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {

        // The library's Jetty stream server, on this class's listen port.
        return streamServer = JettyTransportConfiguration.INSTANCE.createStreamServer(streamListenPort);
    }

    @Override
    public DatagramProcessor getDatagramProcessor() {
        return datagramProcessor;
    }

    @Override
    public ExecutorService getDefaultExecutorService() {
        return defaultExecutor;
    }

    @Override
    public DeviceDescriptorBinder getDeviceDescriptorBinderUDA10() {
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

    public InetAddress getLocalInetAddress() {
        return localAddress;
    }

    @Override
    public Namespace getNamespace() {
        // Returns the stored namespace rather than one derived from the current address and port,
        // so setters called after construction do not alter it.
        return namespace;
    }

    @Override
    public ServiceDescriptorBinder getServiceDescriptorBinderUDA10() {
        return serviceDescriptorBinderUDA10;
    }

    @Override
    public SOAPActionProcessor getSoapActionProcessor() {
        return soapActionProcessor;
    }

    public void setBufferSizeKilobytes(int sizeKilobytes) {
        this.streamBufferSizeKilobytes = sizeKilobytes;
    }

    public void setConnectionTimeoutSeconds(int seconds) {
        this.connectionTimeoutSeconds = seconds;
    }

    public void setContentCharset(String charset) {
        this.contentCharset = charset;
    }

    public void setDataReadTimeoutSeconds(int seconds) {
        this.dataReadTimeoutSeconds = seconds;
    }

    public void setGroup(InetAddress group) {
        this.group = group;
    }

    /**
     * Reaches the stream server only if the library has not yet called createStreamServer; baseURL
     * keeps the constructor's port.
     */
    public void setListenPort(int listenPort) {
        this.streamListenPort = listenPort;
    }

    /**
     * Changes only what getLocalInetAddress returns; baseURL and the namespace keep the
     * constructor's address.
     */
    public void setLocalInetAddress(InetAddress localInetAddress) {
        this.localAddress = localInetAddress;
    }

    public void setMaxDatagramBytes(int sizeBytes) {
        this.maxDatagramBytes = sizeBytes;
    }

    public void setMaxTotalConnections(int connections) {
        this.maxTotalConnections = connections;
    }

    /**
     * Takes effect at the next createMulticastReceiver call.
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * The field is static, so this renames the product for every instance of this class.
     */
    public void setProductName(String productName) {
        AndroidUpnpServiceConfiguration.productName = productName;
    }

    public void setProductVersion(String productVersion) {
        AndroidUpnpServiceConfiguration.productVersion = productVersion;
    }

    public void setSocketBufferSize(int bytes) {
        this.socketbuffersize = bytes;
    }

    public void setTcpNoDelay(boolean noDelay) {
        this.streamTcpNoDelay = noDelay;
    }

}
