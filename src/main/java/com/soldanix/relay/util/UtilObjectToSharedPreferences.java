/*
 * Stores any Serializable object in the private "UtilObjectToSharedPreferences" preferences file
 * as Base64 text and reads it back. saveObject serializes the object through ObjectOutputStream
 * and stores the Base64 string under the key; readObject reverses both steps. Any failure is
 * printed and swallowed.
 */
package com.soldanix.relay.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps Serializable objects in SharedPreferences as Base64 strings.
 */
public class UtilObjectToSharedPreferences {
    private static final String SP_NAME = "UtilObjectToSharedPreferences";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveObject(Context context, String key, Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            // Base64.DEFAULT can insert line breaks, and decoding with the same flag accepts them.
            // apply() updates the in-memory preferences at once, so a readObject straight after
            // sees the new value.
            sp(context).edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).apply();
        } catch (Exception e) {
            // A value that is not serializable ends here, and whatever was stored under the key
            // before stays.
            e.printStackTrace();
        }
    }

    /**
     * Null when nothing is stored under key or it cannot be read back.
     */
    public static Object readObject(Context context, String key) {
        String value = sp(context).getString(key, null);
        if (value == null) {
            return null;
        }
        try {
            // The class of the stored object must still deserialize; otherwise the catch turns the
            // failure into null.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
