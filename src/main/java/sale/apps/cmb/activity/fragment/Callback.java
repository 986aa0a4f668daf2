/*
 * Declares Callback, a public interface in this package with no members.
 */
package sale.apps.cmb.activity.fragment;

public interface Callback {
}
