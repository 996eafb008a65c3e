/*
 * Builds the ConnectionManager service on jupnp's peering base, which holds the source and sink
 * protocol lists given at construction and keeps the table of connections. The overrides only
 * supply how a new connection entry is made, and log closings and peer failures.
 */
package com.lorvivan.exportit.mediaserver;

import android.util.Log;

import org.jupnp.model.ServiceReference;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.support.connectionmanager.AbstractPeeringConnectionManagerService;
import org.jupnp.support.model.ConnectionInfo;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.ProtocolInfos;

/**
 * ConnectionManager:1 of the media server. It announces the formats the server sends and keeps
 * the connections that peers prepare.
 */
public class PeeringConnectionManagerService extends AbstractPeeringConnectionManagerService {

	private static final String LOGTAG = "eXport-it ConnectionManager";

	public PeeringConnectionManagerService(ProtocolInfos sourceProtocolInfo, ProtocolInfos sinkProtocolInfo) {
		super(sourceProtocolInfo, sinkProtocolInfo);
	}

	@Override
	protected ConnectionInfo createConnection(int connectionID, int peerConnectionId, ServiceReference peerConnectionManager,
			ConnectionInfo.Direction direction, ProtocolInfo protocolInfo) {
		// Each new connection is recorded as OK at once, with -1 in the rendering control and AV
		// transport id slots, so no service instance is tied to it.
		return new ConnectionInfo(connectionID, -1, -1, protocolInfo, peerConnectionManager, peerConnectionId,
				direction, ConnectionInfo.Status.OK);
	}

	@Override
	protected void closeConnection(ConnectionInfo connectionInfo) {
		Log.v(LOGTAG, "connection closed " + connectionInfo.getConnectionID());
	}

	@Override
	protected void peerFailure(ActionInvocation<?> invocation, UpnpResponse operation, String defaultFailureMessage) {
		Log.v(LOGTAG, "peer failure " + defaultFailureMessage);
	}
}
