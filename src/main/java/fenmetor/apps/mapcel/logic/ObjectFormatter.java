/*
 * Converts an object to bytes and back with Java serialization, returning null instead of throwing
 * when either direction fails.
 */
package fenmetor.apps.mapcel.logic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class ObjectFormatter {

    /**
     * An object that is not Serializable raises NotSerializableException, an IOException, so it
     * also yields null.
     */
    public static byte[] Serialize(Object o) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            ObjectOutput out = new ObjectOutputStream(b);
            out.writeObject(o);
            out.close();
            return b.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Malformed bytes or an unknown class give null.
     */
    public static Object Deserialize(byte[] b) {
        try {
            ObjectInputStream i = new ObjectInputStream(new ByteArrayInputStream(b));
            Object o = i.readObject();
            i.close();
            return o;
        } catch (ClassNotFoundException | IOException e) {
            return null;
        }
    }
}
