/*
 * Builds OBEX packets by hand and checks that BluetoothObexPackage.parse reads their method, sizes
 * and typed header values, and that it rejects headers whose length or content is wrong. The
 * helpers header and packet build each part as an id byte followed by a two-byte total length that
 * counts those three bytes, then the payload; a packet is laid out the same way with its opcode.
 */
package de.telvitix.base.android.utils.bluetooth.obex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** OBEX packets as a pen sends them, read by BluetoothObexPackage.parse (with BluetoothObexUtils). */
@RunWith(RobolectricTestRunner.class)
public class BluetoothObexPackageTest {

	@Test
	public void connectAndPutPacketsGiveSizesAndHeaders() throws Exception {
		BluetoothObexPackage connect = BluetoothObexPackage.parse(new byte[] { (byte) 0x80, 0, 7, 0x10, 0, 0x20, 0 });
		assertEquals(BluetoothObexMethod.CONNECT, connect.getMethode());
		// The transfer size is the packet's own length field, 7, matching the array; the maximum
		// size of 0x2000 comes from the last two bytes.
		assertEquals(0x2000, connect.getMaxPackageSize());
		assertEquals(7, connect.getTransferPackageSize());

		// The name header's length 15 is 3 header bytes plus 12 payload bytes, two for each of the
		// five characters and two for the terminator.
		byte[] put = packet(0x02, new byte[] { 0x01, 0, 15, 0, 'a', 0, '.', 0, 'p', 0, 'g', 0, 'c', 0, 0 },
				new byte[] { (byte) 0xC3, 0, 1, 0, 0 }, new byte[] { (byte) 0xC4, 0, 0, 0, 60 },
				header(0x44, "20130102T030405Z".getBytes("US-ASCII")), header(0x42, "x-pgc\0".getBytes("US-ASCII")),
				new byte[] { (byte) 0x97, 5 }, header(0x48, new byte[] { 1, 2, (byte) 0xFF }));
		BluetoothObexPackage p = BluetoothObexPackage.parse(put);
		assertEquals(BluetoothObexMethod.PUT, p.getMethode());
		assertEquals(put.length, p.getTransferPackageSize());
		assertEquals("a.pgc", p.getHeader(0x01));
		// A four-byte header value is read as a Long, here 65536, and the next header's value 60
		// is read as seconds into a Calendar of 60000 ms.
		assertEquals(65536L, (long) (Long) p.getHeader(0xC3));
		assertEquals(60000L, ((Calendar) p.getHeader(0xC4)).getTimeInMillis());
		assertEquals(1357095845000L, ((Calendar) p.getHeader(0x44)).getTimeInMillis());
		// The trailing zero byte of the type text is dropped.
		assertEquals("x-pgc", p.getHeader(0x42));
		assertEquals((byte) 5, (byte) (Byte) p.getHeader(0x97));
		assertArrayEquals(new byte[] { 1, 2, (byte) 0xFF }, (byte[]) p.getHeader(0x48));

		BluetoothObexPackage end = BluetoothObexPackage.parse(packet(0x82, header(0x49, new byte[] { 9 })));
		assertEquals(BluetoothObexMethod.PUT_FINAL, end.getMethode());
		assertArrayEquals(new byte[] { 9 }, (byte[]) end.getHeader(0x49));
	}

	@Test
	public void brokenHeadersAreRefused() throws Exception {
		// The headers are broken as follows: length 9 with only one payload byte, length 0 below
		// the 3-byte minimum, a four-byte header cut after two bytes, and a time text that is not
		// in the compact form.
		byte[][] broken = { packet(0x02, new byte[] { 0x48, 0, 9, 1 }), packet(0x02, new byte[] { 0x48, 0, 0 }),
				packet(0x02, new byte[] { (byte) 0xC3, 0, 1 }), packet(0x02, header(0x44, "2013-01-02".getBytes("US-ASCII"))) };
		for (byte[] data : broken) {
			try {
				BluetoothObexPackage.parse(data);
				// The failure message shows the offending bytes through asBytesString.
				fail("parsed " + BluetoothObexUtils.asBytesString(data));
			} catch (IOException expected) {
			}
		}
	}

	private static byte[] header(int id, byte[] payload) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(id);
		// Only the first two bytes of the array are written, so the short is encoded in the byte
		// order that getBytes chooses.
		out.write(BluetoothObexUtils.getBytes((short) (payload.length + 3)), 0, 2);
		out.write(payload, 0, payload.length);
		return out.toByteArray();
	}

	private static byte[] packet(int opcode, byte[]... headers) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (byte[] h : headers) {
			body.write(h, 0, h.length);
		}
		// Reuses header so that the packet length counts the opcode, the length field and all
		// headers.
		return header(opcode, body.toByteArray());
	}
}
