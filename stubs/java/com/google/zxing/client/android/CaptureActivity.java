// Stand-in for the barcode scanner's CaptureActivity, which the app starts by class name: a camera
// scanner is a device, so this screen takes the code typed into it and returns it as SCAN_RESULT.
// Back leaves with RESULT_CANCELED.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final EditText txtCode = new EditText(this);
        txtCode.setSingleLine(true);
        txtCode.setHint(getIntent().getStringExtra("PROMPT_MESSAGE"));

        Button btnOk = new Button(this);
        btnOk.setText(android.R.string.ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = txtCode.getText().toString();
                if (code.isEmpty()) {
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
                finish();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(txtCode);
        layout.addView(btnOk);
        setContentView(layout);
    }
}
