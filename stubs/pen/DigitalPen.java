/*
 * STAND-IN for the digital pen (an Anoto pen), a device that is not here. In a Robolectric run it
 * connects to the socket that the app's BluetoothObexSocketListener listens on (through
 * Robolectric's Bluetooth shadows) and pushes a PGC file over OBEX as a pen does:
 *
 *   CONNECT (version, flags, the pen's max packet length)        -> app: SUCCESS + its packet length
 *   PUT       Name, Length, Body (first part)                     -> app: CONTINUE
 *   PUT       Body (next part) ...                                -> app: CONTINUE
 *   PUT_FINAL End-of-Body (last part)                             -> app: SUCCESS
 *   DISCONNECT                                                    -> the app closes the connection
 *
 * No packet is longer than the packet length the app answered to CONNECT.
 * Use: DigitalPen.push("a.pgc", bytes), or DigitalPen.send(packets...) for packet sequences of
 * one's own (built with connect(), put(...), disconnect()).
 */
package stubs.pen;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import de.telvitix.base.android.utils.bluetooth.obex.BluetoothObexSocketListener;
import de.telvitix.dps.penclient.android.bluetooth.obex.BluetoothAnotoObex;

public final class DigitalPen {

	/** Bluetooth address of the pen. */
	public static final String ADDRESS = "00:07:CF:12:34:56";

	/** The longest packet the pen takes, sent in its CONNECT. */
	public static final int PEN_MAX_PACKET = 256;

	/** How long the pen waits for the app's listener and for each answer, in ms. */
	private static final long TIMEOUT = 20000;

	private static final int CONNECT = 0x80, DISCONNECT = 0x81, PUT = 0x02, PUT_FINAL = 0x82;
	private static final int HI_NAME = 0x01, HI_LENGTH = 0xC3, HI_BODY = 0x48, HI_END_OF_BODY = 0x49;

	private DigitalPen() {
	}

	/**
	 * Pushes one file as the pen does.
	 *
	 * @return the app's answers, one per packet sent (the last, to DISCONNECT, is empty when the
	 *         app closed the connection)
	 */
	public static List<byte[]> push(final String name, final byte[] data) throws IOException {
		final Connection connection = new Connection();
		final List<byte[]> answers = new ArrayList<byte[]>();
		answers.add(connection.exchange(connect()));
		final byte[] answer = answers.get(0);
		if ((answer[0] & 0xFF) != 0xA0 || answer.length < 7) {
			throw new IOException("CONNECT refused: " + hex(answer));
		}
		final int packetLength = ((answer[5] & 0xFF) << 8) | (answer[6] & 0xFF);
		final byte[] nameHeader = unicodeHeader(HI_NAME, name);
		final byte[] lengthHeader = intHeader(HI_LENGTH, data.length);
		int offset = 0;
		boolean first = true;
		// PUT packets while the rest does not fit into the final packet
		while (first || data.length - offset > packetLength - 6) {
			final int room = packetLength - 6 - (first ? nameHeader.length + lengthHeader.length : 0);
			final int part = Math.min(room, data.length - offset);
			final byte[] packet = first
					? packet(PUT, nameHeader, lengthHeader, byteHeader(HI_BODY, data, offset, part))
					: packet(PUT, byteHeader(HI_BODY, data, offset, part));
			answers.add(connection.exchange(packet));
			offset += part;
			first = false;
		}
		answers.add(connection.exchange(packet(PUT_FINAL, byteHeader(HI_END_OF_BODY, data, offset,
				data.length - offset))));
		answers.add(connection.exchange(disconnect()));
		return answers;
	}

	/**
	 * Sends the packets one after another over a new connection, each after the app's answer to
	 * the one before; stops early when the app closes the connection.
	 *
	 * @return the app's answers (an empty one when the app closed the connection)
	 */
	public static List<byte[]> send(final byte[]... packets) throws IOException {
		final Connection connection = new Connection();
		final List<byte[]> answers = new ArrayList<byte[]>();
		for (byte[] packet : packets) {
			final byte[] answer = connection.exchange(packet);
			answers.add(answer);
			if (answer.length == 0) {
				break;
			}
		}
		return answers;
	}

	/** CONNECT: OBEX version 1.0, no flags, the pen's max packet length. */
	public static byte[] connect() {
		return new byte[] { (byte) CONNECT, 0, 7, 0x10, 0, (byte) (PEN_MAX_PACKET >> 8), (byte) PEN_MAX_PACKET };
	}

	public static byte[] disconnect() {
		return packet(DISCONNECT);
	}

