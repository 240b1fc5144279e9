/*
 * Holds the link strings of one resource, one field per key of a JSON links object, filled by
 * parse and read back through plain getters. Each field starts null and changes only through parse
 * or its own setter. The class does no checking or building of these values; a caller reads the
 * one it needs, such as getStreamUrl, and uses the string as stored.
 */
package com.oz.api.data;

import com.oz.api.util.OZUtil;

import org.json.JSONObject;

public class Links extends OZObject2 {
	private static final String TAG = Links.class.getSimpleName();

	/**
	 * Each field takes the value OZUtil.jsonNullableOptString returns for the key of the same
	 * name; comments is the one exception.
	 */
	private String user;
	private String channel;
	private String moments;
	private String momentsV2;
	private String permissions;
	private String collections;
	private String rootCollections;
	private String singles;
	private String video;
	private String videos;
	private String videosCollections;
	private String streamUrl;
	private String stillUrl;
	private String upcomingSchedule;
	private String schedule;
	private String self;
	private String web;
	private String showcaseVideo;

	/**
	 * Filled from the JSON key "comment", singular, not "comments".
	 */
	private String comments;

	public String getChannel() {
		return channel;
	}

	public String getCollections() {
		return collections;
	}

	public String getComments() {
		return comments;
	}

	public String getMoments() {
		return moments;
	}

	public String getMomentsV2() {
		return momentsV2;
	}

	public String getPermissions() {
		return permissions;
	}

	public String getRootCollections() {
		return rootCollections;
	}

	public String getSchedule() {
		return schedule;
	}

	public String getSelf() {
		return self;
	}
	
	public String getShowcaseVideo() {
		return showcaseVideo;
	}
	
	public String getSingles() {
		return singles;
	}

	public String getStillUrl() {
		return stillUrl;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public String getUpcomingSchedule() {
		return upcomingSchedule;
	}

	public String getUser() {
		return user;
	}

	public String getVideo() {
		return video;
	}

	public String getVideos() {
		return videos;
	}

	public String getVideosCollections() {
		return videosCollections;
	}

	public String getWeb() {
		return web;
	}

	
	/**
	 * Keys are read one at a time in a fixed order. If any read throws, the catch skips the rest,
	 * so earlier fields hold new values and later ones keep what they had. Calling parse again
	 * overwrites every field it reaches, including with whatever the helper yields for absent
	 * keys. Returns this so it can be chained after construction.
	 */
	public Links parse(JSONObject jObject) {
		try {
			setUser(OZUtil.jsonNullableOptString(jObject, "user"));
			setChannel(OZUtil.jsonNullableOptString(jObject, "channel"));
			setMoments(OZUtil.jsonNullableOptString(jObject, "moments"));
			setMomentsV2(OZUtil.jsonNullableOptString(jObject, "momentsV2"));
			setPermissions(OZUtil.jsonNullableOptString(jObject, "permissions"));
			setCollections(OZUtil.jsonNullableOptString(jObject, "collections"));
			setRootCollections(OZUtil.jsonNullableOptString(jObject,
					"rootCollections"));
			setSingles(OZUtil.jsonNullableOptString(jObject, "singles"));
			setVideo(OZUtil.jsonNullableOptString(jObject, "video"));
			setVideos(OZUtil.jsonNullableOptString(jObject, "videos"));
			setVideosCollections(OZUtil.jsonNullableOptString(jObject,
					"videosCollections"));
			setStreamUrl(OZUtil.jsonNullableOptString(jObject, "streamUrl"));
			setStillUrl(OZUtil.jsonNullableOptString(jObject, "stillUrl"));
			setUpcomingSchedule(OZUtil.jsonNullableOptString(jObject,
					"upcomingSchedule"));
			setSchedule(OZUtil.jsonNullableOptString(jObject, "schedule"));
			setSelf(OZUtil.jsonNullableOptString(jObject, "self"));
			setWeb(OZUtil.jsonNullableOptString(jObject, "web"));
			setComments(OZUtil.jsonNullableOptString(jObject, "comment"));
			setShowcaseVideo(OZUtil.jsonNullableOptString(jObject, "showcaseVideo"));
		} catch (Exception e) {
		}

		return this;
	}

	/**
	 * Setters store the value as given, with no trimming or checks, and parse goes through them
	 * rather than assigning fields directly.
	 */
	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setCollections(String collections) {
		this.collections = collections;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setMoments(String moments) {
		this.moments = moments;
	}

	public void setMomentsV2(String momentsV2) {
		this.momentsV2 = momentsV2;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	public void setRootCollections(String rootCollections) {
		this.rootCollections = rootCollections;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public void setSelf(String self) {
		this.self = self;
	}
	
	public void setShowcaseVideo(String showcaseVideo) {
		this.showcaseVideo = showcaseVideo;
	}
	
	public void setSingles(String singles) {
		this.singles = singles;
	}

	public void setStillUrl(String stillUrl) {
		this.stillUrl = stillUrl;
	}

	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}

	public void setUpcomingSchedule(String upcomingSchedule) {
		this.upcomingSchedule = upcomingSchedule;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public void setVideos(String videos) {
		this.videos = videos;
	}

	public void setVideosCollections(String videosCollections) {
		this.videosCollections = videosCollections;
	}

	public void setWeb(String web) {
		this.web = web;
	}
}
