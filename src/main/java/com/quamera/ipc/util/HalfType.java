/*
 * Chooses which side gets rounded; TOP is the only value, and with it the bottom corners stay
 * square.
 */
package com.quamera.ipc.util;

/**
 * Which corners BitmapUtil.getRoundCornerImage rounds.
 */
public enum HalfType {
    TOP
}
