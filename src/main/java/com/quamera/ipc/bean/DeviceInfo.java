/*
 * A plain serializable record of a device's id, alias and online state; a new record starts
 * offline.
 */
package com.quamera.ipc.bean;

import java.io.Serializable;

/**
 * A bound device: its id, alias and whether it is online. Travels in the "deviceList" extra.
 */
public class DeviceInfo implements Serializable {

    /**
     * Fixed, so serialized copies stay compatible as long as the fields do not change.
     */
    private static final long serialVersionUID = 1L;

    private String deviceId;
    private String deviceAlias;
    private boolean onLine = false;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceAlias() {
        return deviceAlias;
    }

    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }

    public boolean isOnLine() {
        return onLine;
    }

    public void setOnLine(boolean onLine) {
        this.onLine = onLine;
    }
}
