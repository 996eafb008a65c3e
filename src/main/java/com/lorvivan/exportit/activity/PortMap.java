package com.lorvivan.exportit.activity;

/**
 * All fields are static, so every PortMap shares one set of values. Constructing a new one changes
 * what every earlier instance returns.
 */
public class PortMap {
	private static String portmapping_RemoteHost = "";
	private static int portmapping_ExternalPort = 0;
	private static String portmapping_Protocol = "TCP";
	private static int portmapping_InternalPort = 0;
	private static String portmapping_InternalClient = "";
	private static int portmapping_Enabled = 0;
	private static String portmapping_Description = "";
	private static int portmapping_LeaseDuration = 0;
	private static int portmapping_LeaseTime = 0;
	
	public PortMap(String remotehost,int externalport,String protocol, int intport,String intclient,int enabled,
			String desc,int duration,int time) {
		
		portmapping_RemoteHost = remotehost;
		portmapping_ExternalPort = 0;
		portmapping_Protocol = protocol;
		portmapping_InternalPort = 0;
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
	 * Returns the enabled flag as the int that was passed in, not as a boolean.
	 */
	public int isEnabled(){
		return portmapping_Enabled;
	}
	public String getDescription(){
		return portmapping_Description;
	}
	public int getDuration(){
		return portmapping_LeaseDuration;
	}
	public int getTime(){
		return portmapping_LeaseTime;
	}
}
