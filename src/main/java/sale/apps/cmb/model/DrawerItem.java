package sale.apps.cmb.model;

/**
 * One drawer menu row: its title and the resource id of its icon.
 */
public class DrawerItem {
  private final String title;
  private final int iconResId;

  public DrawerItem(String title, int iconResId) {
    this.title = title;
    this.iconResId = iconResId;
  }

  public String getTitle() {
    return title;
  }

  public int getIconResId() {
    return iconResId;
  }
}
