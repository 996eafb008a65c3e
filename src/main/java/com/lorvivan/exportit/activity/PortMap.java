/*
 * Holds one port mapping entry as remote host, external and internal ports, protocol, internal
 * client, enabled flag, description and two lease values, fixed at construction and read through
 * getters only.
 */
package com.lorvivan.exportit.activity;

/**
 * Each PortMap holds its own set of values. Constructing a new one does not change
 * what any earlier instance returns.
 */
public class PortMap {
	private String portmapping_RemoteHost = "";
	private int portmapping_ExternalPort = 0;
	private String portmapping_Protocol = "TCP";
	private int portmapping_InternalPort = 0;
	private String portmapping_InternalClient = "";
	private int portmapping_Enabled = 0;
	private String portmapping_Description = "";
	private int portmapping_LeaseDuration = 0;
	private int portmapping_LeaseTime = 0;
	
	/**
	 * Sets all nine fields in order, so the defaults above never reach a getter; strings, null
	 * included, are stored as passed.
	 */
	public PortMap(String remotehost,int externalport,String protocol, int intport,String intclient,int enabled,
			String desc,int duration,int time) {
		
		portmapping_RemoteHost = remotehost;
		portmapping_ExternalPort = externalport;
		portmapping_Protocol = protocol;
		portmapping_InternalPort = intport;
		portmapping_InternalClient = intclient;
		portmapping_Enabled = enabled;
		portmapping_Description = desc;
		portmapping_LeaseDuration = duration;
		portmapping_LeaseTime = time;
	}
	
	public String getRemoteHost(){
		return portmapping_RemoteHost;
	}
	public int getExternalPort(){
		return portmapping_ExternalPort;
	}
	public String getProtocol(){
		return portmapping_Protocol;
	}
	public int getInternalPort(){
		return portmapping_InternalPort;
	}
	public String getClient(){
		return portmapping_InternalClient;
	}
	/**
	 * Returns the stored int unchanged rather than a boolean.
	 */
	public int isEnabled(){
		return portmapping_Enabled;
	}
	public String getDescription(){
		return portmapping_Description;
	}
	/**
	 * getDuration reads the lease duration field, and getTime reads the lease time field.
	 */
	public int getDuration(){
		return portmapping_LeaseDuration;
	}
	public int getTime(){
		return portmapping_LeaseTime;
	}
}
