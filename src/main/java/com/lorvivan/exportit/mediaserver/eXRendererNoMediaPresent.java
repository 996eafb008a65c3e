/*
 * Keeps the AV transport in a single state. Setting a transport URI stores it as the media and as
 * track 1 of the position info, records both URI variables in the transport's LastChange, and
 * returns this same class so the state machine stays here.
 */
package com.lorvivan.exportit.mediaserver;

import java.net.URI;

import org.jupnp.support.avtransport.impl.state.AbstractState;
import org.jupnp.support.avtransport.impl.state.NoMediaPresent;
import org.jupnp.support.avtransport.lastchange.AVTransportVariable;
import org.jupnp.support.model.AVTransport;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;

/**
 * Initial state of the AV transport: it records the URI a control point sets.
 */
public class eXRendererNoMediaPresent extends NoMediaPresent<AVTransport> {

	public eXRendererNoMediaPresent(AVTransport transport) {
		super(transport);
	}

	@Override
	public Class<? extends AbstractState<?>> setTransportURI(URI uri, String metaData) {
		getTransport().setMediaInfo(new MediaInfo(uri.toString(), metaData));
		getTransport().setPositionInfo(new PositionInfo(1, metaData, uri.toString()));
		getTransport().getLastChange().setEventedValue(getTransport().getInstanceId(),
				new AVTransportVariable.AVTransportURI(uri),
				new AVTransportVariable.CurrentTrackURI(uri));
		return eXRendererNoMediaPresent.class;
	}
}
