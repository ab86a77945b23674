/*
 * Immutable holder of one orientation reading in the ranges given below; OrientationManager builds
 * a new one on every usable sensor update, and the views read it when they draw.
 */
package com.appunta.android.orientation;

/**
 * Device orientation in degrees: azimuth 0-360 (0 = north, 90 = east), pitch and roll -180..180.
 */
public class Orientation {

	private float azimuth;
	private float pitch;
	private float roll;

	public Orientation(float azimuth, float pitch, float roll) {
		this.azimuth = azimuth;
		this.pitch = pitch;
		this.roll = roll;
	}

	public float getAzimuth() {
		return azimuth;
	}

	public float getPitch() {
		return pitch;
	}

	public float getRoll() {
		return roll;
	}
}
