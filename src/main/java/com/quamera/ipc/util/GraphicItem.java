/*
 * Mutable pick-list entry with a name and a selected flag, both set through plain setters; select
 * starts false.
 */
package com.quamera.ipc.util;

import java.io.Serializable;

/**
 * One choice of a pick list: its name and whether it is the chosen one.
 */
public class GraphicItem implements Serializable {

    private String name;
    private boolean select;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
