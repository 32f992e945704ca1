/*
 * Wraps a SPHINCS-256 public key, read from an X.509 SubjectPublicKeyInfo, as a
 * java.security.PublicKey. The constructor takes the object identifier nested in the algorithm
 * parameters and the parsed key parameters, and every other method works from those two fields.
 * Encoding uses PublicKeyEncoder when the parameters report a public key; otherwise it rebuilds a
 * SubjectPublicKeyInfo from the identifier and the raw key bytes.
 */
package crypto.sphincs;

import java.io.IOException;
import java.security.Key;
import java.security.PublicKey;

import x509.SubjectPublicKeyInfo;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import pqc.KeyInfo;
import pqc.SphincsObjectIdentifiers;

import asn1.Encodable;

import x509.AlgorithmIdentifier;

import keyparams.SphincsPublicKeyParameters;

import keyfactory.PublicKeyEncoder;
import keyfactory.PublicKeyParser;

import util.ByteUtils;

public class SphincsPublicKey implements PublicKey, Key {

    /**
     * Identifier from the KeyInfo inside the algorithm parameters; getEncoded places it back
     * inside a KeyInfo under sphincs256.
     */
    private transient ASN1ObjectIdentifier params;
    private transient SphincsPublicKeyParameters keyData;

    public SphincsPublicKey(SubjectPublicKeyInfo publicKeyInfo) throws IOException {
        this.initFromInfo(publicKeyInfo);
    }

    private void initFromInfo(SubjectPublicKeyInfo publicKeyInfo) throws IOException {
        this.params = KeyInfo.getInstance(publicKeyInfo.getAlgorithmId().getParameters()).getAlgorithm().getAlgorithm();
        // The cast requires the parser to yield SPHINCS public parameters; any other type raises
        // ClassCastException.
        this.keyData = (SphincsPublicKeyParameters) PublicKeyParser.parse(publicKeyInfo);
    }

    @Override
    public boolean equals(Object o) {
        if (o  == this) {
            return true;
        }

        if (o instanceof SphincsPublicKey) {
            SphincsPublicKey otherKey = (SphincsPublicKey) o;

            // Keys match only when params.r holds for the identifiers and the raw key bytes are
            // equal.
            return params.r(otherKey.params) && ByteUtils.areEqual(keyData.getKeyData(), otherKey.keyData.getKeyData());
        }

        return false;
    }

    @Override
    public final String getAlgorithm() {
        return "SPHINCS-256";
    }

    @Override
    public byte[] getEncoded() {
        try {
            Encodable encoding;

            // Chooses between the shared encoder and a hand-built info that carries the raw key
            // bytes as the key data.
            if (keyData.getPublicKey() != null) {
                encoding = PublicKeyEncoder.encode(keyData);
            } else {
                encoding = new SubjectPublicKeyInfo(
                        new AlgorithmIdentifier(SphincsObjectIdentifiers.sphincs256, new KeyInfo(new AlgorithmIdentifier(params))),
                        keyData.getKeyData());
            }

            return encoding.getEncoded();
        } catch (IOException e) {
            // Encoding errors come back as null rather than an exception.
            return null;
        }
    }

    @Override
    public String getFormat() {
        return "X.509";
    }

    @Override
    public int hashCode() {
        // Combines the identifier hash with the key-byte hash, the same inputs equals uses.
        return params.hashCode() + 37 * ByteUtils.hashOf(keyData.getKeyData());
    }
}
