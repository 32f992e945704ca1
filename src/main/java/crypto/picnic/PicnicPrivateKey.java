/*
 * Wraps a Picnic private key read from PrivateKeyData. The constructor keeps the key's algorithm
 * identifier and the key parameters parsed by PrivateKeyParser. getEncoded rebuilds a PKCS#8
 * encoding from both through KeyInfoEncoder, while equals and hashCode use only the parameters'
 * own encoding.
 */
package crypto.picnic;

import java.io.IOException;
import java.security.Key;
import java.security.PrivateKey;

import keyinfo.PrivateKeyData;
import keyutil.KeyInfoEncoder;
import keyutil.PrivateKeyParser;
import params.PicnicKeyParams;
import util.ByteUtils;

import org.bouncycastle.asn1.w_2;

public class PicnicPrivateKey
    implements PrivateKey, Key
{
    private transient w_2 algorithmId;
    private transient PicnicKeyParams params;

    public PicnicPrivateKey(PrivateKeyData keyInfo)
        throws IOException
    {
        load(keyInfo);
    }

    private void load(PrivateKeyData keyInfo)
        throws IOException
    {
        algorithmId = keyInfo.getAlgorithmId();
        // The cast expects the parser to return Picnic parameters; any other parameter type raises
        // ClassCastException here.
        params = (PicnicKeyParams)PrivateKeyParser.parse(keyInfo);
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == this)
        {
            return true;
        }

        if (other instanceof PicnicPrivateKey)
        {
            PicnicPrivateKey otherKey = (PicnicPrivateKey)other;
            // Only the parameter encodings are compared, so the algorithm identifier does not
            // affect equality.
            return ByteUtils.areEqual(params.getEncoded(), otherKey.params.getEncoded());
        }

        return false;
    }

    @Override
    public final String getAlgorithm()
    {
        return "Picnic";
    }

    /**
     * return the encoding format we produce in getEncoded().
     *
     * @return the string "PKCS#8"
     */
    @Override
    public String getFormat()
    {
        return "PKCS#8";
    }

    /**
     * Return a PKCS8 representation of the key.
     *
     * @return a PKCS8 encoding of the key.
     */
    @Override
    public byte[] getEncoded()
    {
        try
        {
            return KeyInfoEncoder.encode(params, algorithmId).getEncoded();
        }
        catch (IOException e)
        {
            // An encoding failure comes back as null rather than as an exception.
            return null;
        }
    }

    @Override
    public int hashCode()
    {
        // Hashes the same bytes that equals compares, so equal keys share a hash code.
        return ByteUtils.hashCode(params.getEncoded());
    }
}
