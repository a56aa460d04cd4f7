/*
 * Tests the sensor modules that the game system creates. Each test adds shadow sensors before the
 * game is built, fetches a module from the fixture by its JNI name and starts it as the engine
 * would. It then enables change reporting, pushes events through the shadow sensor manager and
 * checks what was recorded for the native side. The tests cover the accelerometer (including a
 * start before the game runs), the compass heading, gyroscope start and stop results, device
 * motion from a rotation vector, and display rotation for orientation.
 */
package global.runtime;

import static global.runtime.DeviceFixture.count;
import static global.runtime.DeviceFixture.idle;
import static global.runtime.DeviceFixture.last;
import static global.runtime.DeviceFixture.module;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;

import global.sud.runtime.device.DeviceMotionImpl;
import global.sud.runtime.device.gyroscope.GyroscopeImpl;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** D1-D5: the sensor modules as the game system creates them, driven as the engine drives them. */
@RunWith(RobolectricTestRunner.class)
public class SensorModulesTest {
    /**
     * The sensor manager and its shadow are shared by the helpers and set fresh before each test.
     */
    private SensorManager sensorManager;
    private ShadowSensorManager sensors;

    @Before
    public void setUp() {
        sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The shadow lets the test add sensors, push events and check which listeners are
        // registered.
        sensors = shadowOf(sensorManager);
    }

    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    /**
     * The event goes to every listener registered on the shadow manager for that sensor.
     */
    private void send(Sensor sensor, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    private static GameSystemBase runningGame() throws Exception {
        GameSystemBase game = DeviceFixture.newGame(RuntimeEnvironment.getApplication());
        game.create();
        game.start("game.js");
        return game;
    }

    @Test
    public void accelerometerSendsReadingsBetweenStartAndStop() throws Exception {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        runningGame();
        ModuleRuntimeAccelerometerImpl module = (ModuleRuntimeAccelerometerImpl) module("ModuleRuntimeAccelerometerJNI");

        // The start result is recorded only after queued work is drained.
        module._startAccelerometer(20, 0);
        idle();
        assertEquals(Arrays.asList(true), last("nativeStartAccelerometerCallComplete"));
        // Readings are forwarded only after change reporting is enabled.
        module._accelerometerChangeEnable(true);
        send(accelerometer, 1f, 2f, 9f);
        assertEquals(Arrays.asList(1f, 2f, 9f), last("nativeAccelerometerChange"));

        module._stopAccelerometer();
        idle();
        assertEquals(Arrays.asList(true), last("nativeStopAccelerometerCallComplete"));
        send(accelerometer, 3f, 3f, 3f);
        // After stop, a later event adds no reading, so the count stays at 1.
        assertEquals(1, count("nativeAccelerometerChange"));
    }

    @Test
    public void accelerometerStartedWhileWaitingRegistersWhenTheGameRuns() throws Exception {
        addSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        GameSystemBase game = DeviceFixture.newGame(RuntimeEnvironment.getApplication());
        game.create();
        ModuleRuntimeAccelerometerImpl module = (ModuleRuntimeAccelerometerImpl) module("ModuleRuntimeAccelerometerJNI");

        // With a second argument of 1 and only a linear acceleration sensor present, the listener
        // ends up on that sensor.
        module._startAccelerometer(50, 1);
        idle();
        assertEquals(Arrays.asList(true), last("nativeStartAccelerometerCallComplete"));
        // The game is created but not started, so the start is reported as a success while no
        // listener is registered yet.
        assertFalse(sensors.hasListener(module.sensorListener));

        game.start("game.js");
        // Starting the game registers the listener that was waiting.
        assertTrue(sensors.hasListener(module.sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)));
    }

    @Test
    public void compassSendsHeadingOnceBothSensorsReported() throws Exception {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        runningGame();
        CompassModule module = (CompassModule) module("ModuleRuntimeCompassJNI");

        module._startCompass();
        idle();
        assertEquals(Arrays.asList(true), last("nativeStartCompassCallComplete"));
        module._compassChangeEnable(true);
        send(accelerometer, 0f, 0f, 9.81f);
        // An accelerometer reading alone gives no heading; a magnetic reading must also arrive.
        assertEquals(0, count("nativeCompassChange"));
        // the field points along the device's y axis: the top of the device faces north
        send(magnetic, 0f, 30f, -40f);
        // With gravity along z and the field's horizontal part along +y, the heading is 0 degrees.
        assertEquals(Arrays.asList(0f, "no-contact"), last("nativeCompassChange"));

        module._stopCompass();
        idle();
        assertEquals(Arrays.asList(true), last("nativeStopCompassCallComplete"));
    }

    @Test
    public void gyroscopeStartsSendsAndRefusesAStopWhenNotStarted() throws Exception {
        Sensor gyroscope = addSensor(Sensor.TYPE_GYROSCOPE);
        runningGame();
        GyroscopeImpl module = (GyroscopeImpl) module("SUDRuntimeDeviceGyroscopeJNI");

        module.startGyroscope(SensorManager.SENSOR_DELAY_GAME);
        idle();
        assertEquals(1, count("nativeStartGyroscopeSuccess"));
        module.gyroscopeChangeEnable(true);
        send(gyroscope, 0.1f, 0.2f, 0.3f);
        assertEquals(Arrays.asList(0.1f, 0.2f, 0.3f), last("nativeDeviceGyroscopeChange"));

        module.stopGyroscope();
        // The second stop is refused: success is counted once and the failure carries the message
        // below.
        module.stopGyroscope();
        idle();
        assertEquals(1, count("nativeStopGyroscopeSuccess"));
        assertEquals(Arrays.asList("gyroscope is not started"), last("nativeStopGyroscopeFail"));
    }

    @Test
    public void deviceMotionSendsYawPitchRoll() throws Exception {
        Sensor rotation = addSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        runningGame();
        DeviceMotionImpl module = (DeviceMotionImpl) module("SUDRuntimeDeviceMotionJNI");

        module.startDeviceMotion(20);
        idle();
        assertEquals(Arrays.asList(true), last("nativeStartDeviceMotionCallComplete"));
        module.deviceMotionChangeEnable(true);
        // a quarter turn about z: sin(45 degrees) and cos(45 degrees) as the quaternion's z and w
        send(rotation, 0f, 0f, 0.70710677f, 0.70710677f);
        // The quarter turn appears as 270 degrees in the first value of the record.
        assertEquals(270f, (Float) last("nativeDeviceMotionChange").get(0), 0.01f);

        module.stopDeviceMotion();
        idle();
        assertEquals(Arrays.asList(true), last("nativeStopDeviceMotionCallComplete"));
    }

    @Test
    public void orientationReportsDisplayRotationChanges() throws Exception {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        // The game is only created, not started, and the orientation module still answers.
        DeviceFixture.newGame(RuntimeEnvironment.getApplication()).create();
        OrientationModule module = (OrientationModule) module("ModuleRuntimeOrientationJNI");
        // Before any change, the default display's rotation is reported.
        assertEquals(Surface.ROTATION_0, module._getDeviceOrientation());

        module._setDeviceOrientationReceiver(true);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // The display rotation is changed first and an accelerometer event follows, after which
        // the new rotation is reported and returned.
        send(accelerometer, 9.81f, 0f, 0f);
        assertEquals(Arrays.asList(Surface.ROTATION_90), last("nativeOnDeviceOrientationChange"));
        assertEquals(Surface.ROTATION_90, module._getDeviceOrientation());
    }
}
