/*
 * Declares an empty public class with no fields or methods.
 */
package com.quamera.ipc.widget.timeSelector;

public class PickerView {  
}
