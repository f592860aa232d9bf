package com.dalsavia.portal.core.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Reversible encryption of the MSISDN (AES) under the "encryption.key" of the msisdn properties.
 * The same MSISDN always gives the same URL-safe text, so that logs and summaries can count it.
 */
public class Encryption {

  private final SecretKeySpec keySpec;

  public Encryption() throws Exception {
    String key = ApplicationProperties.readProperty(LoadProperty.MODULE, "encryption.key");
    byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
    keySpec = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
  }

  /**
   * MSISDNを暗号化する
   * @param msisdn MSISDN
   * @return URLセーフな暗号文
   */
  public String encryptMsisdn(String msisdn) throws Exception {
    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, keySpec);
    return Base64.encodeBase64URLSafeString(cipher.doFinal(msisdn.getBytes(StandardCharsets.UTF_8)));
  }
}
