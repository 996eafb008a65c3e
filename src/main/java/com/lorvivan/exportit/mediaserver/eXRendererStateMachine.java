package com.lorvivan.exportit.mediaserver;

import org.jupnp.support.avtransport.impl.AVTransportStateMachine;
import org.jupnp.util.statemachine.States;

/**
 * The states of the server's AV transport.
 */
@States({eXRendererNoMediaPresent.class})
public interface eXRendererStateMachine extends AVTransportStateMachine {
}
