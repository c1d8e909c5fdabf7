/*
 * Holds text as a slice of a byte array, given by an offset and a character count, stored either
 * one byte per character or two bytes per character with the high byte first. copyChars is the
 * shared mover: it either widens 1-byte text into 2-byte storage or copies the bytes straight
 * across. The append methods write in place into the preset buffer of a capacity-built text and
 * leave any other text unchanged. format and concatenate, which all the with and Copy helpers
 * call, build new objects instead.
 */
package unnamed;

// Texto com 1 byte (encoding 1) ou 2 bytes (encoding 0) por caractere;
// o bit alto de encoding marca um texto que aceita acréscimos
public final class CompactText {
	private static String defaultText = null;
	byte[] data;
	int offset;
	short length;
	byte encoding;
	private byte[] digits;

	private static int copyChars(byte[] src, int srcOff, byte[] dst, int dstOff, short count, int srcEnc, int dstEnc) {
		// The return value is the number of bytes written; for example, 5 characters into a 2-byte
		// target give 10.
		int byteCount = (dstEnc == 0) ? (count << 1) : count;
		// Equal encodings take the straight copy below, and a 1-byte source with a 2-byte target
		// is widened here.
		if (srcEnc != dstEnc && (srcEnc != 1 || dstEnc == 0)) {
			// converte de 1 byte para 2 bytes por caractere
			for (int k = srcOff; k < srcOff + count; k++) {
				short ch = (short) (src[k] & 0xFF);
				// Codes above 127 are mapped through AppHost.decodeChar when widened.
				if (ch > 127)
					ch = AppHost.decodeChar(ch);
				dst[dstOff++] = (byte) (ch >> 8);
				dst[dstOff++] = (byte) ch;
			}
		} else {
			System.arraycopy(src, srcOff, dst, dstOff, byteCount);
		}
		return byteCount;
	}

	public CompactText() {
	}

	/**
	 * Each char is cast to a byte, so only its low 8 bits are kept, and encoding 1 lacks the high
	 * bit, so the text cannot be appended to.
	 */
	public CompactText(String s) {
		encoding = 1;
		offset = 0;
		length = (short) s.length();
		data = new byte[length];
		for (int i = 0; i < length; i++) {
			data[i] = (byte) s.charAt(i);
		}
	}

	/**
	 * Encoding -128 is the append flag over 2-byte storage, and nothing grows this buffer, so
	 * capacity must cover every later append.
	 */
	public CompactText(int capacity, int unused) {
		encoding = -128;
		data = new byte[capacity << 1];
		offset = 0;
		length = 0;
	}

	private boolean isMutable() {
		if ((encoding & -128) != 0)
			return true;
		return false;
	}

	public final CompactText append(CompactText other) {
		if (!isMutable()) {
			return this;
		}
		byte enc = (byte) (encoding & 0x7f);
		byte otherEnc;
		// Mixed encodings are accepted only when other is 1-byte or this text is 2-byte; otherwise
		// nothing is appended.
		if ((otherEnc = (byte) (other.encoding & 0x7f)) != enc && otherEnc != 1 && enc != 0) {
			return this;
		}
		int baseOffset = this.offset;
		// New characters start right after the current ones, measured in bytes.
		int baseLen = (enc == 0) ? (this.length << 1) : this.length;
		copyChars(other.data, other.offset, this.data, baseOffset + baseLen, other.length, otherEnc, enc);
		this.length += other.length;
		return this;
	}

	public final CompactText appendString(String s) {
		if (!isMutable()) {
			return this;
		}
		short startIdx = this.length;
		this.length += s.length();
		for (int i = 0; i < s.length(); i++) {
			this.setChar(startIdx + i, s.charAt(i));
		}
		return this;
	}

