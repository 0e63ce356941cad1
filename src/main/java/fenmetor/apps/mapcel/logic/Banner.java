package fenmetor.apps.mapcel.logic;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;

/**
 * Down-sampled preview of one picture file. An empty path, a missing file or a bad image shows
 * nothing; the constructor never throws.
 */
public class Banner extends ImageView {

    private static final int MAX_SIZE = 512;

    public Banner(Context context, String image) {
        super(context);
        setAdjustViewBounds(true);

        if (image == null || image.isEmpty())
            return;

        File file = new File(image);
        if (!file.exists())
            return;

        try {
            setImageBitmap(ImageHelper.handleSamplingAndRotationBitmap(context, Uri.fromFile(file), MAX_SIZE));
        } catch (Exception e) {
            Logger.e("BANNER", "Cannot show picture " + image + ": " + e.getMessage());
        }
    }
}
