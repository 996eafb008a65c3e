package com.lorvivan.exportit.activity;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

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
