/*
 * Key factory for LMS keys. PKCS8 specs decode into private key records and X.509 specs into
 * public key records, which generatePrivate and generatePublic wrap into LmsPrivateKey and
 * LmsPublicKey; engineGetKeySpec reverses this using each key's own encoding. Because it
 * implements AsymmetricKeyInfoConverter, callers that already hold decoded records can call those
 * two methods directly.
 */
package crypto.lms;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.s_2;
import org.bouncycastle.jcajce.provider.util.AsymmetricKeyInfoConverter;

import privatekeys.PrivateKeyRecord;

import publickeys.PublicKeyRecord;

public class LmsKeyFactory extends KeyFactorySpi
  implements AsymmetricKeyInfoConverter
{
  public PrivateKey engineGeneratePrivate(KeySpec paramKeySpec)
    throws InvalidKeySpecException
  {
    if (!(paramKeySpec instanceof PKCS8EncodedKeySpec))
    {
      throw new InvalidKeySpecException("unsupported key specification: " + String.valueOf(paramKeySpec.getClass()) + ".");
    }
    byte[] arrayOfByte = ((PKCS8EncodedKeySpec)paramKeySpec).getEncoded();
    // Any failure while decoding or building the key, runtime exceptions included, is rethrown as
    // InvalidKeySpecException with the original as its cause.
    try
    {
      PrivateKeyRecord localKeyInfo = PrivateKeyRecord.decode(s_2.u(arrayOfByte));
      PrivateKey localPrivateKey = generatePrivate(localKeyInfo);
      return localPrivateKey;
    }
    catch (Exception localException)
    {
      throw new InvalidKeySpecException(localException.toString(), localException);
    }
  }

  public PublicKey engineGeneratePublic(KeySpec paramKeySpec)
    throws InvalidKeySpecException
  {
    if (!(paramKeySpec instanceof X509EncodedKeySpec))
    {
      throw new InvalidKeySpecException("unknown key specification: " + paramKeySpec + ".");
    }
    byte[] arrayOfByte = ((X509EncodedKeySpec)paramKeySpec).getEncoded();
    try
    {
      // Unlike the private path, the raw bytes go straight to the record decoder.
      PublicKeyRecord localKeyInfo = PublicKeyRecord.decode(arrayOfByte);
      PublicKey localPublicKey = generatePublic(localKeyInfo);
      return localPublicKey;
    }
    catch (Exception localException)
    {
      throw new InvalidKeySpecException(localException.toString(), localException);
    }
  }

  public final KeySpec engineGetKeySpec(Key paramKey, Class paramClass)
    throws InvalidKeySpecException
  {
    if ((paramKey instanceof LmsPrivateKey))
    {
      // isAssignableFrom accepts PKCS8EncodedKeySpec or a subclass of it; a request for a
      // supertype such as KeySpec.class, or for X509EncodedKeySpec, falls through to the final
      // throw.
      if (PKCS8EncodedKeySpec.class.isAssignableFrom(paramClass))
        return new PKCS8EncodedKeySpec(paramKey.getEncoded());
    }
    else
    {
      if (!(paramKey instanceof LmsPublicKey))
        throw new InvalidKeySpecException("unsupported key type: " + String.valueOf(paramKey.getClass()) + ".");
      if (X509EncodedKeySpec.class.isAssignableFrom(paramClass))
        return new X509EncodedKeySpec(paramKey.getEncoded());
    }
    throw new InvalidKeySpecException("unknown key specification: " + paramClass + ".");
  }

  public final Key engineTranslateKey(Key paramKey)
    throws InvalidKeyException
  {
    // Only LMS keys are accepted, and they are returned as they are; keys from other providers are
    // not converted.
    if (!((paramKey instanceof LmsPrivateKey)) && (!(paramKey instanceof LmsPublicKey)))
      throw new InvalidKeyException("unsupported key type");
    return paramKey;
  }

  /**
   * IOException from key construction propagates from here; the engine methods wrap it.
   */
  public PrivateKey generatePrivate(PrivateKeyRecord keyInfo) throws IOException
  {
    return new LmsPrivateKey(keyInfo);
  }

  public PublicKey generatePublic(PublicKeyRecord keyInfo)
    throws IOException
  {
    return new LmsPublicKey(keyInfo);
  }
}
