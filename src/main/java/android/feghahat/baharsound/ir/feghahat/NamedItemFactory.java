/*
 * Builds a NamedItem from a parent item and a name, so callers choose the type.
 */
package android.feghahat.baharsound.ir.feghahat;

public interface NamedItemFactory {
    NamedItem create_instance(NamedItem parent, String name);
}
