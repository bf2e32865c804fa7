/*
 * The outer class and its nested Builder declare no members, so keeping a Builder does nothing by
 * itself.
 */
package com.quamera.ipc.view;

/**
 * Holds only the Builder type, of which DeviceSDcardActivity keeps a field and calls nothing.
 */
public class CustomDialog {

    public static class Builder {
    }
}
