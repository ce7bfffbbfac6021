/*
 * Static helpers that pack bytes, decimal digits and text into base-900 values, appended as chars
 * to a StringBuilder. encodeBytes turns each 6 bytes into 5 values. decodeDigits converts runs of
 * digits through BigInteger. encodeText maps characters to base-30 values under switching
 * sub-modes, then pairs those values. The static block builds the reverse lookup tables that
 * encodeText uses from the two alphabet tables.
 */
package codec;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public abstract class Base900Codec
{
	public static final byte alphabet[] = {};
	public static final byte alternateAlphabet[] = {};
	/**
	 * Indexed by character code, so any character looked up here must be below 128; -1 marks a
	 * code with no entry.
	 */
	public static final byte reverseAlphabet[] = new byte[128];
	public static final byte reverseAlternateAlphabet[] = new byte[128];

	public static final Charset latin1Charset = StandardCharsets.ISO_8859_1;

	public static boolean isLowerOrSpace(char c)
	{
		return c == ' ' || c >= 'a' && c <= 'z';
	}

	public static boolean isUpperOrSpace(char c)
	{
		return c == ' ' || c >= 'A' && c <= 'Z';
	}

	// Packs groups of 6 bytes into 5 base-900 values, the remaining bytes are appended one by one
	public static void encodeBytes(byte[] paramArrayOfByte, int count, int startMode, StringBuilder stringBuilder)
	{
		// The leading marker depends on the count: a single byte with start mode 0, a multiple of
		// 6, or anything else. For example, 8 bytes get the third marker.
		if (count == 1 && startMode == 0)
		{
			stringBuilder.append('\u0391');
		}
		else if (count % 6 == 0)
		{
			stringBuilder.append('\u039c');
		}
		else
		{
			stringBuilder.append('\u0385');
		}

		int index;

		if (count >= 6)
		{
			char as[] = new char[5];

			for (index = 0; count - index >= 6; index += 6)
			{
				long l2 = 0L;

				for (int j = 0; j < 6; j++)
				{
					// Bytes are masked to 0..255 and packed big-endian into a 48-bit value, which
					// fits in a long. Five base-900 digits are enough because 900^5 is about
					// 5.9e14, against about 2.8e14 for 2^48.
					l2 = (l2 << 8) + (paramArrayOfByte[index + j] & 0xff);
				}

				for (int i = 0; i < 5; i++)
				{
					as[i] = (char) (int) (l2 % 900L);

					l2 /= 900L;
				}

				// Digits come out least significant first, so they are appended in reverse. For
				// example, bytes 0,0,0,0,3,132 give 900, whose digits 0,1,0,0,0 are appended as
				// 0,0,0,1,0.
				for (int k = 4; k >= 0; k--)
				{
					stringBuilder.append(as[k]);
				}
			}
		}
		else
		{
			index = 0;
		}

		// Bytes left after the last full group of 6, or all of them when there are fewer than 6,
		// are appended as single values.
		for (; index < count; index++)
		{
			stringBuilder.append((char) (paramArrayOfByte[index] & 0xff));
		}
	}

	// Converts chunks of up to 44 digits (prefixed with "1") into base-900 values
	public static void decodeDigits(int offset, int length, String strBuilder, StringBuilder stringBuilder)
	{
		StringBuilder stringBuilder1 = new StringBuilder(length / 3 + 1);
		BigInteger bigInteger2 = BigInteger.valueOf(900L);
		BigInteger bigInteger1 = BigInteger.valueOf(0L);

		for (int index = 0; index < length; index += 44)
		{
			stringBuilder1.setLength(0);
			int cnt = Math.min(44, length - index);
			// The leading 1 preserves the chunk's leading zeros. A full 44-digit chunk lies
			// between 10^44 and 2*10^44, which is below 900^15 and at least 900^14, so it yields
			// exactly 15 values. For example, "000" becomes 1000, which gives 1 and 100.
			BigInteger bigInteger = new BigInteger("1" + strBuilder.substring(offset + index, offset + index + cnt));

			do
			{
				stringBuilder1.append((char) bigInteger.mod(bigInteger2).intValue());
				bigInteger = bigInteger.divide(bigInteger2);
			}
			while (!bigInteger.equals(bigInteger1));

			for (int index2 = stringBuilder1.length(); --index2 >= 0;)
			{
				stringBuilder.append(stringBuilder1.charAt(index2));
			}
		}
	}

	// Sub-modes: 0 upper case, 1 lower case, 2 mixed, any other value punctuation.
	// A mode switch re-processes the same character in the new sub-mode.
	public static int encodeText(CharSequence strBuilder, int dataStart, int length, StringBuilder stringBuilder, int initialSubmode)
	{
		StringBuilder localStringBuilder1 = new StringBuilder(length);
		int submode = initialSubmode;
		int j = 0;

		// Each continue re-reads the same character in the new sub-mode without advancing j. The
		// body runs before the length test, so length must be at least 1.
		while (true)
		{
			int position = j;
			char charL2 = strBuilder.charAt(dataStart + j);

			switch (submode)
			{
				case 0:
					// In upper case, letters map to 0..25 and space to 26. Value 27 switches to
					// lower case, 28 switches to the mixed sub-mode, and 29 prefixes a single
					// value taken from the alternate table.
					if (isUpperOrSpace(charL2))
					{
						if (charL2 == ' ')
						{
							localStringBuilder1.append('\u001a');
						}
						else
						{
							localStringBuilder1.append((char) (charL2 - 65));
						}
					}
					else if (isLowerOrSpace(charL2))
					{
						localStringBuilder1.append('\u001b');
						submode = 1;
						continue;
					}
					else if (reverseAlphabet[charL2] != -1)
					{
						localStringBuilder1.append('\u001c');
						submode = 2;
						continue;
					}
					else
					{
						localStringBuilder1.append('\u001d');
						localStringBuilder1.append((char) reverseAlternateAlphabet[charL2]);
					}

					break;

				case 1:
					if (isLowerOrSpace(charL2))
					{
						if (charL2 == ' ')
						{
							localStringBuilder1.append('\u001a');
						}
						else
						{
							localStringBuilder1.append((char) (charL2 - 97));
						}
					}
					else if (isUpperOrSpace(charL2))
					{
						localStringBuilder1.append('\u001b');
						localStringBuilder1.append((char) (charL2 - 65));
					}
					else if (reverseAlphabet[charL2] != -1)
					{
						localStringBuilder1.append('\u001c');
						submode = 2;
						continue;
					}
					else
					{
						localStringBuilder1.append('\u001d');
						localStringBuilder1.append((char) reverseAlternateAlphabet[charL2]);
					}

					break;

				case 2:
					if (reverseAlphabet[charL2] != -1)
					{
						localStringBuilder1.append((char) reverseAlphabet[charL2]);
					}
					else if (isUpperOrSpace(charL2))
					{
						localStringBuilder1.append('\u001c');
						submode = 0;
						continue;
					}
					else if (isLowerOrSpace(charL2))
					{
						localStringBuilder1.append('\u001b');
						submode = 1;
						continue;
					}
					else
					{
						// The punctuation sub-mode is entered with 25 only when the next character
						// is also in the alternate table; a lone such character is sent as 29 plus
						// its value.
						if (dataStart + j + 1 >= length || reverseAlternateAlphabet[strBuilder.charAt(dataStart + j + 1)] == -1)
						{
							localStringBuilder1.append('\u001d');
							localStringBuilder1.append((char) reverseAlternateAlphabet[charL2]);
						}
						else
						{
							localStringBuilder1.append('\u0019');
							submode = 3;
							continue;
						}
					}

					break;

				case 3:
				default:
					if (reverseAlternateAlphabet[charL2] != -1)
					{
						localStringBuilder1.append((char) reverseAlternateAlphabet[charL2]);
					}
					else
					{
						localStringBuilder1.append('\u001d');
						submode = 0;
						continue;
					}

					break;
			}

			j++;

			if (position + 1 >= length)
			{
				break;
			}
		}

		j = localStringBuilder1.length();

		char unipart = 0;

		// Combines pairs of base-30 values into single code words
		for (int i = 0; i < j; i++)
		{
			if (i % 2 != 0)
			{
				// Pairs of base-30 values become one value, first*30+second, so 7 and 4 give 214;
				// an odd last value is padded with 29, so a single 7 gives 239.
				unipart = (char) (unipart * 30 + localStringBuilder1.charAt(i));
				stringBuilder.append(unipart);
			}
			else
			{
				unipart = localStringBuilder1.charAt(i);
			}
		}

		if (j % 2 != 0)
		{
			stringBuilder.append((char) (unipart * 30 + 29));
		}

		return submode;
	}

	static
	{
		Arrays.fill(reverseAlphabet, (byte) -1);

		int m;

		for (int i = 0; i < alphabet.length; i++)
		{
			m = alphabet[i];

			// Only positive entries are indexed, and when an entry repeats, the later position
			// wins.
			if (m > 0)
			{
				reverseAlphabet[m] = (byte) i;
			}
		}

		Arrays.fill(reverseAlternateAlphabet, (byte) -1);

		for (int j = 0; j < alternateAlphabet.length; j++)
		{
			m = alternateAlphabet[j];

			if (m > 0)
			{
				reverseAlternateAlphabet[m] = (byte) j;
			}
		}
	}
}
