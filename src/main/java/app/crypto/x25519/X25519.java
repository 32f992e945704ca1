/*
 * Scalar multiplication over 56-byte little-endian values, used to generate private keys, derive
 * public keys from a fixed base and agree on a shared value with a peer's coordinate. scalarMult
 * runs a Montgomery ladder driven by conditional swaps, adds two doublings in ladderFinal and ends
 * with one field inversion. Scalars are clamped the same way when generated and when decoded.
 */
package app.crypto.x25519;

import java.security.SecureRandom;

import util.ByteUtils;

import ec.Curve25519Ops;

public abstract class X25519
{

    public static boolean calculateAgreement(byte[] k, int kOff, byte[] u, int uOff, byte[] r, int rOff)
    {
        scalarMult(k, kOff, u, uOff, r, rOff);
        // The result is written to r either way, but an all-zero 56-byte output makes this return
        // false.
        return !ByteUtils.areAllZeroes(r, rOff, 56);
    }

    private static int readLittleEndianInt(byte[] bs, int off)
    {
        int n = bs[  off] & 0xFF;
        n |= (bs[++off] & 0xFF) << 8;
        n |= (bs[++off] & 0xFF) << 16;
        // The top byte needs no mask because the shift by 24 pushes its sign-extended bits out of
        // the int.
        n |= (bs[++off]) << 24;
        return n;
    }

    private static void decodeScalar(byte[] k, int kOff, int[] n)
    {
        for (int i = 0; i < 14; ++i)
        {
            n[i] = readLittleEndianInt(k, kOff + i * 4);
        }
        // Clamping clears bits 0 and 1, so a low word of 0x0000000B becomes 0x00000008, and it
        // forces bit 447 on; the ladder below relies on both.
        n[0] &= ~0x03;
        n[13] |= 0x80000000;
    }

    public static void generatePrivateKey(SecureRandom random, byte[] k)
    {
        if (k.length != 56)
        {
            throw new IllegalArgumentException("k");
        }
        random.nextBytes(k);
        // Applies to the raw bytes the same clamping that decodeScalar performs: a first byte of
        // 0x07 becomes 0x04, and the last byte gains its top bit.
        k[0] &= 0xFC;
        k[55] |= 0x80;
    }

    public static void derivePublicKey(byte[] k, int kOff, byte[] r, int rOff)
    {
        scalarMultBase(k, kOff, r, rOff);
    }

    /**
     * Doubles the projective pair (x2, z2) in place, using the same formulas as the doubling half
     * of the ladder step.
     */
    private static void ladderFinal(int[] x2, int[] z2)
    {
        int[] t0 = Curve25519Field.create();
        int[] t1 = Curve25519Field.create();

        Curve25519Field.add(x2, z2, t0);
        Curve25519Field.sub(x2, z2, t1);

        Curve25519Field.sqr(t0, t0);
        Curve25519Field.sqr(t1, t1);

        Curve25519Field.mul(t0, t1, x2);
        Curve25519Field.sub(t0, t1, t0);

        Curve25519Field.mulByInt(t0, 39082, z2);
        Curve25519Field.add(z2, t1, z2);
        Curve25519Field.mul(z2, t0, z2);
    }

    public static void scalarMult(byte[] k, int kOff, byte[] u, int uOff, byte[] r, int rOff)
    {
        int[] n = new int[14];
        decodeScalar(k, kOff, n);

        int[] x1 = Curve25519Field.create();
        Curve25519Field.decode(u, uOff, x1);
        int[] x2 = Curve25519Field.create();
        Curve25519Field.copy(x1, 0, x2, 0);
        int[] z2 = Curve25519Field.create();
        z2[0] = 1;
        int[] x3 = Curve25519Field.create();
        x3[0] = 1;
        int[] z3 = Curve25519Field.create();

        int[] t1 = Curve25519Field.create();
        int[] t2 = Curve25519Field.create();

        // Each pass XORs the next key bit into swap, so cswap exchanges the pairs only when that
        // bit differs from the one before, with the first "previous" value being 1. For example,
        // bit 446 is read from word 13 at shift 30.
        int bit = 447, swap = 1;
        for (;;)
        {
            Curve25519Field.add(x3, z3, t1);         // t1 = [x3 + z3]
            Curve25519Field.sub(x3, z3, x3);         // x3 = [x3 - z3]
            Curve25519Field.add(x2, z2, z3);         // z3 = [x2 + z2]
            Curve25519Field.sub(x2, z2, x2);         // x2 = [x2 - z2]
            Curve25519Field.mul(t1, x2, t1);         // t1 = [t1 * x2]
            Curve25519Field.mul(x3, z3, x3);         // x3 = [x3 * z3]
            Curve25519Field.sqr(z3, z3);             // z3 = [z3^2]
            Curve25519Field.sqr(x2, x2);             // x2 = [x2^2]
            Curve25519Field.sub(z3, x2, t2);         // t2 = [z3 - x2]
            Curve25519Field.mulByInt(t2, 39082, z2);  // z2 = [t2 * 39082]
            Curve25519Field.add(z2, x2, z2);         // z2 = [z2 + x2]
            Curve25519Field.mul(z2, t2, z2);        // z2 = [z2 * t2]
            Curve25519Field.mul(x2, z3, x2);         // x2 = [x2 * z3]
            Curve25519Field.sub(t1, x3, z3);         // z3 = [t1 - x3]
            Curve25519Field.add(t1, x3, x3);       // x3 = [t1 + x3]
            Curve25519Field.sqr(x3, x3);             // x3 = [x3^2]
            Curve25519Field.sqr(z3, z3);             // z3 = [z3^2]
            Curve25519Field.mul(z3, x1, z3);        // z3 = [z3 * x1]

            --bit;
            int word = bit >>> 5, shift = bit & 0x1F;
            int kt = (n[word] >>> shift) & 1;
            swap ^= kt;
            Curve25519Field.cswap(swap, x2, x3);
            Curve25519Field.cswap(swap, z2, z3);
            // The last pass reads bit 1, which clamping cleared, so its cswap only settles the
            // pending swap. The two cleared low bits are then applied as the two doublings below.
            if (bit < 2)
            {
                break;
            }
            swap = kt;
        }

        for (int i = 0; i < 2; ++i)
        {
            ladderFinal(x2, z2);
        }

        // Turns projective x2/z2 into the single coordinate x2 * z2^-1, normalized before the
        // 56-byte encode.
        Curve25519Field.inv(z2, z2);
        Curve25519Field.mul(x2, z2, x2);
        Curve25519Field.normalize(x2);
        Curve25519Field.encode(x2, r, rOff);
    }

    public static void scalarMultBase(byte[] k, int kOff, byte[] r, int rOff)
    {
        int[] y = Curve25519Field.create();
        int[] z = Curve25519Field.create();
        Curve25519Ops.scalarMultBaseYZ(Holder.INSTANCE, k, kOff, y, z);
        // r receives (z/y)^2, built from the y and z that Curve25519Ops returns.
        Curve25519Field.inv(y, y);
        Curve25519Field.mul(y, z, y);
        Curve25519Field.sqr(y, y);
        Curve25519Field.normalize(y);
        Curve25519Field.encode(y, r, rOff);
    }

    /**
     * INSTANCE is created once, statically, and is the value that scalarMultBase passes to
     * Curve25519Ops.
     */
    public static class Holder
    {
        private static final Holder INSTANCE = new Holder();

        private Holder()
        {
        }
    }
}
