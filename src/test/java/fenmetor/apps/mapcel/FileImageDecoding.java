package fenmetor.apps.mapcel;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Robolectric's legacy graphics (the mode that runs on x86 and Arm alike) has no decoder for SDK 35's file-descriptor
 * form of ImageDecoder.nCreate, so ImageView.setImageURI(file) - the main screen's company logo - fails there. This
 * reads the file through the stream form Robolectric has.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class FileImageDecoding extends ShadowImageDecoder {
    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src)
            throws IOException {
        return nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, src);
    }
}
