package cmb.pb.crypto;

/**
 * Base64 in the form AesUtil and RsaUtil call it: encode/encodeBytes give the text of the bytes
 * (no line breaks), decode reads it back (line breaks are skipped).
 */
class Base64 {
    static String encode(byte[] data) {
        return encodeBytes(data);
    }

    static String encodeBytes(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
