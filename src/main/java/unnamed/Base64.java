/*
 * Base64-encodes and decodes byte arrays using the A–Z, a–z, 0–9, '+', '/' alphabet with '='
 * padding. Both lookup tables are built once in the static initializers, and
 * staticClinitSuperClone rebuilds them in the same way.
 */
package unnamed;

import calrarel.CalraRel;

public final class Base64 {
	static {
		CalraRel.classLoaded("de");
	}

	private static byte[] ALPHABET = {
			'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
			'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
			'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
			'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f',
			'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
			'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
			'w', 'x', 'y', 'z', '0', '1', '2', '3',
			'4', '5', '6', '7', '8', '9', '+', '/'
	};

	/**
	 * Maps each alphabet byte back to its 6-bit value; all other entries stay 0.
	 */
	private static byte[] DECODE_TABLE = new byte[128];
	static {
		for (byte i = 0; i < ALPHABET.length; i++) {
			DECODE_TABLE[ALPHABET[i]] = i;
		}
	}

	public static byte[] encode(byte[] raw) {
		// Every 3 input bytes, rounded up, become 4 output bytes; for example, 4 bytes give 2
		// bands and 8 bytes of output.
		final int bands = ((raw.length + 2) / 3);
		byte[] encoded = new byte[bands << 2];
		for (int readPos = 0, writePos = 0, i = 0; i < bands; i++) {
			int triplet = 0;
			for (int j = 0; j < 3; j++) {
				final byte chunk = readPos < raw.length ? raw[readPos++] : (byte) 0;
				// Packs the three bytes big-endian into 24 bits, with missing input bytes counted
				// as zero.
				triplet = triplet | ((chunk & 0xFF) << ((2 - j) << 3));
			}
			for (int j = 0; j < 4; j++) {
				encoded[writePos++] = ALPHABET[(triplet >> ((3 - j) * 6)) & 0x3F];
			}
		}
		// For example, a length of 4 leaves 4 % 3 = 1, so 2 '=' overwrite the last two characters,
		// which came from zero fill.
		final int paddingCount = (raw.length % 3 == 0) ? 0 : 3 - (raw.length % 3);
		for (int i = 0; i < paddingCount; i++) {
			encoded[encoded.length - (i + 1)] = '=';
		}
		return encoded;
	}

	public static byte[] decode(byte[] encoded) {
		int paddingCount = 0;
		// Counts '=' among the last two bytes. An 8-byte input ending in "==" decodes to 6 - 2 = 4
		// bytes.
		for (int i = 1; i <= 2; i++) {
			paddingCount += (encoded[encoded.length - i] == '=') ? 1 : 0;
		}
		final byte[] decoded = new byte[((encoded.length / 4) * 3) - paddingCount];
		for (int readPos = 0, writePos = 0, i = 0; i < (encoded.length / 4); i++) {
			int triplet = 0;
			for (int j = 0; j < 4; j++) {
				// '=' has no table entry, so it decodes as 0 and only feeds bytes that are cut off
				// below.
				final int code = DECODE_TABLE[encoded[readPos++]];
				triplet = triplet | code << ((3 - j) * 6);
			}
			// The writePos bound stops the padding bytes from being written past the computed
			// length.
			for (int j = 0; j < 3 && writePos < decoded.length; j++) {
				decoded[writePos++] = (byte) ((triplet >> ((2 - j) << 3)) & 0xFF);
			}
		}
		return decoded;
	}

	private Base64() {
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("de");
		ALPHABET = new byte[]{
				'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
				'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
				'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
				'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f',
				'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
				'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
				'w', 'x', 'y', 'z', '0', '1', '2', '3',
				'4', '5', '6', '7', '8', '9', '+', '/'
		};
		DECODE_TABLE = new byte[128];
		for (byte i = 0; i < ALPHABET.length; i++) {
			DECODE_TABLE[ALPHABET[i]] = i;
		}
	}

	public static void staticSuperCleaningRoutine() {
	}
}