	public final CompactText appendInt(int i) {
		if (!isMutable()) {
			return this;
		}
		if (this.digits == null) {
			this.digits = new byte[11];
		}
		int first = 10;
		// A long holds the magnitude, so negating Integer.MIN_VALUE cannot overflow.
		long v = i;
		if (i < 0) {
			v = -v;
		}
		// All 11 slots are filled from the right with ASCII digits, and first ends at the leftmost
		// non-zero one or stays at 10, so that 0 prints as a single '0'. For -42, slots 9 and 10
		// hold '4' and '2', first becomes 9, the sign goes into slot 8, and n is 3.
		for (int k = 10; k >= 0; k--) {
			this.digits[k] = (byte) (v % 10L | 0x30L);
			v /= 10L;
			if (this.digits[k] != 0x30) {
				first = k;
			}
		}
		if (i < 0) {
			this.digits[--first] = 0x2D;
		}
		short n = (short) (11 - first);
		byte enc = (byte) (encoding & 0x7f);
		int baseOffset = this.offset;
		int baseLen = (enc == 0) ? (this.length << 1) : this.length;
		copyChars(this.digits, first, this.data, baseOffset + baseLen, n, 1, enc);
		this.length += n;
		return this;
	}

	public final void setChar(int i, char c) {
		if (!isMutable()) {
			return;
		}
		byte enc = (byte) (encoding & 0x7f);
		short ch;
		// In a 1-byte text, characters above 127 are stored through AppHost.encodeChar.
		if ((ch = (short) c) > 127 && enc != 0) {
			ch = AppHost.encodeChar(ch);
		}
		// The index becomes a byte position, doubled for 2-byte text.
		int pos = offset + ((enc == 0) ? (i << 1) : i);
		if (enc == 0) {
			data[pos++] = (byte) (ch >> 8);
		}
		data[pos] = (byte) ch;
	}