	/**
	 * A PUT (or PUT_FINAL) packet with an optional Name header and a Body (End-of-Body when final)
	 * header; null leaves a header out.
	 */
	public static byte[] put(final boolean last, final String name, final byte[] body) {
		final List<byte[]> headers = new ArrayList<byte[]>();
		if (name != null) {
			headers.add(unicodeHeader(HI_NAME, name));
		}
		if (body != null) {
			headers.add(byteHeader(last ? HI_END_OF_BODY : HI_BODY, body, 0, body.length));
		}
		return packet(last ? PUT_FINAL : PUT, headers.toArray(new byte[0][]));
	}

	/** Opcode, packet length (2 bytes, big-endian), headers. */
	private static byte[] packet(final int opcode, final byte[]... headers) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		int length = 3;
		for (byte[] header : headers) {
			length += header.length;
		}
		out.write(opcode);
		out.write(length >> 8);
		out.write(length);
		for (byte[] header : headers) {
			out.write(header, 0, header.length);
		}
		return out.toByteArray();
	}

	/** Unicode text header: id, length, UTF-16BE text with a two-byte null terminator. */
	private static byte[] unicodeHeader(final int id, final String text) {
		final byte[] chars = text.getBytes(StandardCharsets.UTF_16BE);
		final byte[] header = new byte[chars.length + 5];
		header[0] = (byte) id;
		header[1] = (byte) (header.length >> 8);
		header[2] = (byte) header.length;
		System.arraycopy(chars, 0, header, 3, chars.length);
		return header;
	}

	/** Byte sequence header: id, length, bytes. */
	private static byte[] byteHeader(final int id, final byte[] data, final int offset, final int count) {
		final byte[] header = new byte[count + 3];
		header[0] = (byte) id;
		header[1] = (byte) (header.length >> 8);
		header[2] = (byte) header.length;
		System.arraycopy(data, offset, header, 3, count);
		return header;
	}

	/** Four-byte int header. */
	private static byte[] intHeader(final int id, final long value) {
		return new byte[] { (byte) id, (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	private static String hex(final byte[] data) {
		final StringBuilder text = new StringBuilder();
		for (byte b : data) {
			text.append(String.format("%02X ", b & 0xFF));
		}
		return text.toString().trim();
	}

	/** One Bluetooth connection of the pen to the app's OBEX listener. */
	private static final class Connection {

		private final BluetoothSocket socket;
		private final OutputStream toApp;
		private final InputStream fromApp;

		/** Connects and waits until the app accepted the connection. */
		Connection() throws IOException {
			socket = shadowOf(waitForServerSocket()).deviceConnected(
					BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS));
			toApp = shadowOf(socket).getInputStreamFeeder();
			fromApp = shadowOf(socket).getOutputStreamSink();
			final long end = System.currentTimeMillis() + TIMEOUT;
			while (!socket.isConnected()) {
				if (System.currentTimeMillis() > end) {
					throw new IOException("The app does not accept the connection");
				}
				sleep();
			}
		}

		/** Writes one packet and reads the app's answer: empty when the app closed the connection. */
		byte[] exchange(final byte[] packet) throws IOException {
			try {
				toApp.write(packet);
				toApp.flush();
			} catch (IOException e) {
				if (socket.isConnected()) {
					throw e;
				}
				return new byte[0];
			}
			final byte[] head = read(3);
			if (head.length < 3) {
				return head;
			}
			final int length = ((head[1] & 0xFF) << 8) | (head[2] & 0xFF);
			final byte[] answer = Arrays.copyOf(head, Math.max(length, 3));
			final byte[] rest = read(answer.length - 3);
			System.arraycopy(rest, 0, answer, 3, rest.length);
			return Arrays.copyOf(answer, 3 + rest.length);
		}

		/** Reads up to count bytes; fewer when the app closed the connection. */
		private byte[] read(final int count) throws IOException {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final long end = System.currentTimeMillis() + TIMEOUT;
			while (out.size() < count) {
				if (fromApp.available() > 0) {
					out.write(fromApp.read());
				} else if (!socket.isConnected()) {
					break;
				} else if (System.currentTimeMillis() > end) {
					throw new IOException("No answer of the app after " + out.size() + " bytes");
				} else {
					sleep();
				}
			}
			return out.toByteArray();
		}
	}

	/** The server socket of the app's running OBEX listener. */
	private static BluetoothServerSocket waitForServerSocket() throws IOException {
		final long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			final BluetoothObexSocketListener listener = BluetoothAnotoObex.INSTANCE.getSocketListener();
			if (listener != null) {
				try {
					final Field field = BluetoothObexSocketListener.class.getDeclaredField("serverSocket");
					field.setAccessible(true);
					final BluetoothServerSocket serverSocket = (BluetoothServerSocket) field.get(listener);
					if (serverSocket != null) {
						return serverSocket;
					}
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
			sleep();
		}
		throw new IOException("The app does not listen for the pen (Bluetooth off or no OBEX listener)");
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
