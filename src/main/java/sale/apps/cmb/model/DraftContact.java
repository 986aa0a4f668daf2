/*
 * A mutable holder for a name, an address and a favorite flag, sharing those fields with Contact
 * but with no phone or email and not Serializable. No accessor checks its input.
 */
package sale.apps.cmb.model;

public class DraftContact {
  private String name;
  private String address;
  private boolean favorite;

  public void setAddress(String address) {
    this.address = address;
  }

  public void setFavorite(boolean favorite) {
    this.favorite = favorite;
  }

  public boolean isFavorite() {
    return favorite;
  }

  public String getAddress() {
    return address;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
