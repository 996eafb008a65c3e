/*
 * Holds one player instance's volume and mute, starting at 50 and unmuted. Every setter call is
 * mirrored into the shared rendering control LastChange under this instance's id, as a Master
 * channel value. Reading never touches LastChange. A change is only stored there, not sent, until
 * the rendering control fires it.
 */
package com.lorvivan.exportit.mediaserver;

import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.model.Channel;
import org.jupnp.support.renderingcontrol.lastchange.ChannelMute;
import org.jupnp.support.renderingcontrol.lastchange.ChannelVolume;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlVariable;

/**
 * The rendering state of one player instance (volume and mute). Each change is collected in the
 * rendering control's LastChange.
 */
public class eXClient {

	private final UnsignedIntegerFourBytes instanceId;
	private final LastChange renderingControlLastChange;
	/**
	 * Both fields are written only through the setters below, so each change of value is also
	 * evented.
	 */
	private int volume = 50;
	private boolean mute = false;

	public eXClient(UnsignedIntegerFourBytes instanceId, LastChange renderingControlLastChange) {
		this.instanceId = instanceId;
		this.renderingControlLastChange = renderingControlLastChange;
	}

	public int getVolume() { return volume; }

	public void setVolume(int volume) {
		this.volume = volume;
		renderingControlLastChange.setEventedValue(instanceId,
				new RenderingControlVariable.Volume(new ChannelVolume(Channel.Master, volume)));
	}

	public boolean isMute() { return mute; }

	public void setMute(boolean mute) {
		this.mute = mute;
		renderingControlLastChange.setEventedValue(instanceId,
				new RenderingControlVariable.Mute(new ChannelMute(Channel.Master, mute)));
	}
}
