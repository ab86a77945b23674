/*
 * Combines the latest accelerometer and magnetic field readings into a rotation matrix, optionally
 * remaps it for an upright device, and turns it into degrees for the listener. startSensor
 * registers for both sensors at UI rate and stopSensor unregisters both, while the started flag
 * keeps registration single. Each sensor event replaces only its own stored reading, and a result
 * is produced only once both readings exist and a listener is set. The axis mode and the listener
 * are read on every event, so changing them takes effect at the next reading.
 */
package com.appunta.android.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Compass: turns accelerometer and magnetic field readings into an {@link Orientation} for its
 * listener. Axis mode 1 means the device is held upright with the back camera looking ahead.
 */
public class OrientationManager implements SensorEventListener {

	public interface OnOrientationChangedListener {
		public void onOrientationChanged(Orientation orientation);
	}

	private SensorManager sensorManager;
	private OnOrientationChangedListener listener;
	private int axisMode;
	/**
	 * Guards startSensor against double registration; stopSensor clears it so a later start
	 * registers again.
	 */
	private boolean started;
	/**
	 * Latest raw readings of each sensor, kept between events because each event carries only one
	 * of them.
	 */
	private float[] gravity;
	private float[] geomagnetic;

	public OrientationManager(Context ctx) {
		sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setAxisMode(int axisMode) {
		this.axisMode = axisMode;
	}

	public void setOnOrientationChangeListener(OnOrientationChangedListener listener) {
		this.listener = listener;
	}

	/** Registers once; a second start before stopSensor changes nothing. */
	public void startSensor(Context ctx) {
		if (started)
			return;
		started = true;
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_UI);
	}

	public void stopSensor() {
		sensorManager.unregisterListener(this);
		started = false;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			gravity = event.values.clone();
		else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
			geomagnetic = event.values.clone();
		// Until each sensor has reported at least once, nothing is computed; without a listener
		// the work is skipped too.
		if (gravity == null || geomagnetic == null || listener == null)
			return;

		float[] r = new float[9];
		// getRotationMatrix returns false when the two readings give no usable matrix, and that
		// update is simply dropped.
		if (!SensorManager.getRotationMatrix(r, null, gravity, geomagnetic))
			return;
		// Any mode other than 1 uses the matrix as is, which suits a device lying flat.
		if (axisMode == 1) {
			float[] remapped = new float[9];
			// Swapping the Y axis for Z makes the direction out of the back of an upright device
			// the reference, so the azimuth follows where the camera points.
			SensorManager.remapCoordinateSystem(r, SensorManager.AXIS_X, SensorManager.AXIS_Z, remapped);
			r = remapped;
		}
		float[] values = SensorManager.getOrientation(r, new float[3]);
		float azimuth = (float) Math.toDegrees(values[0]);
		// getOrientation gives azimuth in -180..180 degrees once converted; adding 360 and taking
		// the remainder maps it to 0..360, so -90 becomes 270 and 45 stays 45.
		listener.onOrientationChanged(new Orientation((azimuth + 360) % 360,
				(float) Math.toDegrees(values[1]), (float) Math.toDegrees(values[2])));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
