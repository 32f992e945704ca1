package security.asn1;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;

public class Asn1Utils {

    // Parses DER data wrapped in an octet string and returns the inner object
    public static ASN1Primitive parseAsn1(byte[] data) throws IOException {
        // The input must be the DER encoding of an OCTET STRING. Its contents are then parsed as a
        // second DER object, and any other outer type throws ClassCastException.
        return ASN1Primitive.fromByteArray(((ASN1OctetString) ASN1Primitive.fromByteArray(data)).getOctets());
    }
}
