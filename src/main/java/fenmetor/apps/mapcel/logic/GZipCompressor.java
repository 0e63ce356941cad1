/*
 * Packs a string as a 4-byte little-endian length header followed by gzip data, and unpacks that
 * format again. compressToString then Base64-encodes the packed bytes. The header stores
 * uncompressed.length(), which counts chars rather than bytes; for "abc" it is 03 00 00 00.
 * decompress skips the header without reading it.
 */
package fenmetor.apps.mapcel.logic;

import com.google.android.gms.common.util.Base64Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZipCompressor {
    public static byte[] compress(String uncompressed) throws IOException  {
        // 1. set the first 4 bytes as the size of the array: [XX.XX.XX.XX][GGGGGGGGGGGGGGGGGGGG]
        byte[] b =  ByteBuffer.allocate(Integer.SIZE / Byte.SIZE)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt(uncompressed.length())
                .array();
        // 2. then gzip the rest...
        ByteArrayOutputStream bos = new ByteArrayOutputStream(uncompressed.length());
        GZIPOutputStream gzipOut = new GZIPOutputStream(bos);
        gzipOut.write(uncompressed.getBytes());
        // Closing finishes the gzip stream and writes its trailer, so the bytes must be read from
        // bos only after this point.
        gzipOut.close();
        bos.close();
        // 3. create a new byte array and add them
        byte[] gzipped_buf = new byte[4 + bos.toByteArray().length];
        System.arraycopy(b, 0, gzipped_buf, 0, 4);
        System.arraycopy(bos.toByteArray(), 0, gzipped_buf, 4, bos.toByteArray().length);
        return gzipped_buf;

    }


    public static String decompress(byte[] gzipped) throws IOException {

        // Offset 4 skips the length header, so the input must be in the format compress produces.
        ByteArrayInputStream bis = new ByteArrayInputStream(gzipped, 4, gzipped.length-4);
        GZIPInputStream gzipIn = new GZIPInputStream(bis,32);
        // collect all bytes first so multi-byte characters are not split between chunks
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        byte[] buf = new byte[32];
        int len;
        // read returns -1 at the end of the gzip data; each chunk holds up to 32 bytes.
        while ((len = gzipIn.read(buf)) != -1)
            outBytes.write(buf, 0, len);
        gzipIn.close();
        bis.close();
        // Decodes with the platform default charset, which matches the getBytes() call in compress
        // only when both run with the same default.
        return new String(outBytes.toByteArray());

    }

    public static  String compressToString(String uncompressed)
    {
        // Stays null if compression or encoding throws, so callers must handle a null result.
        String compressed = null;
        try {
            byte[] gzipped = compress(uncompressed);
            compressed = Base64Utils.encode(gzipped);

        } catch (Exception e) {
            // The failure is only logged, and the method goes on to return null.
            Logger.e("GZIP_COMPRESSOR", "No se puede comprimir string: "+e.getMessage());

        }
        return compressed;
    }
}
