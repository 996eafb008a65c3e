package com.lorvivan.exportit.activity;

import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

/**
 * Gives the UI layer access to the UPnP stack.
 */
public interface AndroidUpnpService
{
    /**
     * @return The configuration of the UPnP stack, accessible locally.
     */
    public UpnpServiceConfiguration getConfiguration();

    /**
     * @return The registry of the UPnP stack, containing local and remote
     *         devices, services, and resources.
     */
    public Registry getRegistry();

    /**
     * @return The control point of the UPnP stack.
     */
    public ControlPoint getControlPoint();

	/**
	 * @return The complete UPnP service with <tt>Registry</tt>,
     *         <tt>ControlPoint</tt>, and configuration, all-in-one instance.
	 */
	public UpnpService get();
    
}
