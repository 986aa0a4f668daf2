/*
 * Holds one contact's name, phone, email, address and favorite flag as mutable properties with
 * plain getters and setters. Nothing is validated or defaulted, so each string stays null and
 * favorite stays false until set. Being Serializable, the whole record can be written out and read
 * back as one object.
 */
package sale.apps.cmb.model;

import java.io.Serializable;

/**
 * Serializable contact record.
 */
public class Contact implements Serializable {
  private String name;
  private String phone;
  private String email;
  private String address;
  private boolean favorite;

  public void setAddress(String address) {
    this.address = address;
  }

  public String getAddress() {
    return address;
  }

  public void setFavorite(boolean favorite) {
    this.favorite = favorite;
  }

  public boolean isFavorite() {
    return favorite;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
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
