/*
 * Holds one device's settings as plain fields with getters and setters. SharedPrefManager writes
 * and reads these objects through Gson, which matches JSON keys to field names. Renaming a field
 * therefore changes the stored key, and devices saved under the old name come back without that
 * value.
 */
package info.garvotro.mostafazadesms.Model;

import java.util.ArrayList;

/**
 * A stored device: its SIM card number receives the commands, sent as password#command from the
 * phone's SIM simCard. Stored as JSON by SharedPrefManager.
 */
public class Device {
    /**
     * The password goes before the # of each command, and SIMCardNumber is the destination
     * address; the tests check that 12345#33 goes to 09121234567.
     */
    private String name, password, SIMCardNumber;
    /**
     * The list passed in is kept as given, not copied, so a caller that changes it also changes
     * this device.
     */
    private ArrayList<Timer> timers;
    private boolean relayOneAsDoorOpener;
    /**
     * The SIM slot index; the device form stores the selected spinner position here, and the test
     * devices use 1.
     */
    private int simCard;

    public Device(String name, String password, String SIMCardNumber, ArrayList<Timer> timers,
                  boolean relayOneAsDoorOpener, int simCard) {
        this.name = name;
        this.password = password;
        this.SIMCardNumber = SIMCardNumber;
        this.timers = timers;
        this.relayOneAsDoorOpener = relayOneAsDoorOpener;
        this.simCard = simCard;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSIMCardNumber() {
        return SIMCardNumber;
    }

    public void setSIMCardNumber(String SIMCardNumber) {
        this.SIMCardNumber = SIMCardNumber;
    }

    public ArrayList<Timer> getTimers() {
        return timers;
    }

    public void setTimers(ArrayList<Timer> timers) {
        this.timers = timers;
    }

    public boolean isRelayOneAsDoorOpener() {
        return relayOneAsDoorOpener;
    }

    public void setRelayOneAsDoorOpener(boolean relayOneAsDoorOpener) {
        this.relayOneAsDoorOpener = relayOneAsDoorOpener;
    }

    public int getSimCard() {
        return simCard;
    }

    public void setSimCard(int simCard) {
        this.simCard = simCard;
    }
}