	/**
	 * 1-byte codes are returned raw, and toString is where AppHost.decodeChar is applied.
	 */
	final short charAt(int i) {
		if ((encoding & 0x7f) == 0) {
			int pos = offset + (i << 1);
			return (short) (((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF));
		}
		return (short) (data[offset + i] & 0xFF);
	}

	// '\\' seguido de um caractere de '0' a 'Z' insere parts[caractere - '0'];
	// '\\' repetido mantém uma barra
	public final CompactText format(CompactText[] parts) {
		byte enc = (byte) (encoding & 0x7f);
		CompactText result;
		(result = new CompactText()).encoding = enc;
		result.offset = 0;
		int total = 0;
		for (int p = 0; p < parts.length; p++) {
			if (parts[p] != null) {
				// Each placeholder takes two characters, so a part adds its length minus 2. For
				// example, "Hi \0" (5 characters) with a 3-character part estimates 6, which is
				// the exact output length.
				total += parts[p].length - 2;
				byte partEnc;
				if ((partEnc = (byte) (parts[p].encoding & 0x7f)) != result.encoding && partEnc != 1) {
					result.encoding = 0;
				}
			}
		}
		int shift = (result.encoding == 0) ? 1 : 0;
		// A negative estimate is clamped to zero, the grow steps cover any shortfall, and the end
		// trims any excess.
		if (total < 0) {
			total = 0;
		}
		result.data = new byte[(total + length) << shift];
		int outPos = 0;
		int segStart = 0;
		int wide = (enc == 0) ? 1 : 0;
		for (int i = 0; i < length; i++) {
			int pos = offset + (i << wide);
			short code;
			if (enc == 0) {
				code = (short) (((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF));
			} else {
				code = (short) (data[pos] & 0xFF);
			}
			// At a backslash, the characters since segStart are copied out and i moves to the next
			// character.
			if (code == 0x5C) {
				int run = i - segStart;
				if (outPos + (run << shift) > result.data.length) {
					byte[] grown = new byte[outPos + (run << shift)];
					System.arraycopy(result.data, 0, grown, 0, outPos);
					result.data = grown;
				}
				outPos += copyChars(data, offset + (segStart << wide), result.data, outPos, (short) run, enc,
						result.encoding);
				// segStart stays on the backslash, so a backslash before a character outside '0'
				// to 'Z', or at the end of the text, is copied as written.
				segStart = i++;
				if (i < length) {
					int next = pos + (1 << wide);
					short code2;
					if (enc == 0) {
						code2 = (short) (((data[next] & 0xFF) << 8) | (data[next + 1] & 0xFF));
					} else {
						code2 = (short) (data[next] & 0xFF);
					}
					if (code2 == 0x5C) {
						segStart = i;
					} else if (code2 >= 0x30 && code2 <= 0x5A) {
						// '0' selects parts[0] and 'A' selects parts[17], so parts needs a
						// non-null entry for every index the text uses.
						int idx = code2 - 0x30;
						if (outPos + (parts[idx].length << shift) > result.data.length) {
							byte[] grown = new byte[outPos + (parts[idx].length << shift)];
							System.arraycopy(result.data, 0, grown, 0, outPos);
							result.data = grown;
						}
						outPos += copyChars(parts[idx].data, parts[idx].offset, result.data, outPos,
								parts[idx].length, parts[idx].encoding & 0x7f, result.encoding);
						segStart = i + 1;
					}
				}
			}
		}
		int tail = length - segStart;
		if (outPos + (tail << shift) > result.data.length) {
			byte[] grown = new byte[outPos + (tail << shift)];
			System.arraycopy(result.data, 0, grown, 0, outPos);
			result.data = grown;
		}
		int end;
		if ((end = outPos + copyChars(data, offset + (segStart << wide),
				result.data, outPos, (short) tail, enc, result.encoding)) < result.data.length) {
			byte[] trimmed = new byte[end];
			System.arraycopy(result.data, 0, trimmed, 0, end);
			result.data = trimmed;
		}
		// The character count comes from the bytes written, halved for 2-byte results.
		result.length = (short) (end >> shift);
		return result;
	}

	/**
	 * The result keeps this encoding if other matches it or is 1-byte, and uses 2-byte otherwise;
	 * other's characters go right after the byte position that the first copy returns.
	 */
	private CompactText concatenate(CompactText other) {
		byte enc = (byte) (encoding & 0x7f);
		byte otherEnc;
		CompactText result;
		(result = new CompactText()).length = (short) (this.length + other.length);
		result.offset = 0;
		if (enc == (otherEnc = (byte) (other.encoding & 0x7f)) || otherEnc == 1) {
			result.encoding = enc;
		} else {
			result.encoding = 0;
		}
		result.data = new byte[(result.encoding == 0) ? result.length << 1 : result.length];
		int split = copyChars(data, offset, result.data, 0, length, enc, result.encoding);
		copyChars(other.data, other.offset, result.data, split, other.length,
				otherEnc, result.encoding);
		return result;
	}

	public final String toString() {
		StringBuffer buffer = new StringBuffer(this.length);
		for (int i = 0; i < length; i++) {
			short code;
			char c;
			if ((code = charAt(i)) > 127) {
				// Only 1-byte text maps codes above 127 back through AppHost; 2-byte codes are
				// used as they are.
				if ((this.encoding & 0x7f) != 0) {
					c = (char) AppHost.decodeChar(code);
				} else {
					c = (char) code;
				}
			} else {
				c = (char) code;
			}
			buffer.append(c);
		}
		return buffer.toString();
	}

	/**
	 * Concatenating an empty 1-byte text gives a fresh array in the same encoding, without the
	 * append flag.
	 */
	public final CompactText copy() {
		return concatenate(new CompactText(""));
	}

	public final int length() {
		return this.length;
	}

	public final int getEncoding() {
		return encoding & 0x7f;
	}

	public final CompactText withInt(int i) {
		return concatenate(new CompactText(new StringBuffer().append("").append(i).toString()));
	}

	public final CompactText withString(String s) {
		return concatenate(new CompactText(s));
	}

	/**
	 * The number becomes parts[0] of format, so it shows up only where this text holds a
	 * backslash-zero placeholder, and the same holds for the next two methods.
	 */
	public final CompactText appendIntCopy(int i) {
		return format(new CompactText[] {new CompactText(new StringBuffer().append("").append(i).toString())});
	}

	public final CompactText appendStringCopy(String s) {
		return format(new CompactText[] {new CompactText(s)});
	}

	public final CompactText joinWith(CompactText other) {
		return format(new CompactText[] {other});
	}
}
