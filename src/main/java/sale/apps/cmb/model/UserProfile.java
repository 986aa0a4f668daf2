/*
 * Holds a user's id, display name, email, avatar URL and phone as mutable strings behind plain
 * getters and setters. Nothing is validated or defaulted, so each field is null until its setter
 * runs. Being Serializable, a profile can be stored or passed between components as one object.
 */
package sale.apps.cmb.model;

import java.io.Serializable;

public class UserProfile implements Serializable {
  private String userId;
  private String displayName;
  private String email;
  private String avatarUrl;
  private String phone;

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String getAvatarUrl() {
    return avatarUrl;
  }

  public void setAvatarUrl(String avatarUrl) {
    this.avatarUrl = avatarUrl;
  }

  public String getPhone() {
    return phone;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }
}
