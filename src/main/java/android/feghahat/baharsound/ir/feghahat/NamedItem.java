/*
 * A named node that reports whether it is enabled, its sub-items and its parent.
 */
package android.feghahat.baharsound.ir.feghahat;

public interface NamedItem {
    String getName();
    boolean isEnabled();
    ItemsList getSubItems();
    NamedItem getParent();
}
