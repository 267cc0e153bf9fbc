/*
 * Declares one callback, itemChanged, which is passed an Item.
 */
package com.app.display;

public interface ItemListener {
    public void itemChanged(Item item);
}
