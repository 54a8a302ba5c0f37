/*
 * Turns accelerometer and magnetic-field readings into a compass heading in degrees and publishes
 * it in the static orientation field. Each sensor event updates the latest three values for its
 * type, rebuilds the rotation matrix from both, and, when that succeeds, smooths the new heading
 * against the previous one before running the callback. Events flow only between registerListener
 * and unregisterListener.
 */
package ssh.project.metrorex.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

public class MyCompass {
	/**
	 * Shared by all instances because static; it is also the baseline the next reading is smoothed
	 * against.
	 */
	public static float orientation = 0;

	private Sensor accelfield;
	private Sensor magnetfield;
	private float[] matrixI;
	private float[] matrixR;
	private float[] matrixValues;
	private SensorEventListener magnetlistener;
	private SensorManager sman;
	private List<Sensor> msensor;

	private float valuesAccelerometer[];
	private float valuesMagneticField[];

	/**
	 * The first successful reading after construction is stored unsmoothed.
	 */
	private boolean firstUpdate = false;

	public MyCompass(Context ctx, final Runnable callBack) {
		firstUpdate = false;

		sman = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		magnetfield = sman
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		accelfield = sman
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		msensor = new ArrayList<Sensor>();
		if (sman.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).size() != 0)
			msensor.add(sman.getSensorList(
					Sensor.TYPE_MAGNETIC_FIELD).get(0));

		if (sman.getSensorList(Sensor.TYPE_ACCELEROMETER).size() != 0)
			msensor.add(sman.getSensorList(
					Sensor.TYPE_ACCELEROMETER).get(0));

		valuesAccelerometer = new float[3];
		valuesMagneticField = new float[3];

		this.magnetlistener = new SensorEventListener() {
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}

			public void onSensorChanged(SensorEvent event) {
				switch (event.sensor.getType()) {
				case Sensor.TYPE_ACCELEROMETER:
					for (int i = 0; i < 3; i++) {
						valuesAccelerometer[i] = event.values[i];
					}
					break;
				case Sensor.TYPE_MAGNETIC_FIELD:
					for (int i = 0; i < 3; i++)
						valuesMagneticField[i] = event.values[i];
					break;
				}

				if (valuesAccelerometer != null
						&& valuesMagneticField != null) {
					matrixR = new float[9];
					matrixI = new float[9];
					boolean success = SensorManager.getRotationMatrix(matrixR,
							matrixI, valuesAccelerometer, valuesMagneticField);
					if (success) {
						matrixValues = new float[3];
						SensorManager.getOrientation(matrixR, matrixValues);

						// The azimuth from getOrientation lies in -180..180 degrees once
						// converted.
						float currentDerajat = (float) Math
								.toDegrees(matrixValues[0]);
						float lastOrientation = orientation;

						// smooth the heading with the previous reading, the short way round the circle
						if (!firstUpdate) {
							firstUpdate = true;
						} else {
							// Adding 540 before the modulo keeps the operand positive and yields
							// the signed short-way difference; e.g. last 170, new -170 gives 20,
							// then (170 + 10 + 540) % 360 - 180 = -180, moving halfway across the
							// wrap point.
							float difference = (currentDerajat - lastOrientation + 540) % 360 - 180;
							currentDerajat = (lastOrientation + difference / 2 + 540) % 360 - 180;
						}

						orientation = currentDerajat;
						callBack.run();
					}
				}
			}
		};
	}

	/**
	 * One listener receives both sensors and tells them apart by sensor type.
	 */
	public void registerListener() {
		sman.registerListener(this.magnetlistener, this.magnetfield,
				SensorManager.SENSOR_DELAY_NORMAL);
		sman.registerListener(this.magnetlistener, this.accelfield,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void unregisterListener() {
		this.sman.unregisterListener(this.magnetlistener);
	}
}
