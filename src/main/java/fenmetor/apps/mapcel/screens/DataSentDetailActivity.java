/*
 * Shows one sent or queued record, passed in the launching intent as "DATA" together with the app
 * state as "STATE", and lets the user cancel its pending resend. onCreate fills the labels: a
 * title and icon chosen by the record's type and event, the date, the PDI, the relation, the sent
 * and closed icons, and one Banner per stored image name. When the record is flagged as a possible
 * error and its id is still in one of the state's resend queues, the delete button asks for
 * confirmation. It then removes that entry, saves the state and hides itself. Back returns the
 * state, which may now be changed, under "STATE", so the caller sees the updated queues.
 */
package fenmetor.apps.mapcel.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;

import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.logic.Banner;
import fenmetor.apps.mapcel.model.Activities;
import fenmetor.apps.mapcel.model.DataHolder;
import fenmetor.apps.mapcel.model.DataSentDS;
import fenmetor.apps.mapcel.model.FormHolder;
import fenmetor.apps.mapcel.model.State;

public class DataSentDetailActivity extends AppCompatActivity {

    /**
     * State from the caller; its data and form resend queues are searched and edited here, and the
     * object is handed back on back press.
     */
    private State _state;
    /**
     * Record being displayed; it is only read, never changed.
     */
    private DataSentDS.DataSent _data;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datasentdetail);

        Intent intent = getIntent();
        // Both extras are needed: _data is dereferenced below without a null check, and
        // isPendToSend dereferences _state.
        _state = (State)intent.getSerializableExtra("STATE");
        _data = (DataSentDS.DataSent)intent.getSerializableExtra("DATA");

        TextView lblTitle = (TextView)findViewById(R.id.datasentdetail_title);
        TextView lblDate = (TextView)findViewById(R.id.datasentdetail_date);
        TextView lblPdi = (TextView)findViewById(R.id.datasentdetail_pdi);
        TextView lblNumber = (TextView)findViewById(R.id.datasentdetail_number);
        TextView lblSent = (TextView)findViewById(R.id.datasentdetail_sent);
        TextView lblClosed = (TextView)findViewById(R.id.datasentdetail_closed);
        TextView lblFields = (TextView)findViewById(R.id.datasentdetail_fields);

        TextView lblPosibleError = (TextView)findViewById(R.id.lblPosibleError);
        Button btnDelete = (Button)findViewById(R.id.btnDelete);

        // getPosibleError is a Boolean, so the null test comes first to avoid unboxing null.
        // Deletion is offered only for a flagged record that is still queued; a flagged record
        // that is no longer queued keeps the warning label but loses the button, and an unflagged
        // one hides both.
        if(_data.getPosibleError() != null && _data.getPosibleError()){
            if(isPendToSend(_data.getId()))
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click handler reads _data's id at click time; that id is matched
                        // against getDsId in the queues.
                        confirmDelete(_data.getId());
                    }
                });
            else
            {
                btnDelete.setVisibility(View.GONE);
            }
        }
        else
        {
            lblPosibleError.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
        }

        String title = "";
        Drawable image = null;

        // type and event are Integer objects; comparing type with 0 unboxes it, so a null type
        // would throw.
        Integer type = _data.getType();
        Integer event = _data.getEvent();

        // Tipo 0: evento
        if(type == 0) {

            // The title starts as "Unknown" only for NONE and as empty for every other event; each
            // following if replaces both title and image when its event matches, so an unmatched
            // event keeps no image.
            title = event == Activities.NONE ? "Unknown" : "";

            if(event == Activities.INITIATE_DAY){
                image = getResources().getDrawable(R.mipmap.sol_big);
                title = "Iniciar el día";
            }

            if(event == Activities.WORKING){
                image = getResources().getDrawable(R.mipmap.trabajo_big);
                title = "Trabajando";
            }

            if(event == Activities.TRANSIT_TO){
                image = getResources().getDrawable(R.mipmap.transito_big);
                title = "Yendo a";
            }

            if(event == Activities.TRANSACTION){
                image = getResources().getDrawable(R.mipmap.transaction_big);
                title = "Transacción";
            }

            if(event == Activities.MEAL){
                image = getResources().getDrawable(R.mipmap.meal_big);
                title = "Comida";
            }

            if(event == Activities.PERSONAL){
                image = getResources().getDrawable(R.mipmap.personal_big);
                title = "Personal";
            }

            if(event == Activities.END_DAY){
                image = getResources().getDrawable(R.mipmap.luna_big);
                title = "Fin del día";
            }

            // Several events reuse another event's icon, e.g. INMEDIATE shares the transaction
            // icon and the change and restart events share their base icon.
            if(event == Activities.INMEDIATE){
                image = getResources().getDrawable(R.mipmap.transaction_big);
                title = "Tran. Inmediata";
            }

            if(event == Activities.RE_INITIATE_WORK){
                image = getResources().getDrawable(R.mipmap.trabajo_big);
                title = "Reiniciar trabajo";
            }

            if(event == Activities.MEDIUM){
                image = getResources().getDrawable(R.mipmap.mediumstate_big);
                title = "Reporte intermedio";
            }

            if(event == Activities.CHANGE_WORKING){
                image = getResources().getDrawable(R.mipmap.trabajo_big);
                title = "Cambiar trabajo";
            }

            if(event == Activities.CHANGE_TRANSIT){
                image = getResources().getDrawable(R.mipmap.transito_big);
                title = "Terminar yendo a";
            }

            if(event == Activities.CHANGE_TRANSACTION){
                image = getResources().getDrawable(R.mipmap.transaction_big);
                title = "Terminar transacción";
            }

            if(event == Activities.CHANGE_PERSONAL){
                image = getResources().getDrawable(R.mipmap.personal_big);
                title = "Terminar personal";
            }

            if(event == Activities.CHANGE_MEAL){
                image = getResources().getDrawable(R.mipmap.meal_big);
                title = "Terminar comida";
            }

            if(event == Activities.RE_INITIATE_STREET){
                image = getResources().getDrawable(R.mipmap.trabajo_big);
                title = "Reiniciar trab. en calle";
            }

            if(event == Activities.SLEEP){
                image = getResources().getDrawable(R.mipmap.sleep_big);
                title = "Descanso";
            }

            if(event == Activities.CHANGE_SLEEP){
                image = getResources().getDrawable(R.mipmap.sleep_big);
                title = "Terminar descanso";
            }

            // Events carry no field data, so the fields label is cleared.
            lblFields.setText("");


        }
        // Tipo 1: forma
        else if(type == 1) {
            // Forms show the form name with the form icon. The fields label holds the external
            // data on its own line followed by the raw data, skipping a null part: external "A"
            // and raw "B" give "A\nB", and raw "B" alone gives "B".
            title =_data.getFormName();
            image = getResources().getDrawable(R.mipmap.form_big);

            String data ="";

            if(_data.getExternalData() != null)
                data += _data.getExternalData()+"\n";

            if(_data.getRawData() != null)
                data += _data.getRawData();

            lblFields.setText(data);

        }

        // Any type other than 0 or 1 leaves an empty title and no icon.
        lblTitle.setText(title);
        if(image != null) {
            // setCompoundDrawables draws nothing unless bounds are set, unlike the IntrinsicBounds
            // variant used for the other labels, so the title icon is fixed at 20 by 20 pixels. A
            // null image clears the left drawable.
            image.setBounds(0, 0, 20, 20);
        }
        lblTitle.setCompoundDrawables(image, null,null,null);

        // The quoted slashes, space and colons are literal characters, giving year/month/day and
        // then hours:minutes:seconds on a 24-hour clock in the default time zone; getDate must not
        // be null.
        SimpleDateFormat dt = new SimpleDateFormat("yyyy'/'MM'/'dd' 'HH':'mm':'ss");
        lblDate.setText(dt.format(_data.getDate()));

        lblPdi.setText("PDI: " + _data.getPdi());

        // Without a relation, the number label is blanked rather than left with its layout text.
        if(_data.getFldRelation()!= null)
            lblNumber.setText("REL: " + _data.getFldRelation());
        else
            lblNumber.setText("");

        //Icono de enviado
        image = null;
        // A null sent flag gets the same "not sent" icon as false.
        if(_data.getSent() != null){

            if( _data.getSent() == true)
                image = getResources().getDrawable(R.mipmap.sent_big);
            else
                image = getResources().getDrawable(R.mipmap.sent_no_big);

        }
        else
        {
            image = getResources().getDrawable(R.mipmap.sent_no_big);
        }

        lblSent.setCompoundDrawablesWithIntrinsicBounds(image,null,null,null);

        //Imagen de cerrado
        image = null;
        // A null closed flag gets the same "not closed" icon as false.
        if(_data.getClosed() != null){

            if( _data.getClosed() == true)
                image = getResources().getDrawable(R.mipmap.closed_big);
            else
                image = getResources().getDrawable(R.mipmap.closed_no_big);

        }
        else
        {
            image = getResources().getDrawable(R.mipmap.closed_no_big);
        }

        lblClosed.setCompoundDrawablesWithIntrinsicBounds(image,null,null,null);

        if(_data.getRawImages() != null){

            // Image names are stored as one pipe-separated string; split takes a regular
            // expression, so the pipe is escaped. Each name becomes a full-width Banner with
            // 10-pixel side margins and a 5-pixel top margin, stacked in the pictures layout.
            String[] imagesArray = _data.getRawImages().split("\\|");

            LinearLayout viewPictures = findViewById(R.id.datasentdetail_pictures);

            for (String ixImg: imagesArray) {

                Banner imgPreview = new Banner(this, ixImg);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                lp.setMargins(10,5,10,0);
                imgPreview.setLayoutParams(lp);
                viewPictures.addView(imgPreview);
            }
        }

        // The leading space separates the title text from the logo.
        setTitle(" Detalles");
        getSupportActionBar().setLogo(R.mipmap.history);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Reuses the launching intent as the result and puts the state back into it, including any
     * queue entry removed by deleteFromSendList; the result code is RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        Intent intent = getIntent();

        intent.putExtra("STATE", _state);

        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Scans the data resend queue and then the form resend queue, and returns true on the first
     * entry whose getDsId equals id.
     */
    private boolean isPendToSend(long id){
        for(int i=0; i < _state.getDataToReSend().size(); i++)
        {
            DataHolder dh = _state.getDataToReSend().get(i);

            if(dh.getDsId() == id)
                return true;
        }

        for(int i=0; i < _state.getFormsToReSend().size(); i++)
        {
            FormHolder fh = _state.getFormsToReSend().get(i);

            if(fh.getDsId() == id)
                return true;
        }

        return false;
    }

    /**
     * The dialog cannot be dismissed by tapping outside or pressing back, so the user must choose;
     * only "Si" goes on to removal. id is final so the anonymous listener can capture it.
     */
    private void confirmDelete(final long id){
        AlertDialog msgBox = new AlertDialog.Builder(this).create();
        msgBox.setCancelable(false);
        msgBox.setIcon(R.mipmap.resend);
        msgBox.setTitle("Cancelar envío.");
        msgBox.setMessage("Está seguro de que desea cancelar el envío de esta información?");
        msgBox.setButton(DialogInterface.BUTTON_POSITIVE, "Si", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteFromSendList(id);
            }
        });

        msgBox.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        msgBox.show();
    }

    /**
     * Removes only the first matching entry, checking the data queue before the form queue. It
     * then saves the state through the application context, hides the button and reports which
     * kind was removed. Returning right after remove(i) keeps the loop from walking over shifted
     * indices. If nothing matches, nothing changes and no message is shown.
     */
    private void deleteFromSendList(long id){

        for(int i=0; i < _state.getDataToReSend().size(); i++)
        {
            DataHolder dh = _state.getDataToReSend().get(i);

            if(dh.getDsId() == id)
            {
                _state.getDataToReSend().remove(i);
                _state.Save(getApplicationContext());

                Button btnDelete = (Button)findViewById(R.id.btnDelete);
                btnDelete.setVisibility(View.GONE);

                MessageBox("Evento eliminado");
                return;
            }
        }

        for(int i=0; i < _state.getFormsToReSend().size(); i++)
        {
            FormHolder fh = _state.getFormsToReSend().get(i);

            if(fh.getDsId() == id)
            {
                _state.getFormsToReSend().remove(i);
                _state.Save(getApplicationContext());

                Button btnDelete = (Button)findViewById(R.id.btnDelete);
                btnDelete.setVisibility(View.GONE);

                MessageBox("Forma eliminada");
                return;
            }
        }
    }

    /**
     * Shows a plain non-cancelable message with a single OK button that only dismisses it.
     */
    private void MessageBox(String text){
        AlertDialog msgBox = new AlertDialog.Builder(this).create();
        msgBox.setCancelable(false);
        msgBox.setMessage(text);
        msgBox.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int j) {
                dialog.dismiss();
            }
        });
        msgBox.show();
    }
}
