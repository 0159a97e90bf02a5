/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.DeviceControl), which no package registry serves.
 * The game only declares a field of this type, so it holds nothing.
 */
package com.nokia.mid.ui;

/**
 * Lacks setLights, startVibra and the other static methods of Nokia's DeviceControl.
 */
public class DeviceControl {
}
