package com.oz.api;

import com.oz.api.data.Channel;
import com.oz.api.data.User;

/**
 * The session held for the whole process: the access token OZAPI2 sends, the signed-in user, the
 * current channel and whether the user is anonymous. Read from worker and main threads.
 */
public class OZDataSingleton2 {
	private static final String TAG = OZDataSingleton2.class.getSimpleName();

	private static final OZDataSingleton2 INSTANCE = new OZDataSingleton2();

	private volatile String accessToken;
	private volatile User user;
	private volatile Channel channel;
	private volatile boolean isAnonymous = true;

	public static OZDataSingleton2 getInstance() {
		return INSTANCE;
	}

	/**
	 * Forgets the token, user and channel; the session is anonymous again.
	 */
	public void clearData() {
		accessToken = null;
		user = null;
		channel = null;
		isAnonymous = true;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public Channel getChannel() {
		return channel;
	}

	public boolean getIsAnonymous() {
		return isAnonymous;
	}

	public User getUser() {
		return user;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public void setIsAnonymous(boolean isAnonymous) {
		this.isAnonymous = isAnonymous;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
