/*
 * Creates numberOfPlayers eXClient entries keyed 0 to n-1, all sharing one rendering control
 * LastChange. With 0 players the map stays empty, and as a concurrent map it can be read from
 * several threads.
 */
package com.lorvivan.exportit.mediaserver;

import java.util.concurrent.ConcurrentHashMap;

import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.lastchange.LastChange;

/**
 * The player instances of the server, keyed by instance id 0..n-1.
 */
public class eXClients extends ConcurrentHashMap<UnsignedIntegerFourBytes, eXClient> {

	public eXClients(int numberOfPlayers, LastChange avTransportLastChange, LastChange renderingControlLastChange) {
		for (int i = 0; i < numberOfPlayers; i++) {
			UnsignedIntegerFourBytes instanceId = new UnsignedIntegerFourBytes(i);
			put(instanceId, new eXClient(instanceId, renderingControlLastChange));
		}
	}
}
