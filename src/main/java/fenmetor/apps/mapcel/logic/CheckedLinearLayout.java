/*
 * Lets a list row take part in ListView choice mode: the list checks the row root, which keeps the
 * flag itself and mirrors it onto the row's text3 check view so the mark is drawn.
 */
package fenmetor.apps.mapcel.logic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;
import android.widget.Checkable;
import android.widget.LinearLayout;

import fenmetor.apps.mapcel.R;

/**
 * Row root that a ListView can check. The state is passed on to the CheckedTextView text3.
 */
public class CheckedLinearLayout extends LinearLayout implements Checkable {

    private boolean _checked;

    public CheckedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return _checked;
    }

    @Override
    public void setChecked(boolean checked) {
        _checked = checked;

        // The search covers only this layout's own subtree; a row without text3 still keeps the
        // flag, but nothing shows it.
        CheckedTextView text = findViewById(R.id.text3);
        if (text != null)
            text.setChecked(checked);
    }

    @Override
    public void toggle() {
        setChecked(!_checked);
    }
}
