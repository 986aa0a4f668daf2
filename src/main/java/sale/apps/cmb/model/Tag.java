/*
 * A serializable holder for one text label, null until setLabel is called.
 */
package sale.apps.cmb.model;

import java.io.Serializable;

public class Tag implements Serializable {
  private String label;

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }
}
