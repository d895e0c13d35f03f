/*
 * Reads the id saved under "device_uuid". Only when none is saved does it build one and save it: a
 * name-based UUID from ANDROID_ID, so the same ANDROID_ID always gives the same id, or a random
 * one when ANDROID_ID is null or empty. A malformed saved value makes UUID.fromString throw in the
 * constructor.
 */
package com.pelberix.bsjwifi.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.pelberix.bsjwifi.util.PreferencesHelper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** A stable id of this phone: made once from ANDROID_ID (or at random) and kept in the settings. */
public class DeviceUuidFactory {
    private static final String KEY = "device_uuid";
    private final UUID uuid;

    public DeviceUuidFactory(Context context) {
        SharedPreferences prefs = PreferencesHelper.getSharedPreferences(context);
        String saved = prefs.getString(KEY, null);
        if (saved != null) {
            uuid = UUID.fromString(saved);
            return;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        uuid = androidId != null && !androidId.isEmpty()
                ? UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)) : UUID.randomUUID();
        prefs.edit().putString(KEY, uuid.toString()).apply();
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
