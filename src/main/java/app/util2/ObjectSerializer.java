/*
 * Converts an object to Java serialization bytes and back using in-memory streams, closing the
 * object stream in a finally block. Every exception, including class-not-found and
 * not-serializable errors, propagates to the caller.
 */
package app.util2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectSerializer {

	public static Object deserialize(byte[] b) throws Exception {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new ByteArrayInputStream(b));
			return in.readObject();
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	public static byte[] serialize(Object o) throws Exception {
		ObjectOutputStream out = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			out = new ObjectOutputStream(bos);
			out.writeObject(o);
			return bos.toByteArray();
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
}
