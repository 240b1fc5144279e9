package com.oz.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.oz.api.OZResponseData;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A page of channels built from an API response. On a failed response the list stays empty and
 * getError() describes the failure.
 */
public class Channels extends OZPagination implements Parcelable {
	private static final String TAG = Channels.class.getSimpleName();

	private ArrayList<Channel> channels = new ArrayList<Channel>();
	private OZError error;

	public Channels() {
	}

	public ArrayList<Channel> getChannels() {
		return channels;
	}

	public OZError getError() {
		return error;
	}

	/**
	 * A success response carries a JSON array under "data".
	 */
	public Channels parse(OZResponseData response) {
		try {
			if (response.isSuccessResponse()) {
				JSONArray jArray = response.getJsonData().getJSONArray("data");
				for (int i = 0; i < jArray.length(); i++) {
					channels.add(new Channel().parse(jArray.getJSONObject(i), false));
				}
			} else {
				error = errorOf(response);
			}
		} catch (Exception e) {
		}
		return this;
	}

	// Parcelable

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(channels);
	}

	public Channels(Parcel in) {
		in.readTypedList(channels, Channel.CREATOR);
	}

	public static final Parcelable.Creator<Channels> CREATOR = new Parcelable.Creator<Channels>() {
		public Channels createFromParcel(Parcel p) {
			return new Channels(p);
		}

		public Channels[] newArray(int size) {
			return new Channels[size];
		}
	};
}
