/*
 * Models one feed entry parsed from JSON. An entry is either a group holding nested entries in
 * items or a leaf holding one typed payload (video, collection, moment, slot or post), chosen by
 * its type string. parse reads the server's feed shape and recurses into items. parseV2 builds a
 * leaf from a bare payload and a caller-given type, with a fixed title and itself as its only
 * item. setItems keeps childItems equal to items minus the first entry; isGroup, isSingle and
 * isChild read those two lists, and the Parcel code restores the self-reference that parseV2
 * creates.
 */
package com.oz.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.oz.api.util.OZDateUtil;
import com.oz.api.util.OZUtil;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedObject extends OZObject2 implements Parcelable {
	private static final String TAG = FeedObject.class.getSimpleName();
	
	private String type;
	private Title title;
	private Title moreButtonTitle;
	private Date time;
	
	private Collection collection;
	private Moment moment;
	private Post post;
	private Slot slot;
	private Video video;
	
	/**
	 * Starts as an empty list, so an entry never given items has size 0 here and reports isChild.
	 */
	private ArrayList<FeedObject> items = new ArrayList<FeedObject>();
	/**
	 * Kept in step with items by setItems; assigning it directly through setChildItems breaks that
	 * link.
	 */
	private ArrayList<FeedObject> childItems = new ArrayList<FeedObject>();
	/**
	 * Neither parse method sets this, so it stays false until setIsExpanded is called.
	 */
	private boolean isExpanded = false;
	
	public FeedObject () {
	}

	/**
	 * Each parseIncluded helper returns null when the key is missing or not a JSON object, so the
	 * matching payload field is set to null rather than kept.
	 */
	private Collection parseIncludedCollection(JSONObject jObject) {
		if(jObject.optJSONObject("collection") != null) {
			return new Collection().parse(jObject.optJSONObject("collection"), false);
		} else {
			return null;
		}
	}

	private Moment parseIncludedMoment(JSONObject jObject) {
		if(jObject.optJSONObject("moment") != null) {
			return new Moment().parse(jObject.optJSONObject("moment"), false);
		} else {
			return null;
		}
	}

	private Post parseIncludedPost(JSONObject jObject) {
		if(jObject.optJSONObject("post") != null) {
			return new Post().parse(jObject.optJSONObject("post"), false);
		} else {
			return null;
		}
	}

	private Slot parseIncludedSlot(JSONObject jObject) {
		if(jObject.optJSONObject("slot") != null) {
			return new Slot().parse(jObject.optJSONObject("slot"), false);
		} else {
			return null;
		}
	}

	/**
	 * Unlike the payload parsers, Title.parse takes no getFromData flag, so the object under key
	 * is parsed directly.
	 */
	private Title parseIncludedTitle(JSONObject jObject, String key) {
		if(jObject.optJSONObject(key) != null) {
			return new Title().parse(jObject.optJSONObject(key));
		} else {
			return null;
		}
	}

	private Video parseIncludedVideo(JSONObject jObject) {
		if(jObject.optJSONObject("video") != null) {
			return new Video().parse(jObject.optJSONObject("video"), false);
		} else {
			return null;
		}
	}
	
	public ArrayList<FeedObject> getChildItems() {
		return childItems;
	}
	
	public Collection getCollection() {
		return collection;
	}

	public ArrayList<FeedObject> getItems() {
		return items;
	}

	public Moment getMoment() {
		return moment;
	}

	public Title getMoreButtonTitle() {
		return moreButtonTitle;
	}

	public Post getPost() {
		return post;
	}

	public Slot getSlot() {
		return slot;
	}

	public Date getTime() {
		return time;
	}

	public Title getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public Video getVideo() {
		return video;
	}

	/**
	 * True when the entry has neither two or more items nor exactly one; for example, a nested
	 * entry parsed from an items array with no items of its own has two empty lists and counts as
	 * a child.
	 */
	public boolean isChild() {
		return !isGroup() && !isSingle();
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	/**
	 * childItems is items minus its first entry, so this holds only when setItems got at least two
	 * entries; three items give two child items.
	 */
	public boolean isGroup() {
		if(childItems != null && childItems.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isSingle() {
		if(items != null && items.size() == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * With getFromData true, the payload is first taken from the "data" key. If an items array is
	 * present, its entries are parsed recursively and no payload is read for this entry; otherwise
	 * type picks which payload key to read. Any exception ends parsing silently, so fields set
	 * before it keep their values and this is returned.
	 */
	public FeedObject parse(JSONObject jObject, boolean getFromData) {
		try {
			if (getFromData) {
				jObject = (JSONObject)jObject.get("data");
			}
			
			setType(OZUtil.jsonNullableOptString(jObject, "type"));
			setTitle(parseIncludedTitle(jObject, "title"));
			setMoreButtonTitle(parseIncludedTitle(jObject, "moreButtonTitle"));
			setTime(OZDateUtil.parseDate(OZUtil.jsonNullableOptString(jObject, "time")));
			
			if(jObject.optJSONArray("items") != null) {
				JSONArray jArray = jObject.getJSONArray("items");
				ArrayList<FeedObject> _objects = new ArrayList<FeedObject>();
				for (int i = 0; i < jArray.length(); i++) {
					// org.json returns JSONObject.NULL for a JSON null, and its string form is
					// "null", so null entries are skipped before getJSONObject is called.
					if(!jArray.get(i).toString().equals("null")) {
						_objects.add(new FeedObject().parse(jArray.getJSONObject(i), false));
					}
				}
				
				setItems(_objects);
			} else {
				String type = getType();
				// new-live, new-premiere and now-playing-linear all fill slot; a type matching
				// none of these branches leaves every payload field null.
				if(type.equals("new-video")) {
					setVideo(parseIncludedVideo(jObject));
				} else if(type.equals("new-collection")) {
					setCollection(parseIncludedCollection(jObject));
				} else if(type.equals("new-moment")) {
					setMoment(parseIncludedMoment(jObject));
				} else if(type.equals("new-live") || type.equals("new-premiere") || type.equals("now-playing-linear")) {
					setSlot(parseIncludedSlot(jObject));
				} else if(type.equals("new-post")) {
					setPost(parseIncludedPost(jObject));
				}
			}
        } catch(Exception e) {
        }
        
        return this;
	}
	
	/**
	 * Here jObject is the payload itself rather than a wrapper, and the caller supplies the type.
	 * Each case fixes a title and names the field holding the timestamp: startTime for slots,
	 * playableFrom for videos, createdAt for posts and moments.
	 */
	public FeedObject parseV2(JSONObject jObject, String type) {
		try {
			String jTitle = "";
			String createdAt = "";
			ArrayList<FeedObject> _objects = new ArrayList<FeedObject>();
			setType(type);
			setMoreButtonTitle(null);
			
			switch(type) {
			case "now-playing-linear":
				jTitle = "{\"title\":{\"plain\":\"Now Playing Live Stream\",\"markdown\":\"Now Playing **Live Stream**\"}}";
				createdAt = jObject.getString("startTime");
				setSlot(new Slot().parse(jObject, false));
				break;
			case "new-live":
				jTitle = "{\"title\":{\"plain\":\"Upcoming Live Stream\",\"markdown\":\"Upcoming **Live Stream**\"}}";
				createdAt = jObject.getString("startTime");
				setSlot(new Slot().parse(jObject, false));
				break;
			case "new-video":
				jTitle = "{\"title\":{\"plain\":\"New Video\",\"markdown\":\"New **Video**\"}}";
				createdAt = jObject.getString("playableFrom");
				setVideo(new Video().parse(jObject, false));
				break;
			case "new-post":
				jTitle = "{\"title\":{\"plain\":\"New Post\",\"markdown\":\"New **Post**\"}}";
				createdAt = jObject.getString("createdAt");
				setPost(new Post().parse(jObject, false));
				break;
			case "new-moment":
				jTitle = "{\"title\":{\"plain\":\"New Moment\",\"markdown\":\"New **Moment**\"}}";
				createdAt = jObject.getString("createdAt");
				setMoment(new Moment().parse(jObject, false));
				break;
			}
			
			// The fixed strings wrap the title under an outer "title" key, which
			// parseIncludedTitle then unwraps.
			setTitle(parseIncludedTitle(new JSONObject(jTitle), "title"));
			setTime(OZDateUtil.parseDate(createdAt));
			// Making this entry its own only item gives isSingle true and empty childItems;
			// writeToParcel and the Parcel constructor handle this self-reference specially.
			_objects.add(this);
			setItems(_objects);
		} catch (Exception e) {
		}
        
        return this;
	}
	
	public void setChildItems(ArrayList<FeedObject> childItems) {
		this.childItems = childItems;
	}

	public void setCollection(Collection collection) {
		this.collection = collection;
	}
	
	public void setIsExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}
	
	/**
	 * Stores the caller's list itself while childItems gets a fresh copy, so later changes to the
	 * caller's list reach items but not childItems.
	 */
	public void setItems(ArrayList<FeedObject> items) {
		this.items = items;
		// Create childItems: every item except the first
		ArrayList<FeedObject> cItems = new ArrayList<FeedObject>(items);
		// Requires a non-empty list: remove(0) on an empty copy throws IndexOutOfBoundsException.
		cItems.remove(0);
		setChildItems(cItems);
	}
	
	public void setMoment(Moment moment) {
		this.moment = moment;
	}

	public void setMoreButtonTitle(Title moreButtonTitle) {
		this.moreButtonTitle = moreButtonTitle;
	}
	
	public void setPost(Post post) {
		this.post = post;
	}
	
	public void setSlot(Slot slot) {
		this.slot = slot;
	}
	
	public void setTime(Date time) {
		this.time = time;
	}

	public void setTitle(Title title) {
		this.title = title;
	}
	
	public void setType(String type) {
		this.type = type;
	}

	public void setVideo(Video video) {
		this.video = video;
	}

	// Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field but isExpanded is written. The order must match the Parcel constructor.
        dest.writeValue(moment);
        dest.writeValue(slot);
        dest.writeValue(post);
        dest.writeString(type);
        // Only the plain text is written; markdown and any other Title fields are lost, and
        // readTitle rebuilds a Title with just plain set.
        dest.writeString(title != null ? title.getPlain() : null);
        dest.writeString(moreButtonTitle != null ? moreButtonTitle.getPlain() : null);
        // -1 marks a missing time, and the constructor maps it back to null.
        dest.writeLong(time != null ? time.getTime() : -1);
        dest.writeValue(video);
        dest.writeValue(collection);
        // An entry listing itself as its item (parseV2) writes null here; its copy lists itself.
        dest.writeTypedList(items.contains(this) ? null : items);
        // Written separately because the Parcel constructor does not run setItems and so never
        // derives it from items.
        dest.writeTypedList(childItems);
    }

    // Parcelable.Creator object to create instances of FeedObject from a Parcel.
    public static final Parcelable.Creator<FeedObject> CREATOR = new Parcelable.Creator<FeedObject>() {
        public FeedObject createFromParcel(Parcel p) {
            return new FeedObject(p);
        }

        public FeedObject[] newArray(int size) {
            return new FeedObject[size];
        }
    };

    // constructor.
    public FeedObject(Parcel in) {
        // Reads must follow the write order exactly, because values in a Parcel carry no keys.
        moment = (Moment)in.readValue(Moment.class.getClassLoader());
        slot = (Slot)in.readValue(Slot.class.getClassLoader());
        post = (Post)in.readValue(Post.class.getClassLoader());
        type = in.readString();
        title = readTitle(in);
        moreButtonTitle = readTitle(in);
        long tmpTime = in.readLong();
        time = tmpTime == -1 ? null : new Date(tmpTime);
        video = (Video)in.readValue(Video.class.getClassLoader());
        collection = (Collection)in.readValue(Collection.class.getClassLoader());
        // A null list means the writer had an entry listing itself, so the self-reference is
        // rebuilt by adding this.
        items = in.createTypedArrayList(CREATOR);
        if (items == null) {
            items = new ArrayList<FeedObject>();
            items.add(this);
        }
        childItems = in.createTypedArrayList(CREATOR);
    }

    /** A title is written as its plain text, null for none. */
    private static Title readTitle(Parcel in) {
        String plain = in.readString();
        if (plain == null) {
            return null;
        }
        Title title = new Title();
        title.setPlain(plain);
        return title;
    }
}
