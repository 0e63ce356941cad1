/*
 * A horizontal row view that inflates the control_pdifield layout into itself and offers setters
 * for its title, text, icon and divider. The icon button starts hidden and appears once setIcon
 * supplies a drawable; getIconButton hands callers the button so they can attach listeners.
 */
package fenmetor.apps.mapcel.logic;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import fenmetor.apps.mapcel.R;

public class PDIFieldControl extends LinearLayout {

    public PDIFieldControl(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the layout's views become children of this row, so
        // findViewById on this view can reach them.
        inflater.inflate(R.layout.control_pdifield, this, true);

        ImageButton ibt = findViewById(R.id.ibtnIcon);
        // INVISIBLE rather than GONE keeps the icon's space reserved in the row.
        ibt.setVisibility(INVISIBLE);
    }

    public void hideDivider() {
        View vw = findViewById(R.id.vwDivider);
        vw.setVisibility(INVISIBLE);
    }

    public void setTitle(String title) {
        TextView lbl = findViewById(R.id.lblTitle);
        lbl.setText(title);
    }

    public void setText(String text) {
        TextView lbl = findViewById(R.id.lblText);
        lbl.setText(text);
    }

    public void setIcon(int drawableId) {
        ImageButton ibt = findViewById(R.id.ibtnIcon);
        ibt.setVisibility(VISIBLE);
        ibt.setImageResource(drawableId);
    }

    public ImageButton getIconButton() {
        return findViewById(R.id.ibtnIcon);
    }


}
