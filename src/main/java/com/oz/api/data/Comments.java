/*
 * Turns an API response into a page of Comment objects, or into an OZError when the response did
 * not succeed. parse reads the "data" array from OZResponseData and builds one Comment per
 * element. setError records the status code and, when the error text is JSON, its "code". Paging
 * state comes from OZPagination. The Parcel form carries only the comment list.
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

public class Comments extends OZPagination implements Parcelable {

  private static final String TAG = Comments.class.getSimpleName();

  /**
   * Starts empty and is replaced as a whole by setComments rather than appended to.
   */
  private ArrayList<Comment> comments = new ArrayList<Comment>();

  /**
   * @see setAdditionalProperty
   * */
  private Map<String, Object> additionalProperties = new HashMap<String, Object>();

  private OZError error;

  /**
   * @see setError
   * */
  public OZError getError() {
    return this.error;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }

    if (!(other instanceof Comments)) {
      return false;
    }

    Comments rhs = ((Comments) other);
    EqualsBuilder builder = new EqualsBuilder();
    builder.append(comments, rhs.comments);
    builder.append(additionalProperties, rhs.additionalProperties);
    return builder.isEquals();
  }

  public Map<String, Object> getAdditionalProperties() {
    return this.additionalProperties;
  }

  public ArrayList<Comment> getComments() {
    return this.comments;
  }

  @Override
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();
    builder.append(comments);
    builder.append(additionalProperties);
    return builder.toHashCode();
  }

  /**
   * On success with a non-null "data", the list is replaced; for example, an array of 3 objects
   * gives 3 comments in array order. A null "data" keeps the current list. Any exception, such as
   * "data" not being an array, is swallowed. Because setComments runs only after the loop ends, a
   * failed parse leaves the old list intact.
   */
  public Comments parse(OZResponseData responseArg) {
    try {
      if (responseArg.isSuccessResponse()) {
        JSONObject jsonResponse = responseArg.getJsonData();
        if (!jsonResponse.isNull("data")) {
          JSONArray array = jsonResponse.getJSONArray("data");
          ArrayList<Comment> results = new ArrayList<Comment>();
          for (int i = 0; i < array.length(); i++) {
            // Array elements are bare comment objects, so each one is parsed without the data
            // wrapper.
            results.add(new Comment().parse(array.getJSONObject(i), false));
          }
          this.setComments(results);
        }

      } else {
        this.setError(responseArg);
      }

    } catch (Exception e) {
    }

    return this;
  }

  public void setAdditionalProperty(String name, Object value) {
    this.additionalProperties.put(name, value);
  }

  public void setComments(ArrayList<Comment> comments) {
    this.comments = comments;
  }

  /**
   * @see getError
   * */
  public void setError(OZResponseData data) {
    // The status code is always recorded. If the error text does not parse as JSON, the exception
    // is swallowed and no error code is set. If it parses but has no "code", optString stores an
    // empty string.
    this.error = new OZError();

    this.error.setStatusCode(data.getStatus().getCode());

    // Default error message format
    String errorMessageArg = data.getStatus().getError();
    try {
      JSONObject jsonResponse = new JSONObject(errorMessageArg);
      this.error.setErrorCode(jsonResponse.optString("code"));
    } catch (Exception e) {
    }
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
    // Only the list is written; additionalProperties, error and any OZPagination state do not
    // survive a parcel round trip.
    out.writeTypedList(this.comments);
  }

  public Comments(Parcel in) {
    // readTypedList fills an existing list, so this relies on the field initializer having already
    // created comments.
    in.readTypedList(this.comments, Comment.CREATOR);
  }

  public Comments() {
    comments = new ArrayList<Comment>();
  }

  public static final Parcelable.Creator<Comments> CREATOR = new Parcelable.Creator<Comments>() {

      @Override
      public Comments createFromParcel(Parcel source) {
        return new Comments(source);
      }

      @Override
      public Comments[] newArray(int size) {
        return new Comments[size];
      }
  };
}
