/*
 * Wraps a string array for WheelView, counting a null array as empty and showing null elements as
 * empty text.
 */
package com.quamera.ipc.view.wheelpicker;

/**
 * The strings a WheelView shows, by index.
 */
public class StrericWheelAdapter {
    private final String[] items;

    public StrericWheelAdapter(String[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    /** The item's text; "" for an empty slot. */
    public String getItem(int index) {
        // The index must lie in 0..count-1.
        String item = items[index];
        return item == null ? "" : item;
    }
}
