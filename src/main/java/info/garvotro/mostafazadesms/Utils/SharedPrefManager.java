/*
 * Wraps one private SharedPreferences file. The devices are kept as a single JSON string that is
 * read and written whole through Gson; every other setting is its own key, and each setter writes
 * with apply(). To edit devices, a caller reads the list with getDevices, changes that copy and
 * writes it all back with setDevices. The active device is a bare index stored under a separate
 * key and is not checked against the list size here, so the screens that read it clamp it
 * themselves.
 */
package info.garvotro.mostafazadesms.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import info.garvotro.mostafazadesms.Model.Device;

import java.util.ArrayList;

/**
 * The app's stored state: the devices (as JSON), the active device, the app PIN and its options,
 * and the timers switch.
 */
public class SharedPrefManager {
    private static final String PREFS = "mostafazade_sms";
    private static final String KEY_DEVICES = "devices";
    private static final String KEY_ACTIVE_DEVICE = "active_device_position";
    private static final String KEY_PIN = "pin";
    private static final String KEY_ASK_AT_START = "ask_password_at_start";
    private static final String KEY_MORE_PASSWORD = "more_activity_password";
    private static final String KEY_TIMER_ENABLED = "timer_enabled";
    private static final String KEY_TIMERS = "timers";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public SharedPrefManager(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A new list on each call, so callers may change it and store it back with setDevices.
     */
    public ArrayList<Device> getDevices() {
        // When nothing is stored, the lookup yields null and Gson returns null, so the next line
        // falls back to an empty list.
        ArrayList<Device> devices = gson.fromJson(preferences.getString(KEY_DEVICES, null),
                new TypeToken<ArrayList<Device>>() {}.getType());
        return devices != null ? devices : new ArrayList<Device>();
    }

    public void setDevices(ArrayList<Device> devices) {
        preferences.edit().putString(KEY_DEVICES, gson.toJson(devices)).apply();
    }

    public int getActiveDevicePosition() {
        // Defaults to 0, the first position, even when no device is stored.
        return preferences.getInt(KEY_ACTIVE_DEVICE, 0);
    }

    public void setActiveDevicePosition(int position) {
        preferences.edit().putInt(KEY_ACTIVE_DEVICE, position).apply();
    }

    public boolean hasPIN() {
        return !preferences.getString(KEY_PIN, "").isEmpty();
    }

    public boolean isPINCorrect(String pin) {
        // hasPIN is checked first, so while no PIN is stored this returns false for any input.
        return hasPIN() && preferences.getString(KEY_PIN, "").equals(pin);
    }

    /**
     * "" clears the PIN.
     */
    public void setPIN(String pin) {
        preferences.edit().putString(KEY_PIN, pin).apply();
    }

    public boolean isStartupPasswordSet() {
        // Defaults to false, so the startup PIN is asked for only after the option has been turned
        // on.
        return preferences.getBoolean(KEY_ASK_AT_START, false);
    }

    public void setAskPasswordAtStart(boolean ask) {
        preferences.edit().putBoolean(KEY_ASK_AT_START, ask).apply();
    }

    public boolean isMoreActivityPasswordSet() {
        return preferences.getBoolean(KEY_MORE_PASSWORD, false);
    }

    public void setPasswordForMoreActivity(boolean ask) {
        preferences.edit().putBoolean(KEY_MORE_PASSWORD, ask).apply();
    }

    /**
     * The timed jobs send only while this is true.
     */
    public boolean getTimerEnabled() {
        // Defaults to true, so timers count as on until the switch is first turned off.
        return preferences.getBoolean(KEY_TIMER_ENABLED, true);
    }

    public void setTimerEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_TIMER_ENABLED, enabled).apply();
    }

    public void setTimers(String json) {
        preferences.edit().putString(KEY_TIMERS, json).apply();
    }
}
