/*
 * Wraps one discover entry that can hold a Moment, a Video and a Collection, each read from a
 * nested JSON object under a matching key. A missing or non-object key leaves that member null, so
 * any mix of the three may be present. writeToParcel writes the three members in a fixed order,
 * and the Parcel constructor reads them back in that same order.
 */
package com.oz.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class DiscoverObject extends OZObject2 implements Parcelable {

  private static final String TAG = DiscoverObject.class.getSimpleName();

  private Moment moment;

  public Moment getMoment() {
    return moment;
  }

  private Video video;

  public Video getVideo() {
    return video;
  }

  private Collection collection;

  public Collection getCollection() {
    return collection;
  }

  /**
   * The three helpers follow one pattern: a missing or non-object key yields null; otherwise the
   * nested object is parsed with no data wrapper.
   */
  private Moment parseIncludedMoment(JSONObject jsonObject) {
    return jsonObject.optJSONObject("moment") != null
             ? new Moment().parse(jsonObject.optJSONObject("moment"), false) : null;
  }

  private Video parseIncludedVideo(JSONObject jsonObject) {
    return jsonObject.optJSONObject("video") != null
             ? new Video().parse(jsonObject.optJSONObject("video"), false) : null;
  }

  private Collection parseIncludedCollection(JSONObject jsonObject) {
    return jsonObject.optJSONObject("collection") != null
             ? new Collection().parse(jsonObject.optJSONObject("collection"), false) : null;
  }

  /**
   * The members are read in order moment, video, collection. An exception is swallowed, so the
   * members after the failing one keep their previous values.
   */
  public DiscoverObject parse(JSONObject jsonObject, boolean includesDataWrapper) {
    try {
      if (includesDataWrapper) {
        jsonObject = (JSONObject) jsonObject.get("data");
      }

      this.setMoment(this.parseIncludedMoment(jsonObject));

      this.setVideo(this.parseIncludedVideo(jsonObject));

      this.setCollection(this.parseIncludedCollection(jsonObject));

    } catch (Exception e) {
    }
    return this;
  }

  public void setCollection(Collection collection) {
    this.collection = collection;
  }

  public void setMoment(Moment moment) {
    this.moment = moment;
  }

  public void setVideo(Video video) {
    this.video = video;
  }

  /* 
  * Parcelable Implementation
  */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Parcel.writeValue must be able to handle each nested type or it throws. The order moment,
    // video, collection must match the Parcel constructor.
    out.writeValue(this.moment);
    out.writeValue(this.video);
    out.writeValue(this.collection);
  }

  public DiscoverObject(Parcel in) {
    // Each readValue uses the matching class's loader, and each cast expects the value written in
    // that position.
    this.moment = (Moment) in.readValue(Moment.class.getClassLoader());
    this.video = (Video) in.readValue(Video.class.getClassLoader());
    this.collection = (Collection) in.readValue(Collection.class.getClassLoader());
  }

  public DiscoverObject() {
  }

  public static final Parcelable.Creator<DiscoverObject> CREATOR = new Parcelable.Creator<DiscoverObject>() {

      @Override
      public DiscoverObject createFromParcel(Parcel source) {
        return new DiscoverObject(source);
      }

      @Override
      public DiscoverObject[] newArray(int size) {
        return new DiscoverObject[size];
      }
  };
}
