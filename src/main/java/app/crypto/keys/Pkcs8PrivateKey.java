package app.crypto.keys;

import pkcs.PrivateKeyInfo;

import util.AlgorithmNames;
import util.ByteUtils;

import java.io.IOException;
import java.security.Key;
import java.security.PrivateKey;

import factory.PrivateKeyParser;

import org.bouncycastle.asn1.ASN1Set;

import params.PrivateKeyParams;

import provider.KeyEncoder;

/**
 * General purpose wrapper class for keys implementing
 * {@link PrivateKey PrivateKey}.
 */
public class Pkcs8PrivateKey implements PrivateKey, Key
{

    /**
     * All state is transient; the encoding is built on the first getEncoded call and cached.
     */
    private transient String         algorithm;
    private transient PrivateKeyParams privateKey;
    private transient ASN1Set       attributes;
    private transient byte[]         encoding;

    /**
     * Construct a private key object from a private key info
     * object.
     *
     * @param keyInfo a {@link PrivateKeyInfo}.
     * @throws IOException on an error encoding the key
     */
    public Pkcs8PrivateKey(PrivateKeyInfo keyInfo) throws IOException
    {
        init(keyInfo);
    }

    private void init(PrivateKeyInfo keyInfo) throws IOException
    {
        // The cast throws ClassCastException if the parser returns any other key type.
        PrivateKeyParams params = (PrivateKeyParams) PrivateKeyParser.createKey(keyInfo);
        ASN1Set attrs = keyInfo.getAttributes();
        populate(params, attrs);
    }

    private void populate(PrivateKeyParams privateKey, ASN1Set attributes)
    {
        this.attributes = attributes;
        this.privateKey = privateKey;
        // The algorithm name is looked up from the key's OID once, here.
        this.algorithm = AlgorithmNames.nameOf(privateKey.getAlgorithm().getId());
    }

    /**
     * return true if obj is another Pkcs8PrivateKey or subclass and the
     * encodings of both keys match.
     *
     * @param obj object of interest.
     * @return true if objects are the same
     */
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }

        if (obj instanceof Pkcs8PrivateKey)
        {
            Pkcs8PrivateKey   other = (Pkcs8PrivateKey)obj;

            // Equality goes by encoding, which covers both the key and its attributes; hashCode
            // hashes the same bytes, so the two stay consistent.
            return ByteUtils.areEqual(this.getEncoded(), other.getEncoded());
        }

        return false;
    }

    /**
     * Returns the algorithm name of the key
     */
    public final String getAlgorithm()
    {
        return algorithm;
    }

    /**
     * Returns the PKCS8 encoding of the key.
     */
    public byte[] getEncoded()
    {
        if (encoding == null)
        {
            encoding = KeyEncoder.encodePrivate(privateKey, attributes);
        }

        // Returns a copy so callers cannot change the cached encoding.
        return ByteUtils.clone(encoding);
    }

    public String getFormat()
    {
        return "PKCS#8";
    }

    public int hashCode()
    {
        return ByteUtils.hashCode(this.getEncoded());
    }
}
