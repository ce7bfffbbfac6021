/*
 * Growable sequence of bits packed into ints, least significant first. Bit i is stored in word i /
 * 32 at position i % 32. size counts the bits in use, and words may hold spare capacity.
 * appendBits writes the requested bits most significant first.
 */
package util.bits;

import java.util.Arrays;

public final class BitVector implements Cloneable {
    public int size;
    public int[] words;

    public BitVector() {
        size = 0;
        words = new int[1];
    }

    /**
     * No check against size is made here; an index past words.length throws
     * ArrayIndexOutOfBoundsException.
     */
    public boolean getBit(int i) {
        return ((words[i / 32] & (1 << (i & 0x1f))) != 0);
    }

    public void addBit(boolean bit) {
        ensureCapacity(size + 1);
        if (bit) {
            // Only ever ORs in a 1; a false bit leaves the slot unchanged, and that slot reads 0
            // in a newly grown word.
            words[size / 32] |= 1 << (size & 0x1f);
        }
        size++;
    }

    public void appendBits(int value, int numBits) {
        if (numBits < 0 || numBits > 32) {
            throw new IllegalArgumentException("Num bits must be between 0 and 32");
        }
        // Example: appendBits(0b101, 3) adds 1, 0, 1 in that order, reading value from bit 2 down
        // to bit 0. Bits of value above numBits are ignored.
        ensureCapacity(size + numBits);
        for (int numBitsLeft = numBits; numBitsLeft > 0; numBitsLeft--) {
            boolean bit = ((value >> (numBitsLeft - 1)) & 0x01) == 1;
            addBit(bit);
        }
    }

    public void ensureCapacity(int size) {
        // words.length << 5 is the capacity in bits. Example: a size of 33 needs (33 + 31) / 32 =
        // 2 words.
        if (size > (words.length << 5)) {
            int[] newWords = new int[(size + 31) / 32];
            System.arraycopy(words, 0, newWords, 0, words.length);
            words = newWords;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BitVector)) { return false; }
        BitVector other = (BitVector) o;
        // Compares the whole words arrays, so two vectors with the same bits but different
        // capacity compare unequal.
        return size == other.size && Arrays.equals(words, other.words);
    }

    @Override
    public int hashCode() {
        return 31 * size + Arrays.hashCode(words);
    }

    @Override
    public String toString() {
        // Room for one character per bit plus a space before each group of 8, starting at index 0.
        // Example: bits 1, 0, 1 print as " X.X".
        StringBuilder result = new StringBuilder(1 + size + (size / 8));
        for (int i = 0; i < size; i++) {
            if ((i & 0x07) == 0) {
                result.append(' ');
            }
            result.append(getBit(i) ? 'X' : '.');
        }
        return result.toString();
    }

    public BitVector(int size, int[] words) {
        // The given array is used directly, with no copy, so later changes through either
        // reference show in both.
        this.words = words;
        this.size = size;
    }

    @Override
    public Object clone() {
        // The word array is copied, so the clone and the original do not share storage.
        int[] words = this.words.clone();
        return new BitVector(size, words);
    }
}
