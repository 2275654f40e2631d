/*
 * Stand-in for Decoder.BASE64Encoder (an old Base64 helper jar, served by no registry): hands on to
 * the JDK's Base64 with MIME line breaks (lines of 76 characters), as the old encoder broke its lines.
 */
package Decoder;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class BASE64Encoder {

    public String encode(byte[] data) {
        return new String(Base64.getMimeEncoder().encode(data), StandardCharsets.US_ASCII);
    }
}
