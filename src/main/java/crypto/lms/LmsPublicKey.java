/*
 * LMS public key that holds its parsed parameters and derives its encoding, equality and hash from
 * the parameters' encoded bytes, so two instances built from the same bytes are equal and hash
 * alike. getEncoded wraps the parameters back into an X.509-style key record.
 */
package crypto.lms;

import byteutil.ByteUtils;

import java.io.IOException;
import java.security.Key;
import java.security.PublicKey;

import keyconverters.PublicKeyParser;
import keyconverters.PublicKeyRecordFactory;

import lmsparams.LmsPublicKeyParams;

import publickeys.PublicKeyRecord;

public class LmsPublicKey
  implements PublicKey, Key
{
  /**
   * Transient, so default Java serialization leaves this field out.
   */
  private transient LmsPublicKeyParams keyParams;

  public LmsPublicKey(PublicKeyRecord keyInfo)
    throws IOException
  {
    decodeKey(keyInfo);
  }

  private void decodeKey(PublicKeyRecord keyInfo)
    throws IOException
  {
    this.keyParams = ((LmsPublicKeyParams)PublicKeyParser.parse(keyInfo));
  }

  public boolean equals(Object paramObject)
  {
    if (paramObject == this)
      return true;
    if ((paramObject instanceof LmsPublicKey))
    {
      LmsPublicKey localLmsPublicKey = (LmsPublicKey)paramObject;
      try
      {
        byte[] arrayOfByte1 = this.keyParams.getEncoded();
        byte[] arrayOfByte2 = localLmsPublicKey.keyParams.getEncoded();
        return ByteUtils.areEqual(arrayOfByte1, arrayOfByte2);
      }
      catch (IOException localIOException)
      {
        // An encoding failure makes the keys compare unequal instead of throwing.
        return false;
      }
    }
    return false;
  }

  public final String getAlgorithm()
  {
    return "LMS";
  }

  public byte[] getEncoded()
  {
    try
    {
      return PublicKeyRecordFactory.create(this.keyParams).getEncoded();
    }
    catch (IOException localIOException)
    {
      // Returns null rather than throwing when the record cannot be encoded.
      return null;
    }
  }

  public String getFormat()
  {
    return "X.509";
  }

  public int hashCode()
  {
    try
    {
      byte[] arrayOfByte = this.keyParams.getEncoded();
      int i = ByteUtils.hashCodeOf(arrayOfByte);
      return i;
    }
    catch (IOException localIOException)
    {
      // Returns -1 when the parameters cannot be encoded.
      return -1;
    }
  }
}
