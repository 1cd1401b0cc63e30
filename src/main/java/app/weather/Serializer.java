/*
 * Turns a Serializable object graph into a single line of Base64 text and back. serialize writes
 * the object into memory with ObjectOutputStream and encodes the bytes; deserialize decodes the
 * text and reads one object back. Reading back needs the same classes to be loadable, or it throws
 * ClassNotFoundException.
 */
package app.weather;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java serialization to and from Base64 text, for objects kept in XML files and preferences.
 */
public final class Serializer {

    public static String serialize(Serializable object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        // Closing before toByteArray flushes the stream's buffered block data into the array, so
        // the end of the object is not lost.
        out.close();
        // NO_WRAP keeps the text on one line, and deserialize decodes with the same flag.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Returns null for empty text.
     */
    public static Object deserialize(String text) throws IOException, ClassNotFoundException {
        // A null text also gives null, so it never reaches Base64.decode.
        if (text == null || text.length() == 0) {
            return null;
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
