package app.crypto.keys;

import util.AlgorithmNames;
import util.ByteUtils;

import java.io.IOException;
import java.security.Key;
import java.security.PublicKey;

import factory.PublicKeyParser;

import x509.SubjectPublicKeyInfo;

import params.PublicKeyParams;

import provider.KeyEncoder;

/**
 * General purpose wrapper class for keys implementing
 * {@link PublicKey PublicKey}.
 */
public class X509PublicKey implements PublicKey, Key
{

    private transient String          algorithm;
    private transient PublicKeyParams publicKey;
    private transient byte[]          encoding;

    /**
     * Construct a public key object from a subject public key info
     * object.
     *
     * @param keyInfo a {@link SubjectPublicKeyInfo}.
     * @throws IOException on an error encoding the key
     */
    public X509PublicKey(SubjectPublicKeyInfo keyInfo) throws IOException
    {
        init(keyInfo);
    }

    private void init(SubjectPublicKeyInfo keyInfo) throws IOException
    {
        // The cast throws ClassCastException if the parser returns any other key type.
        PublicKeyParams params = (PublicKeyParams) PublicKeyParser.createKey(keyInfo);
        populate(params);
    }

    private void populate(PublicKeyParams publicKey)
    {
        this.publicKey = publicKey;
        // The algorithm name is looked up from the key's OID once, here.
        this.algorithm = AlgorithmNames.nameOf(publicKey.getAlgorithm().getId());
    }

    /**
     * return true if obj is another X509PublicKey or subclass and the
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

        if (obj instanceof X509PublicKey)
        {
            X509PublicKey other = (X509PublicKey)obj;

            // Equality goes by encoding; hashCode hashes the same bytes, so the two stay
            // consistent.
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
     * Returns the X.509 encoding of the key.
     */
    public byte[] getEncoded()
    {
        if (encoding == null)
        {
            encoding = KeyEncoder.encodePublic(publicKey);
        }

        // Returns a copy so callers cannot change the cached encoding.
        return ByteUtils.clone(encoding);
    }

    public String getFormat()
    {
        return "X.509";
    }

    public int hashCode()
    {
        return ByteUtils.hashCode(this.getEncoded());
    }
}
