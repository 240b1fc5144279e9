/*
 * Holds a page of feed entries built from an API response, plus an error record when the response
 * reports failure. Three parse methods read different response shapes. parse expects data to be an
 * array of server feed entries, and parsePostsAsFeedObjects expects an array of posts. parseV2
 * expects either an array of moments or an object of four sections, and each raw payload is tagged
 * with a type through FeedObject.parseV2. Every method replaces objects only after its loops
 * finish, so an exception partway leaves the previous list; only objects goes into a Parcel.
 */
package com.oz.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.oz.api.OZResponseData;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedObjects extends OZPagination implements Parcelable {
	private static final String TAG = FeedObjects.class.getSimpleName();
	
	/**
	 * Field initializers run before any constructor body, so the Parcel constructor can read
	 * straight into this list.
	 */
	private ArrayList<FeedObject> objects = new ArrayList<FeedObject>();
    /**
     * Filled only through setAdditionalProperty; it takes part in equals and hashCode but is not
     * written to a Parcel.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    /**
     * Stays null until a failed response reaches one of the parse methods.
     */
    private OZError error;
	
	public FeedObjects () {
		objects = new ArrayList<FeedObject>();
	}
	
	/**
	 * Compares only objects and additionalProperties, ignoring error and any state inherited from
	 * OZPagination; entries are compared with FeedObject's own equals.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if ((other instanceof FeedObjects) == false) {
			return false;
		}
		FeedObjects rhs = ((FeedObjects) other);
		EqualsBuilder eb = new EqualsBuilder();
		eb.append(objects, rhs.objects);
		eb.append(additionalProperties, rhs.additionalProperties);
		return eb.isEquals();
	}

	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public OZError getError() {
		return error;
	}
	
	public ArrayList<FeedObject> getObjects() {
		return objects;
	}
	
	@Override
	public int hashCode() {
		HashCodeBuilder hb = new HashCodeBuilder();
		// Uses the same two fields as equals, so equal instances hash alike.
		hb.append(objects);
		hb.append(additionalProperties);
		return hb.toHashCode();
	}

	/**
	 * On a successful response with a null or missing data key, objects is left unchanged; on a
	 * failed response, the error is recorded and objects is not touched.
	 */
	public FeedObjects parse(OZResponseData response) {
		
        try {
            if (response.isSuccessResponse()) {
                JSONObject jObject = response.getJsonData();
                if (!jObject.isNull("data")) {
                	
                	JSONArray jArray = jObject.getJSONArray("data");
                	ArrayList<FeedObject> _objects = new ArrayList<FeedObject>();
                	for (int i = 0; i < jArray.length(); i++) {
                		_objects.add(new FeedObject().parse(jArray.getJSONObject(i), false));
                    }
                	
                	setObjects(_objects);
                }
            } else {
                setError(response);
            }
        } catch(Exception e) {
        }
        
        return this;
	}
	
	public FeedObjects parsePostsAsFeedObjects(OZResponseData response) {
		
        try {
            if (response.isSuccessResponse()) {
                JSONObject jObject = response.getJsonData();
                // The array is fetched before the isNull check, so a missing or null data key
                // throws here and the catch leaves objects unchanged; an empty array still
                // replaces objects with an empty list.
                JSONArray jArray = jObject.getJSONArray("data");
            	ArrayList<FeedObject> _objects = new ArrayList<FeedObject>();
	            if (!jObject.isNull("data")) {
	            	for (int i = 0; i < jArray.length(); i++) {
	            		_objects.add(new FeedObject().parseV2((JSONObject) jArray.get(i), "new-post"));
	                }
	            }
	            
	        	setObjects(_objects);
            } else {
                setError(response);
            }
        } catch(Exception e) {
        }
        
        return this;
	}
	public FeedObjects parseV2(OZResponseData response, Boolean isMoment) {
		
        try {
            if (response.isSuccessResponse()) {
                JSONObject jObject = response.getJsonData();
                if (!jObject.isNull("data")) {
                	
                	ArrayList<FeedObject> _objects = new ArrayList<FeedObject>();
                    // For moments, data is a plain array. Otherwise data is an object, and all
                    // four section arrays must be present, since a missing one throws before
                    // setObjects runs.
                    if(isMoment) {
                    	JSONArray jArray = jObject.getJSONArray("data");
                    	for (int i = 0; i < jArray.length(); i++) {
                    		_objects.add(new FeedObject().parseV2((JSONObject) jArray.get(i), "new-moment"));
                    	}
                    } else {
                    	
                    	jObject = jObject.getJSONObject("data");
                    	
                    	JSONArray nowPlayingArray = jObject.getJSONArray("nowPlaying");
                    	JSONArray upcomingArray = jObject.getJSONArray("upcoming");
                    	JSONArray recentVideosArray = jObject.getJSONArray("recentVideos");
                    	JSONArray latestPostsArray = jObject.getJSONArray("latestPosts");
                    	
                    	// Section order decides list order: now playing, then upcoming, recent
                    	// videos and latest posts. For example, sections of 1, 2, 3 and 4 entries
                    	// give 10 entries, with the now-playing slot first.
                    	for (int i = 0; i < nowPlayingArray.length(); i++) {
	                		_objects.add(new FeedObject().parseV2((JSONObject) nowPlayingArray.get(i), "now-playing-linear"));
                    	}
                    	for (int i = 0; i < upcomingArray.length(); i++) {
	                		_objects.add(new FeedObject().parseV2((JSONObject) upcomingArray.get(i), "new-live"));
                    	}
                    	for (int i = 0; i < recentVideosArray.length(); i++) {
	                		_objects.add(new FeedObject().parseV2((JSONObject) recentVideosArray.get(i), "new-video"));
                    	}
                    	for (int i = 0; i < latestPostsArray.length(); i++) {
	                		_objects.add(new FeedObject().parseV2((JSONObject) latestPostsArray.get(i), "new-post"));
                    	}
                    }
                    
                	setObjects(_objects);
                }
            } else {
                setError(response);
            }
        } catch(Exception e) {
        }
        
        return this;
	}

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
    
    /**
     * Copies the status code, then parses the error body as JSON for its code, which optString
     * returns as an empty string when absent. A body that is not JSON leaves the error code unset.
     */
    public void setError(OZResponseData response) {
    	error = new OZError();
        error.setStatusCode(response.getStatus().getCode());
        String errorData = response.getStatus().getError();
        try {
			JSONObject jErrorData = new JSONObject(errorData);
			error.setErrorCode(jErrorData.optString("code"));
		} catch (Exception e) {
		}
    }
    
    public void setObjects(ArrayList<FeedObject> objects) {
		this.objects = objects;
	}

    @Override
    public String toString() {
        // Built by reflection over this object's fields, so nested entries appear through their
        // own toString.
        return ToStringBuilder.reflectionToString(this);
    }
    
    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the entry list is written; additionalProperties, error and pagination fields are
        // not.
        dest.writeTypedList(objects);
    }

    // Parcelable.Creator object to create instances of FeedObjects from a Parcel.
    public static final Parcelable.Creator<FeedObjects> CREATOR = new Parcelable.Creator<FeedObjects>() {
        public FeedObjects createFromParcel(Parcel p) {
            return new FeedObjects(p);
        }

        public FeedObjects[] newArray(int size) {
            return new FeedObjects[size];
        }
    };

    // constructor.
    public FeedObjects(Parcel in) {
    	in.readTypedList(objects, FeedObject.CREATOR);
    }
}
