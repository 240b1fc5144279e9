/*
 * Holds one team entry with its position, live flag, match counts, points, goals title and logo
 * URL, read from a JSON object. parse fills each field through OZUtil's nullable readers and
 * returns the instance for chaining. The fields are boxed types, so each one can hold null. This
 * class has no Parcelable support and no custom equals.
 */
package com.oz.api.data;

import com.oz.api.util.OZUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Datum {

  private String goalsTitle;

  private String id;

  private Boolean isLive;

  private String logoUrl;

  private Integer position;

  private String teamName;

  private Integer totalDraws;

  private Integer totalLooses;

  private Integer totalMatches;

  private Integer totalPoints;

  private Integer totalWins;

  /**
   * @return goalsTitle
   */
  public String getGoalsTitle() {
    return goalsTitle;
  }

  /**
   * @return id
   */
  public String getId() {
    return id;
  }

  /**
   * @return isLive
   */
  public Boolean getIsLive() {
    return isLive;
  }

  /**
   * @return logoUrl
   */
  public String getLogoUrl() {
    return logoUrl;
  }

  /**
   * @return position
   */
  public Integer getPosition() {
    return position;
  }

  /**
   * @return teamName
   */
  public String getTeamName() {
    return teamName;
  }

  /**
   * @return totalDraws
   */
  public Integer getTotalDraws() {
    return totalDraws;
  }

  /**
   * @return totalLooses
   */
  public Integer getTotalLooses() {
    return totalLooses;
  }

  /**
   * @return totalMatches
   */
  public Integer getTotalMatches() {
    return totalMatches;
  }

  /**
   * @return totalPoints
   */
  public Integer getTotalPoints() {
    return totalPoints;
  }

  /**
   * @return totalWins
   */
  public Integer getTotalWins() {
    return totalWins;
  }

  /**
   * Unwraps "data" when includesDataWrapper is true. Only JSONException is caught here: one thrown
   * by a reader ends parsing early and keeps the fields already set. A ClassCastException, when
   * "data" is not an object, or a null jsonObject reaches the caller, because Comment.parse
   * catches all exceptions and this method does not.
   */
  public Datum parse(JSONObject jsonObject, boolean includesDataWrapper) {
    try {
      if (includesDataWrapper) {
        jsonObject = (JSONObject) jsonObject.get("data");
      }

      // User-defined values
      this.setId(OZUtil.jsonNullableOptString(jsonObject, "id"));
      this.setPosition(OZUtil.jsonNullableOptInteger(jsonObject, "position"));
      this.setTeamName(OZUtil.jsonNullableOptString(jsonObject, "teamName"));
      this.setIsLive(OZUtil.jsonNullableOptBoolean(jsonObject, "isLive"));
      this.setTotalMatches(OZUtil.jsonNullableOptInteger(jsonObject, "totalMatches"));
      this.setTotalPoints(OZUtil.jsonNullableOptInteger(jsonObject, "totalPoints"));

      // Wins, draws and losses are stored exactly as sent; nothing here checks that they add up to
      // totalMatches.
      this.setTotalWins(OZUtil.jsonNullableOptInteger(jsonObject, "totalWins"));
      this.setTotalDraws(OZUtil.jsonNullableOptInteger(jsonObject, "totalDraws"));
      this.setTotalLooses(OZUtil.jsonNullableOptInteger(jsonObject, "totalLooses"));
      this.setGoalsTitle(OZUtil.jsonNullableOptString(jsonObject, "goalsTitle"));
      this.setLogoUrl(OZUtil.jsonNullableOptString(jsonObject, "logoUrl"));

    } catch (JSONException e) {
    }
    return this;
  }

  public void setGoalsTitle(String goalsTitle) {
    this.goalsTitle = goalsTitle;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setIsLive(Boolean isLive) {
    this.isLive = isLive;
  }

  public void setLogoUrl(String logoUrl) {
    this.logoUrl = logoUrl;
  }

  public void setPosition(Integer position) {
    this.position = position;
  }

  public void setTeamName(String teamName) {
    this.teamName = teamName;
  }

  public void setTotalDraws(Integer totalDraws) {
    this.totalDraws = totalDraws;
  }

  public void setTotalLooses(Integer totalLooses) {
    this.totalLooses = totalLooses;
  }

  public void setTotalMatches(Integer totalMatches) {
    this.totalMatches = totalMatches;
  }

  public void setTotalPoints(Integer totalPoints) {
    this.totalPoints = totalPoints;
  }

  public void setTotalWins(Integer totalWins) {
    this.totalWins = totalWins;
  }
}
