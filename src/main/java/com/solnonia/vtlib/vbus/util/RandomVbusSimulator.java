/*
 * Produces simulated vehicle-bus readings. Each field is a supplier: an independent random value,
 * a bounded random walk or a constant. createVbusData reads every supplier once to fill one
 * VbusData record. A looping list of timed phases (power on, driving, on duty, power off) swaps
 * the speed and RPM suppliers as each phase starts, so the simulated vehicle cycles between
 * standing and moving. Phases advance only when createVbusData is called, so phase timing depends
 * on how often the caller asks for data.
 */
package com.solnonia.vtlib.vbus.util;

import com.solnonia.vtlib.model.impl.VbusData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

public class RandomVbusSimulator {

    private final String name = "RandomVbus";
    /**
     * Package-visible so that the timed actions can replace them when a phase starts.
     */
    ValueSupplier<Double> engRpm;
    ValueSupplier<Double> vehicleSpeedKm;
    private ValueSupplier<Double> batteryVoltage;
    private ValueSupplier<Double> engCoolantTemp;
    private ValueSupplier<Double> engOilPressure;
    private ValueSupplier<Double> engTotalHours;
    private ValueSupplier<Double> fuelEconomy;
    private ValueSupplier<Double> fuelLevel;
    private ValueSupplier<Double> fuelRate;
    private ValueSupplier<Double> fuelUsed;
    private ValueSupplier<Double> highResOdometer;
    private ValueSupplier<Double> highResTrip;
    private ValueSupplier<Double> ignition;
    private ValueSupplier<Double> odometerKm;
    private ValueSupplier<Double> parkingBrake;
    private ValueSupplier<Double> ptoStatus;
    private ValueSupplier<Double> seatBelt;
    private ValueSupplier<Double> throttle;
    private ValueSupplier<Double> transCurrentGear;
    private ValueSupplier<Double> tripEngineHours;
    private ValueSupplier<Double> tripFuelUsedLiter;
    private ValueSupplier<Double> tripOdometerKm;
    private ValueSupplier<Double> turnSignal;

    /**
     * The repeating cycle of phases; actionIndex is the position of the current phase.
     */
    private List<TimedAction> actions;

    private int actionIndex;


    public RandomVbusSimulator() {
        actions = new ArrayList<>();

        batteryVoltage = new RandomValue(12, 14);
        // intValue truncates a value in 0 to 2 to 0 or 1, or to 2 when the rounded draw lands on
        // 2.0.
        parkingBrake = new RandomValue(0, 2);
        engCoolantTemp = new RandomWalkValue(0, 100, -5, 5);
        // Replaced by the power-on phase started at the end of the constructor, before any record
        // is built.
        engRpm = new RandomValue(0, 5000);
        engTotalHours = new RandomWalkValue(0, 100000, 1, 1);
        fuelEconomy = new RandomValue(5, 10);
        // Every step is negative, between -1 and -0.001, so the fuel level only falls until it is
        // clamped at 0.
        fuelLevel = new RandomWalkValue(0, 100, -1, -0.001);
        fuelRate = new RandomValue(0, 1000);
        fuelUsed = new RandomWalkValue(0, 100, 0, 0.1);
        highResOdometer = new RandomWalkValue(0, 100000, 0, 1);
        highResTrip = new RandomWalkValue(0, 100000, 0, 1);
        ignition = new RandomValue(0, 2);
        // A fixed 0.03 step, so each read adds 0.03 km until the value is capped at 1000.
        odometerKm = new RandomWalkValue(0, 1000, 0.03, 0.03);
        engOilPressure = new RandomWalkValue(0, 1000, -20, 20);
        ptoStatus = new RandomValue(0, 2);
        seatBelt = new RandomValue(0, 2);
        throttle = new RandomValue(0, 100);
        transCurrentGear = new RandomValue(0, 126);
        tripEngineHours = new RandomWalkValue(0, 10000, 1, 1);
        tripFuelUsedLiter = new RandomWalkValue(0, 100, 0, 0.1);
        tripOdometerKm = new RandomWalkValue(0, 1000000, 1, 1);
        turnSignal = new RandomValue(0, 2);
        // Also replaced by the power-on phase, which sets speed to a constant 0.
        vehicleSpeedKm = new RandomValue(0, 200);

        // Generate a repeating sequence of timed behaviors
        actions.add(new PowerOnAction(this, new ConstantSupplier<>(10.0), TimeUnit.SECONDS));
        // Cycle lengths: 10 s power on, 60 min driving, 45 min on duty, 10 s power off, then back
        // to the start.
        actions.add(new DrivingAction(this, new ConstantSupplier<>(60.0), TimeUnit.MINUTES));
        actions.add(new OnDutyAction(this, new ConstantSupplier<>(45.0), TimeUnit.MINUTES));
        actions.add(new PowerOffAction(this, new ConstantSupplier<>(10.0), TimeUnit.SECONDS));

        // The first phase starts here; every later phase is started from advanceAction.
        actions.get(0).start();
    }

    public VbusData createVbusData() {
        // The phase is checked before any reading, so a phase change already applies to this
        // record.
        advanceAction();
        // Each supplier's get runs once per record, so every random walk moves one step per call.
        // Ignition, PTO and seat belt are true only when their value truncates to 1.
        VbusData data = new VbusData()
                .setManagerName("SimulatorManager")
                .setBatteryVoltage(batteryVoltage.get())
                .setEngCoolantTempCelsius(engCoolantTemp.get())
                .setEngOilPressurekPa(engOilPressure.get())
                .setEngRpm(engRpm.get())
                .setEngTotalHours(engTotalHours.get())
                .setFuelEconomy(fuelEconomy.get())
                .setFuelLevel(fuelLevel.get())
                .setFuelRate(fuelRate.get())
                .setFuelUsed(fuelUsed.get())
                .setHighResOdometerKm(highResOdometer.get())
                .setHighResTripKm(highResTrip.get())
                .setIgnition(ignition.get().intValue() == 1)
                .setOdometerKm(odometerKm.get())
                .setParkingBrake(parkingBrake.get().intValue())
                .setPtoStatus(ptoStatus.get().intValue() == 1)
                .setSeatBelt(seatBelt.get().intValue() == 1)
                .setThrottle(throttle.get())
                .setTimestamp(DateTime.now())
                .setTransCurrentGear(transCurrentGear.get().intValue())
                .setTripEngineHours(tripEngineHours.get())
                .setTripFuelUsedLiter(tripFuelUsedLiter.get())
                .setTripOdometerKm(tripOdometerKm.get())
                .setTurnSignal(turnSignal.get().intValue())
                .setVehicleSpeedKm(vehicleSpeedKm.get())
                .setVin("Simulated");


        return data;
    }

    private void advanceAction() {
        // At most one phase moves per call, and the new phase's clock starts at this call. A long
        // gap between calls therefore delays phases rather than skipping them.
        if (actions.get(actionIndex).isExpired()) {
            actionIndex++;

            if (actionIndex >= actions.size()) {
                // Wraps back to power on, which makes the sequence repeat.
                actionIndex = 0;
            }

            actions.get(actionIndex).start();
        }
    }
}
