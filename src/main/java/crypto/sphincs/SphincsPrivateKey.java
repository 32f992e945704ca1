/*
 * Wraps a SPHINCS-256 private key, read from a PKCS#8 PrivateKeyInfo, as a
 * java.security.PrivateKey. The constructor takes three things from the info: its attributes, the
 * object identifier nested inside the algorithm parameters, and the parsed key parameters. equals,
 * hashCode and getEncoded all work only from those three fields. Encoding uses PrivateKeyEncoder
 * when the parsed parameters carry a public key; otherwise it rebuilds the PrivateKeyInfo by hand.
 */
package crypto.sphincs;

import java.io.IOException;
import java.security.Key;
import java.security.PrivateKey;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;

import pqc.KeyInfo;
import pqc.SphincsObjectIdentifiers;

import asn1.Encodable;

import x509.AlgorithmIdentifier;

import pkcs.PrivateKeyInfo;

import keyparams.SphincsPrivateKeyParameters;

import keyfactory.PrivateKeyEncoder;
import keyfactory.PrivateKeyParser;

import util.ByteUtils;

public class SphincsPrivateKey
        implements PrivateKey, Key {

    /**
     * Identifier read from the KeyInfo nested in the algorithm parameters, not the outer algorithm
     * identifier; getEncoded wraps it back inside a KeyInfo under sphincs256.
     */
    private transient ASN1ObjectIdentifier params;

    private transient SphincsPrivateKeyParameters keyData;
    /**
     * Kept only so getEncoded can write the original PKCS#8 attributes back out; equals and
     * hashCode ignore it.
     */
    private transient ASN1Set attributes;

    public SphincsPrivateKey(PrivateKeyInfo keyInfo) throws IOException {
        this.initFromInfo(keyInfo);
    }

    private void initFromInfo(PrivateKeyInfo keyInfo) throws IOException {
        this.attributes = keyInfo.getAttributes();
        this.params = KeyInfo.getInstance(keyInfo.getPrivateKeyAlgorithm().getParameters()).getAlgorithm().getAlgorithm();
        // The cast expects the parser to return SPHINCS private parameters for this info; any
        // other result type fails with ClassCastException.
        this.keyData = (SphincsPrivateKeyParameters) PrivateKeyParser.parse(keyInfo);
    }

    @Override
    public boolean equals(Object o) {
        if (o  == this) {
            return true;
        }

        if (o instanceof SphincsPrivateKey) {
            SphincsPrivateKey otherKey = (SphincsPrivateKey) o;

            // Two keys match only when params.r holds for their identifiers and their raw key
            // bytes are equal; attributes play no part.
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

            // With a public key present, the shared encoder builds the structure; otherwise the
            // raw key bytes go into an octet string next to the stored attributes.
            if (keyData.getPublicKey() != null) {
                encoding = PrivateKeyEncoder.encode(keyData, attributes);
            } else {
                encoding = new PrivateKeyInfo(
                        new AlgorithmIdentifier(SphincsObjectIdentifiers.sphincs256, new KeyInfo(new AlgorithmIdentifier(params))),
                        new DEROctetString(keyData.getKeyData()), attributes);
            }

            return encoding.getEncoded();
        } catch (IOException e) {
            return null;
        }

    }

    @Override
    public String getFormat() {
        return "PKCS#8";
    }

    @Override
    public int hashCode() {
        // Uses the same two inputs that equals compares, so keys that are equal also get the same
        // hash.
        return params.hashCode() + 37 * ByteUtils.hashOf(keyData.getKeyData());
    }

}
