package com.lorvivan.exportit.mediaserver;

import org.jupnp.support.avtransport.impl.AVTransportService;
import org.jupnp.support.avtransport.impl.AVTransportStateMachine;
import org.jupnp.support.avtransport.impl.state.AbstractState;
import org.jupnp.support.model.AVTransport;

/**
 * AVTransport:1 of the media server, one state machine per instance.
 */
public class eXAVTransportService<T extends AVTransportStateMachine> extends AVTransportService<AVTransport> {

	public eXAVTransportService(Class<T> stateMachineDefinition, Class<? extends AbstractState<?>> initialState) {
		super(stateMachineDefinition, initialState);
	}

	/** Sends the collected transport changes to the subscribers. */
	public void fireLastChange() {
		getLastChange().fire(getPropertyChangeSupport());
	}
}
