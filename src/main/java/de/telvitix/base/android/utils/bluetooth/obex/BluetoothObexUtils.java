/*
 * Converts between Java values and the big-endian fields of OBEX packets: 16-bit values in both
 * directions, 32-bit unsigned values when reading, the time header into a Calendar, and raw bytes
 * into hex text for the log. All methods are static and keep no state. The two-byte readers share
 * convertTwoUnsignedBytesToInt, and toInt16 narrows its result back to a signed short.
 */
package de.telvitix.base.android.utils.bluetooth.obex;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Reads and writes the numbers and times of OBEX packets. OBEX sends all numbers big-endian
 * (high byte first).
 */
public class BluetoothObexUtils {

	/** Format of the OBEX time header without the trailing Z */
	private static final String ISO8601_FORMAT = "yyyyMMdd'T'HHmmss";

	/**
	 * @param value Value to write.
	 * @return The two bytes of the value, high byte first. Example: 7 gives 00 07.
	 */
	public static byte[] getBytes(short value) {
		// The cast to byte keeps only the low eight bits, so value >> 8 gives the high byte for
		// negative values too: -2 gives FF FE.
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	/**
	 * @param data   Data to read.
	 * @param offset Position of the high byte.
	 * @return The two bytes at offset as signed 16 bit value. Example: 01 00 gives 256, FF FF
	 *         gives -1.
	 */
	public static short toInt16(byte[] data, int offset) {
		// The unsigned result 0..65535 is cast to short, so values from 32768 upward wrap to
		// negative: 80 00 gives -32768.
		return (short) convertTwoUnsignedBytesToInt(data[offset], data[offset + 1]);
	}

	/**
	 * Reads a header length.
	 *
	 * @param high High byte.
	 * @param low  Low byte.
	 * @return The two bytes as unsigned 16 bit value. Example: FF FF gives 65535.
	 */
	public static int bytesToShort(byte high, byte low) {
		return convertTwoUnsignedBytesToInt(high, low);
	}

	/**
	 * @param high High byte.
	 * @param low  Low byte.
	 * @return The two bytes as unsigned 16 bit value. Example: FF FF gives 65535.
	 */
	public static int convertTwoUnsignedBytesToInt(byte high, byte low) {
		// Masking with 0xFF stops sign extension; without it the byte FF would become -1 and set
		// every upper bit of the int.
		return ((high & 0xFF) << 8) | (low & 0xFF);
	}

	/**
	 * @param data   Data to read.
	 * @param offset Position of the highest byte.
	 * @return The four bytes at offset as unsigned 32 bit value. Example: FF FF FF FF gives
	 *         4294967295.
	 */
	public static long readObexInt(byte[] data, int offset) {
		// A long holds the full unsigned 32-bit range, which an int could not; after four shifts
		// 00 00 01 02 gives 258.
		long value = 0;
		for (int i = 0; i < 4; i++) {
			value = (value << 8) | (data[offset + i] & 0xFF);
		}
		return value;
	}

	/**
	 * Reads the OBEX time header: ASCII text yyyyMMddTHHmmss, in UTC if a Z follows, else in local
	 * time. Example: "20130102T030405Z" is 2 January 2013, 03:04:05 UTC.
	 *
	 * @param data Text of the header.
	 * @return The time.
	 * @throws IOException if the text is no such time.
	 */
	public static Calendar readTimeISO8601(byte[] data) throws IOException {
		// ISO-8859-1 maps each byte to exactly one char, so decoding never fails and only the
		// parse can reject the header.
		String text = new String(data, "iso-8859-1");
		TimeZone zone = TimeZone.getDefault();
		if (text.endsWith("Z")) {
			// The Z is cut off because the pattern has no zone field; the zone is set on the
			// format instead.
			text = text.substring(0, text.length() - 1);
			zone = TimeZone.getTimeZone("UTC");
		}
		SimpleDateFormat format = new SimpleDateFormat(ISO8601_FORMAT);
		// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
		// over into the next year.
		format.setLenient(false);
		format.setTimeZone(zone);
		Calendar calendar = Calendar.getInstance(zone);
		try {
			calendar.setTime(format.parse(text));
		} catch (ParseException e) {
			// The ParseException becomes an IOException, so callers handle a bad time header like
			// any other read error.
			throw new IOException("Invalid OBEX time " + text);
		}
		return calendar;
	}

	/**
	 * @param data Bytes to show.
	 * @return The bytes as hex text for the log. Example: A0 00 07.
	 */
	public static String asBytesString(byte[] data) {
		StringBuilder text = new StringBuilder(data.length * 3);
		for (byte b : data) {
			if (text.length() > 0) {
				text.append(' ');
			}
			// Each byte becomes two upper-case hex digits with a space before every byte but the
			// first; an empty array gives empty text.
			text.append(String.format("%02X", b & 0xFF));
		}
		return text.toString();
	}
}
