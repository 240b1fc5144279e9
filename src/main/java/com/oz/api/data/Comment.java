/*
 * Holds one comment read from a JSON object, with its text, ids, three timestamps and an optional
 * nested user, and lets it be passed between Android components as a Parcelable. parse fills the
 * fields through OZUtil and OZDateUtil helpers and returns the same instance, so callers can write
 * new Comment().parse(json, false). writeToParcel and the Parcel constructor must handle the
 * fields in exactly the same order. equals and hashCode use one shared field set that leaves out
 * likes, and the parcel form leaves out likes and additionalProperties.
 */
package com.oz.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.oz.api.util.OZDateUtil;
import com.oz.api.util.OZUtil;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Comment extends OZObject2 implements Parcelable {

  private static final String TAG = Comment.class.getSimpleName();

  /**
   * Filled only through setLikes; parse, the parcel methods, equals and hashCode all leave it out,
   * so a parcel round trip returns an empty list.
   */
  private ArrayList<String> likes = new ArrayList<String>();

  private User user;

  private String title;

  private String message;

  private String id;

  private Date createdAt;

  private Date updatedAt;

  private Date deletedAt;

  private String momentId;

  /**
   * Has no setter and parse does not read it, so it gets a value only from a Parcel; it still
   * takes part in equals and hashCode.
   */
  private String postId;

  private String userId;

  /**
   * Filled by setAdditionalProperty and compared in equals, but never written to a Parcel, so a
   * parceled copy starts with an empty map and can differ from its source.
   */
  private Map<String, Object> additionalProperties = new HashMap<String, Object>();

  /**
   * optJSONObject gives null both when "user" is absent and when it is not an object, so either
   * case yields a null user; otherwise the nested object is parsed with no data wrapper.
   */
  private User parseIncludedUser(JSONObject jsonObject) {
    return jsonObject.optJSONObject("user") != null
             ? new User().parse(jsonObject.optJSONObject("user"), false, null) : null;
  }

  /**
   * Returns true at once for the same instance; otherwise each field is compared in turn by
   * EqualsBuilder, so two comments differing only in likes count as equal.
   */
  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }

    if (!(other instanceof Comment)) {
      return false;
    }

    Comment rhs = ((Comment) other);
    EqualsBuilder builder = new EqualsBuilder();
    builder.append(user, rhs.user);
    builder.append(title, rhs.title);
    builder.append(message, rhs.message);
    builder.append(id, rhs.id);
    builder.append(createdAt, rhs.createdAt);
    builder.append(updatedAt, rhs.updatedAt);
    builder.append(deletedAt, rhs.deletedAt);
    builder.append(momentId, rhs.momentId);
    builder.append(postId, rhs.postId);
    builder.append(userId, rhs.userId);
    builder.append(additionalProperties, rhs.additionalProperties);
    return builder.isEquals();
  }

  public Map<String, Object> getAdditionalProperties() {
    return additionalProperties;
  }

  public Date getCreatedAt() {
    return createdAt;
  }

  public Date getDeletedAt() {
    return deletedAt;
  }

  public String getId() {
    return id;
  }

  public ArrayList<String> getLikes() {
    return likes;
  }

  public String getMessage() {
    return message;
  }

  public String getMomentId() {
    return momentId;
  }

  public String getTitle() {
    return title;
  }

  public Date getUpdatedAt() {
    return updatedAt;
  }

  public User getUser() {
    return user;
  }

  public String getUserId() {
    return userId;
  }

  /**
   * Appends the same fields in the same order as equals, so equal comments get equal hashes; a
   * field added to one method must be added to the other.
   */
  @Override
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();
    builder.append(user);
    builder.append(title);
    builder.append(message);
    builder.append(id);
    builder.append(createdAt);
    builder.append(updatedAt);
    builder.append(deletedAt);
    builder.append(momentId);
    builder.append(postId);
    builder.append(userId);
    builder.append(additionalProperties);
    return builder.toHashCode();
  }

  /**
   * When includesDataWrapper is true, the payload sits under "data" and is unwrapped first. Any
   * exception is swallowed: fields set before it keep their new values, later ones keep their old
   * values, and the instance is still returned. A missing "data" therefore leaves the whole
   * comment unchanged.
   */
  public Comment parse(JSONObject jsonObject, boolean includesDataWrapper) {
    try {
      if (includesDataWrapper) {
        jsonObject = (JSONObject) jsonObject.get("data");
      }

      // User-defined values
      this.setId(OZUtil.jsonNullableOptString(jsonObject, "id"));
      this.setMessage(OZUtil.jsonNullableOptString(jsonObject, "message"));
      this.setMomentId(OZUtil.jsonNullableOptString(jsonObject, "momentId"));
      this.setUserId(OZUtil.jsonNullableOptString(jsonObject, "userId"));
      this.setCreatedAt(
        OZDateUtil.parseDate(OZUtil.jsonNullableOptString(jsonObject, "createdAt")));
      this.setUpdatedAt(
        OZDateUtil.parseDate(OZUtil.jsonNullableOptString(jsonObject, "updatedAt")));
      this.setDeletedAt(
        OZDateUtil.parseDate(OZUtil.jsonNullableOptString(jsonObject, "deletedAt")));
      this.setTitle(OZUtil.jsonNullableOptString(jsonObject, "title"));
      // The user is read last, so an exception on an earlier field leaves the previous user in
      // place.
      this.setUser(parseIncludedUser(jsonObject));

    } catch (Exception e) {
    }
    return this;
  }

  public void setAdditionalProperty(String name, Object value) {
    this.additionalProperties.put(name, value);
  }

  public void setCreatedAt(Date createdAt) {
    this.createdAt = createdAt;
  }

  public void setDeletedAt(Date deletedAt) {
    this.deletedAt = deletedAt;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setLikes(ArrayList<String> likes) {
    this.likes = likes;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setMomentId(String momentId) {
    this.momentId = momentId;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setUpdatedAt(Date updatedAt) {
    this.updatedAt = updatedAt;
  }

  public void setUser(User user) {
    this.user = user;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this);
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
    // Dates go out as epoch milliseconds, with -1 standing for null: a createdAt of 1000 ms writes
    // 1000, and a null one writes -1. A real Date exactly 1 ms before the epoch would also read
    // back as null.
    out.writeValue(this.user);
    out.writeString(this.title);
    out.writeString(this.message);
    out.writeString(this.id);
    out.writeLong(this.createdAt != null ? this.createdAt.getTime() : -1);
    out.writeLong(this.updatedAt != null ? this.updatedAt.getTime() : -1);
    out.writeLong(this.deletedAt != null ? this.deletedAt.getTime() : -1);
    out.writeString(this.momentId);
    out.writeString(this.postId);
    out.writeString(this.userId);
  }

  public Comment(Parcel in) {
    // readValue needs User's class loader to rebuild the nested object, and the cast expects that
    // writeValue stored either a User or null in this slot.
    this.user = (User) in.readValue(User.class.getClassLoader());
    this.title = in.readString();
    this.message = in.readString();
    this.id = in.readString();
    long tmpCreatedAt = in.readLong();
    this.createdAt = tmpCreatedAt == -1 ? null : new Date(tmpCreatedAt);
    long tmpUpdatedAt = in.readLong();
    this.updatedAt = tmpUpdatedAt == -1 ? null : new Date(tmpUpdatedAt);
    long tmpDeletedAt = in.readLong();
    this.deletedAt = tmpDeletedAt == -1 ? null : new Date(tmpDeletedAt);
    this.momentId = in.readString();
    this.postId = in.readString();
    this.userId = in.readString();
  }

  public Comment() {
  }

  /**
   * Android looks up this static CREATOR field by name to rebuild Comment objects and arrays from
   * a Parcel.
   */
  public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {

      @Override
      public Comment createFromParcel(Parcel source) {
        return new Comment(source);
      }

      @Override
      public Comment[] newArray(int size) {
        return new Comment[size];
      }
  };
}
