/*
 * Keeps process-wide UI state in static fields: the output menu position, the search text, a
 * collect-permission flag, the active filter and the selected device. Each field is read and
 * replaced through paired static getters and setters with no locking or checks, so the last write
 * wins for every caller.
 */
package com.oz.mobile.data;

import com.oz.mobile.util.OZFilter;

import airplay.Device;

public class OZDataStore {

	private static int outputMenuPosition;
	private static String searchQuery = "";
	private static boolean hasCollectPermission = false;
	/**
	 * Starts as a fresh filter, so getCurrentFilter returns non-null until a caller sets null.
	 */
	private static OZFilter currentFilter = new OZFilter();
	private static Device selectedDevice;

	public static OZFilter getCurrentFilter() {
		return currentFilter;
	}

	public static int getOutputMenuPosition() {
		return outputMenuPosition;
	}

	public static String getSearchQuery() {
		return searchQuery;
	}

	public static Device getSelectedDevice() {
		return selectedDevice;
	}

	public static boolean hasCollectPermission() {
		return hasCollectPermission;
	}

	public static void setCurrentFilter(OZFilter currentFilter) {
		OZDataStore.currentFilter = currentFilter;
	}

	public static void setHasCollectPermission(boolean hasCollectPermission) {
		OZDataStore.hasCollectPermission = hasCollectPermission;
	}

	public static void setOutputMenuPosition(int outputMenuPosition) {
		OZDataStore.outputMenuPosition = outputMenuPosition;
	}

	public static void setSearchQuery(String searchQuery) {
		OZDataStore.searchQuery = searchQuery;
	}

	public static void setSelectedDevice(Device selectedDevice) {
		OZDataStore.selectedDevice = selectedDevice;
	}
}
