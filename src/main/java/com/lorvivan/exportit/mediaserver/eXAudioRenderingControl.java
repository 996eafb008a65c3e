/*
 * Serves RenderingControl mute and volume by forwarding each call to the eXClient stored under the
 * instance id, in a map handed in by the creator and read live. Every action checks the channel
 * name first and then looks up the instance, so a bad channel fails before an unknown instance
 * does. The setters only record changes in the LastChange through eXClient; subscribers see them
 * once fireLastChange is called.
 */
package com.lorvivan.exportit.mediaserver;

import java.util.Map;

import org.jupnp.model.types.ErrorCode;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.model.Channel;
import org.jupnp.support.renderingcontrol.AbstractAudioRenderingControl;
import org.jupnp.support.renderingcontrol.RenderingControlException;

/**
 * RenderingControl:1 of the media server: mute and volume of each player instance.
 */
public class eXAudioRenderingControl extends AbstractAudioRenderingControl {

	private final Map<UnsignedIntegerFourBytes, eXClient> clients;

	public eXAudioRenderingControl(LastChange lastChange, Map<UnsignedIntegerFourBytes, eXClient> clients) {
		super(lastChange);
		this.clients = clients;
	}

	/**
	 * An id with no client fails with ARGUMENT_VALUE_INVALID, for example instance 3 when only 0
	 * to 2 were created.
	 */
	private eXClient getInstance(UnsignedIntegerFourBytes instanceId) throws RenderingControlException {
		eXClient client = clients.get(instanceId);
		if (client == null) throw new RenderingControlException(ErrorCode.ARGUMENT_VALUE_INVALID, "no instance " + instanceId);
		return client;
	}

	@Override
	public boolean getMute(UnsignedIntegerFourBytes instanceId, String channelName) throws RenderingControlException {
		// Called only for its check of the name; the returned channel is unused because each
		// instance has just Master.
		getChannel(channelName);
		return getInstance(instanceId).isMute();
	}

	@Override
	public void setMute(UnsignedIntegerFourBytes instanceId, String channelName, boolean desiredMute) throws RenderingControlException {
		getChannel(channelName);
		getInstance(instanceId).setMute(desiredMute);
	}

	@Override
	public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes instanceId, String channelName) throws RenderingControlException {
		getChannel(channelName);
		return new UnsignedIntegerTwoBytes(getInstance(instanceId).getVolume());
	}

	@Override
	public void setVolume(UnsignedIntegerFourBytes instanceId, String channelName, UnsignedIntegerTwoBytes desiredVolume) throws RenderingControlException {
		getChannel(channelName);
		getInstance(instanceId).setVolume(desiredVolume.getValue().intValue());
	}

	@Override
	protected Channel[] getCurrentChannels() {
		return new Channel[] {Channel.Master};
	}

	@Override
	public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
		// Lists exactly the ids present in the map at the moment of the call.
		return clients.keySet().toArray(new UnsignedIntegerFourBytes[0]);
	}

	/** Sends the collected rendering changes to the subscribers. */
	public void fireLastChange() {
		getLastChange().fire(getPropertyChangeSupport());
	}
}
