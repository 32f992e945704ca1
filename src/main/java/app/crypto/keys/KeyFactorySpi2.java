/*
 * Key factory that wraps encoded keys in two wrapper types: PKCS#8 private key info becomes a
 * Pkcs8PrivateKey and X.509 subject public key info becomes an X509PublicKey. The OIDs it accepts
 * are handed to KeyFactoryBase, either the whole fixed set or one OID chosen by a nested subclass.
 * Key specs and translation recognise only these two wrapper types, returning their encodings or
 * the keys themselves.
 */
package app.crypto.keys;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;
import java.util.Set;

import oids.KeyOids;

import pkcs.PrivateKeyInfo;

import x509.SubjectPublicKeyInfo;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import provider.KeyFactoryBase;

public class KeyFactorySpi2 extends KeyFactoryBase
{

    /**
     * Filled once in the static block, before any constructor can run, and shared by every
     * instance built with the no-argument constructor.
     */
    private static final Set<ASN1ObjectIdentifier> supportedOids;

    static
    {
        supportedOids = new HashSet<>();
        supportedOids.add(KeyOids.typeA);
        supportedOids.add(KeyOids.typeB);
        supportedOids.add(KeyOids.typeC);
        supportedOids.add(KeyOids.typeD);
        supportedOids.add(KeyOids.typeE);
        supportedOids.add(KeyOids.typeF);
    }

    public KeyFactorySpi2()
    {
        super(supportedOids);
    }

    public KeyFactorySpi2(ASN1ObjectIdentifier algorithmIdentifier)
    {
        super(algorithmIdentifier);
    }

    @Override
    public final KeySpec engineGetKeySpec(Key key, Class keySpec)
            throws InvalidKeySpecException
    {
        // The requested spec class must be the matching encoded spec type or a subclass of it. A
        // mismatch, such as an X509PublicKey asked for a PKCS8EncodedKeySpec, falls through to the
        // unknown-specification error below.
        if (key instanceof Pkcs8PrivateKey)
        {
            if (PKCS8EncodedKeySpec.class.isAssignableFrom(keySpec))
            {
                return new PKCS8EncodedKeySpec(key.getEncoded());
            }
        } else if (key instanceof X509PublicKey)
        {
            if (X509EncodedKeySpec.class.isAssignableFrom(keySpec))
            {
                return new X509EncodedKeySpec(key.getEncoded());
            }
        } else
        {
            throw new InvalidKeySpecException("Unsupported key type: " + key.getClass() + ".");
        }

        throw new InvalidKeySpecException("Unknown key specification: " + keySpec + ".");
    }

    @Override
    public final Key engineTranslateKey(Key key)
            throws InvalidKeyException
    {
        // Keys of the two wrapper types come back as the same instance, with nothing re-encoded.
        if (key instanceof Pkcs8PrivateKey || key instanceof X509PublicKey)
        {
            return key;
        }

        throw new InvalidKeyException("Unsupported key type");
    }

    @Override
    public PrivateKey generatePrivate(PrivateKeyInfo keyInfo) throws IOException
    {
        return new Pkcs8PrivateKey(keyInfo);
    }

    @Override
    public PublicKey generatePublic(SubjectPublicKeyInfo keyInfo) throws IOException
    {
        return new X509PublicKey(keyInfo);
    }


    /**
     * Each nested factory passes a single OID to the base class instead of the shared set.
     */
    public static class KeyFactoryTypeA
            extends KeyFactorySpi2
    {
        public KeyFactoryTypeA()
        {
            super(KeyOids.typeA);
        }
    }

    public static class KeyFactoryTypeB
            extends KeyFactorySpi2
    {
        public KeyFactoryTypeB()
        {
            super(KeyOids.typeB);
        }
    }

    public static class KeyFactoryTypeC
            extends KeyFactorySpi2
    {
        public KeyFactoryTypeC()
        {
            super(KeyOids.typeC);
        }
    }
}
