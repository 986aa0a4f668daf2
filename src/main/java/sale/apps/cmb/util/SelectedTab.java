/*
 * Maps three tabs to the fixed int codes 1 to 3, which is the form Preferences stores.
 */
package sale.apps.cmb.util;

public enum SelectedTab {
  TAB_BLACKLIST(1),
  TAB_CALL(2),
  TAB_MESSAGE(3);

  private int code;

  SelectedTab(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
