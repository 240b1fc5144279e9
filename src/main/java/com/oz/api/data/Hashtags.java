/*
 * Collects hashtag strings from an API response's data array and carries them through a Parcel as
 * a string list.
 */
package com.oz.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.oz.api.OZResponseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Hashtags extends OZPagination implements Parcelable {
	private static final String TAG = Hashtags.class.getSimpleName();
	
	/**
	 * Never null after either constructor; parse replaces it only when the whole data array reads
	 * without error.
	 */
	private ArrayList<String> hashtags;
	
	public Hashtags () {
		hashtags = new ArrayList<String>();
	}
	
	// Getters and setters
	
	public ArrayList<String> getHashtags() {
		return hashtags;
	}

	/**
	 * Unlike the feed parsers, this does not check for a success response. Each data element must
	 * be an object with a hashtag string; an element failing that throws, and because setHashtags
	 * runs after the loop, the list keeps its previous contents.
	 */
	public Hashtags parse(OZResponseData response) {
		
        try {
            JSONObject jObject = response.getJsonData();
            if (!jObject.isNull("data")) {
            	JSONArray jArray = jObject.getJSONArray("data");
            	ArrayList<String> _hashtags = new ArrayList<String>();
            	for (int i = 0; i < jArray.length(); i++) {
            		_hashtags.add(jArray.getJSONObject(i).getString("hashtag"));
                }
            	setHashtags(_hashtags);
            }
            
        } catch(Exception e) {
        }
        
        return this;
	}

	public void setHashtags(ArrayList<String> hashtags) {
		this.hashtags = hashtags;
	}
	
	// Parcelable
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written and read as a plain string list, so order and duplicates survive the round trip.
		dest.writeStringList(hashtags);
	}

    // Parcelable.Creator object to create instances of Hashtags from a Parcel.
    public static final Parcelable.Creator<Hashtags> CREATOR = new Parcelable.Creator<Hashtags>() {
        public Hashtags createFromParcel(Parcel p) {
            return new Hashtags(p);
        }

        public Hashtags[] newArray(int size) {
            return new Hashtags[size];
        }
    };

	// constructor.
    public Hashtags(Parcel in) {
    	hashtags = new ArrayList<String>();
        in.readStringList(hashtags);
    }
}
