/*
 * Lets the user draw a signature with a finger and writes it as a JPEG to the path passed in the
 * FILE extra. An inner view records touch points into a single Path and paints it in black over a
 * white background. Save renders that view into a bitmap, compresses it into the file and returns
 * RESULT_OK. Clear empties the path, while Cancel or a failed write returns RESULT_CANCELED, with
 * the starting intent as the result data in both cases.
 */
package fenmetor.apps.mapcel.screens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileOutputStream;

import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.logic.Logger;

/**
 * Finger-drawn signature, saved as a JPEG on white to the path given in FILE.
 */
public class CaptureSignatureActivity extends AppCompatActivity {

    /**
     * Created in onCreate and added to the layout container; Save and Clear both act on this
     * instance.
     */
    private Signature _signature;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capturesignature);

        setTitle(" Firma");
        getSupportActionBar().setLogo(R.drawable.ic_edit_24dp);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        _signature = new Signature(this);
        LinearLayout container = findViewById(R.id.capturesignature_signature);
        container.addView(_signature, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        findViewById(R.id.capturesignature_getsign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBtnSave();
            }
        });

        findViewById(R.id.capturesignature_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _signature.clear();
            }
        });

        findViewById(R.id.capturesignature_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED, getIntent());
                finish();
            }
        });
    }

    private void handleBtnSave() {
        // Math.max(1, ...) keeps both sizes at least 1, because createBitmap rejects a zero size,
        // for example if Save is pressed before the view is laid out; a 1x1 image is then written.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, _signature.getWidth()),
                Math.max(1, _signature.getHeight()), Bitmap.Config.ARGB_8888);
        // draw runs onDraw, so the bitmap gets the white fill as well as the path, giving the JPEG
        // a defined white background.
        _signature.draw(new Canvas(bitmap));

        try {
            // A missing FILE extra gives a null path and the constructor throws, which is caught
            // below and cancels.
            FileOutputStream out = new FileOutputStream(getIntent().getStringExtra("FILE"));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            setResult(RESULT_OK, getIntent());
        } catch (Exception ex) {
            Logger.AppendLog("Cant save signature: " + ex.toString());
            setResult(RESULT_CANCELED, getIntent());
        }
        // Runs after either branch, so pressing Save always closes the screen.
        finish();
    }

    private static class Signature extends View {

        /**
         * One path holds every stroke; each ACTION_DOWN starts a new subpath at the touch point,
         * so strokes are not joined.
         */
        private final Path _path = new Path();
        private final Paint _paint = new Paint();

        public Signature(Context context) {
            super(context);
            _paint.setAntiAlias(true);
            _paint.setColor(Color.BLACK);
            _paint.setStyle(Paint.Style.STROKE);
            _paint.setStrokeJoin(Paint.Join.ROUND);
            _paint.setStrokeCap(Paint.Cap.ROUND);
            _paint.setStrokeWidth(6f);
        }

        public void clear() {
            _path.reset();
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(_path, _paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Down must return true or no move events would follow. Any other action, such as
            // ACTION_UP or a second finger, returns false without redrawing.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                _path.moveTo(event.getX(), event.getY());
            else if (event.getAction() == MotionEvent.ACTION_MOVE)
                _path.lineTo(event.getX(), event.getY());
            else
                return false;

            // Schedules onDraw so that the new segment appears.
            invalidate();
            return true;
        }
    }
}
