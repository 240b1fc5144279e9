/*
 * Verifies that configuration text was signed with the private key matching a fixed RSA public
 * key, using SHA256withRSA over the UTF-8 bytes of the text. The key is decoded and built once, in
 * the constructor. verify returns normally on a match and throws SecurityException otherwise, so
 * rejection is signalled only by that exception.
 */
package io.rollout.security;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the configuration server's SHA256withRSA signature of the configuration data.
 */
public class SignatureVerifier {
    /**
     * The configuration server's public key (X.509, Base64).
     */
    private static final String SERVER_PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApoPA3uV5Q0Tcg/kXCEl/9Og0lqMIMaLdiY33y6qiPg7WFhyxJY7WPW/x"
            + "hUEeWJaNJveHLYOQkttoI8DWdsdaT38mAJaY84JDmHTA89t4PWHKkgj6V3hknFdqp61bYRcCX2fJ5+LlG7JVmQW6jcmIaAIMAhBV"
            + "WFdJDg9iRvsHbRZW211gWAkOXEunym/DIZmF9gh58IvHPw6sQRsuKZOMYfsoMVs23fdr+N+Qov6PXZV1HuCI0tROZvNaLw408xRh"
            + "Mr8Xcd2UTvNPDcCeZQBJrc1Y7XCNWKIhwWBRQmcKAor59bZr5BeiR0YcbNMdPGEfx4HbJhHFQlzVJ/0ej3BT+QIDAQAB";

    private final PublicKey publicKey;

    public SignatureVerifier() throws GeneralSecurityException {
        // The constructor fails with GeneralSecurityException if the decoded bytes are not a valid
        // X.509 RSA key.
        publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(android.util.Base64.decode(SERVER_PUBLIC_KEY, android.util.Base64.DEFAULT)));
    }

    /**
     * @throws SecurityException when the signature is missing, malformed or does not match.
     */
    public void verify(String data, String signatureBase64) {
        boolean valid;
        try {
            // A new Signature per call, since a Signature object carries state from initVerify
            // through update to verify.
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(publicKey);
            // The data must be exactly the signed text; any difference in characters, and so in
            // their UTF-8 bytes, fails verification.
            signature.update(data.getBytes(Charset.forName("UTF-8")));
            // A null signature counts as a mismatch; malformed Base64 makes decode throw
            // IllegalArgumentException, which is caught below.
            valid = signatureBase64 != null && signature.verify(android.util.Base64.decode(signatureBase64, android.util.Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // Key, algorithm and decoding problems all surface as SecurityException, so callers
            // handle a single exception type.
            throw new SecurityException("Configuration signature could not be checked", e);
        }
        if (!valid) {
            throw new SecurityException("Configuration signature does not match");
        }
    }
}
