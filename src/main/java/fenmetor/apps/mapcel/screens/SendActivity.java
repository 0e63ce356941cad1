/*
 * Uploads queued events and forms to the device API on a background thread, then saves the State
 * and returns it in the STATE result. In a normal send, each item is first stamped with the
 * current location and building flag and recorded in DataSentDS, and its form pictures are copied
 * into DB_PICS. With RESEND, items are taken from the resend queues and posted as already stored.
 * Every post goes through Post, which counts failed tries on the item's DataSentDS row. A sent
 * form may close related captures and mark its precapture as sent.
 */
package fenmetor.apps.mapcel.screens;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import fenmetor.apps.mapcel.Common;
import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.logic.HttpClient;
import fenmetor.apps.mapcel.model.DataHolder;
import fenmetor.apps.mapcel.model.DataSentDS;
import fenmetor.apps.mapcel.model.DependencyRules;
import fenmetor.apps.mapcel.model.FormHolder;
import fenmetor.apps.mapcel.model.Location;
import fenmetor.apps.mapcel.model.PrecaptureDS;
import fenmetor.apps.mapcel.model.State;

/**
 * Stamps and records the queued events and forms, uploads them (or the resend queues with RESEND)
 * and returns the updated STATE. Items not accepted go to the resend queues. Once an event fails,
 * the later ones are queued without sending, so they keep their order.
 */
public class SendActivity extends AppCompatActivity {

    /**
     * Arrives serialized in the STATE extra, is changed by the worker thread, then saved and
     * returned.
     */
    private State _state;
    private Location _location;
    private int _overrideClosure;
    /**
     * volatile because the UI thread sets it while the worker reads it in Post and when choosing
     * the result code.
     */
    private volatile boolean _cancel = false;
    private DataSentDS _ds;
    private DependencyRules _rules;
    private String _url;
    /**
     * Number of pictures per upload request, kept at 1 or more.
     */
    private int _packSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);

        Intent intent = getIntent();
        _state = (State) intent.getSerializableExtra("STATE");
        _location = (Location) intent.getSerializableExtra("LOCATION");
        // A value of 1 makes every sent form with a relation close its related captures, without
        // consulting Closes.
        _overrideClosure = intent.getIntExtra("OVERRIDE_CLOSURE", 0);
        final boolean resend = intent.getBooleanExtra("RESEND", false);
        final boolean leaving = intent.getBooleanExtra("LEAVING_BUILDING", false);

        setTitle(resend ? " Reenviando información" : " Enviando información");
        getSupportActionBar().setLogo(R.mipmap.resend);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Falls back to 5 when the setting is missing or cannot be parsed; Math.max raises 0 or a
        // negative setting to 1.
        _packSize = Math.max(1, Common.tryParseInt(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("FORMS_PICTURE_PACKSIZE", "5"), 5));
        // Every request path is appended to this base: /events, /forms and
        // /forms/<number>/pictures.
        _url = Common.getBaseServer(this) + "/api/v1.0/devices/" + Common.getToken(this);

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                _cancel = true;
            }
        });

        // Network and database work run off the UI thread; the activity finishes only from the UI
        // thread, after State is saved.
        new Thread(() -> {
            Send(resend);
            // The building flag is cleared only after sending, so items in this run still carry
            // the value from before leaving.
            if (leaving)
                _state.setInsideBuilding(false);
            // Saved even after a cancel, so the queue changes made so far persist.
            _state.Save(getApplicationContext());

            runOnUiThread(() -> {
                Intent result = getIntent();
                result.putExtra("STATE", _state);
                // A cancel yields RESULT_CANCELED, but the STATE extra is attached either way.
                setResult(_cancel ? RESULT_CANCELED : RESULT_OK, result);
                finish();
            });
        }).start();
    }

    /**
     * super is not called, so Back never finishes the activity itself.
     */
    @Override
    public void onBackPressed() {
        // The worker returns the STATE as soon as the item in progress ends.
        _cancel = true;
    }

    /**
     * Each item is removed from its source list before it is tried, so it ends up either marked
     * sent or appended to a resend queue. With RESEND, the resend queue is both the source and the
     * destination.
     */
    private void Send(boolean resend) {
        _ds = new DataSentDS(this);
        _ds.Open();
        _rules = new DependencyRules(this);

        ArrayList<DataHolder> events = resend ? _state.getDataToReSend() : _state.getDataToSend();
        ArrayList<FormHolder> forms = resend ? _state.getFormsToReSend() : _state.getFormsToSend();
        // New events wait behind the ones already pending.
        boolean failed = !resend && _state.getDataToReSend().size() > 0;
        int n = 0;

        Show(R.id.lblEvtSendTotal, "" + events.size());
        Show(R.id.lblFrmSendTotal, "" + forms.size());

        // Iterates a copy because events shrinks inside the loop and, with RESEND, failed items
        // are appended to that same list.
        for (DataHolder d : new ArrayList<>(events)) {
            Show(R.id.lblEvtSendCurrent, "" + (++n));
            events.remove(d);

            if (!resend) {
                d.setLocation(_location.Clone());
                d.setInsideBuilding(_state.isInsideBuilding());
                // Insert returns the row id used later by Post and UpdateSent. Events pass 0 in
                // the third argument, forms pass 1.
                d.setDsId(_ds.Insert(new DataSentDS.DataSent(null, System.currentTimeMillis(), 0, d.getId(),
                        d.getActivity(), null, null, d.getCode(), null, null, null, _location.getTime(),
                        _location.getLatitude(), _location.getLongitude(), _location.getHDOP(), false, false)));
            }

            boolean ok;
            try {
                // !failed short-circuits, so after a failure later events make no request and add
                // no try count. A JSONException also counts as a failure.
                ok = !failed && Post(d.getDsId(), "/events", EventJson(d).toString());
            } catch (JSONException e) {
                ok = false;
            }

            if (ok) {
                _ds.UpdateSent(d.getDsId());
            } else {
                failed = true;
                _state.getDataToReSend().add(d);
            }
        }

        n = 0;
        // Unlike events, each form is tried independently: a failed form does not stop the next
        // one.
        for (FormHolder f : new ArrayList<>(forms)) {
            Show(R.id.lblFrmSendCurrent, "" + (++n));
            forms.remove(f);

            if (!resend) {
                // The history keeps its own copies in DB_PICS: the working files may be deleted as unused.
                File copies = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "DB_PICS");
                copies.mkdirs();
                StringBuilder images = new StringBuilder();
                for (FormHolder.PictureData p : f.getPictures())
                    for (String name : p.getImages()) {
                        File copy = new File(copies, name + ".jpg");
                        try {
                            // On an IOException this copy is skipped, but its path is still
                            // recorded below.
                            Common.copyFile(new FileInputStream(Picture(name)), new FileOutputStream(copy));
                        } catch (IOException e) {
                            // A missing picture is marked as corrupt when the form is posted.
                        }
                        // Paths are joined with |, for example a|b|c; the first path gets no
                        // separator.
                        images.append(images.length() == 0 ? "" : "|").append(copy.getPath());
                    }

                f.setLocation(_location.Clone());
                f.setInsideBuilding(_state.isInsideBuilding());
                f.setDsId(_ds.Insert(new DataSentDS.DataSent(null, System.currentTimeMillis(), 1, f.getNumber(),
                        null, f.getFormId(), f.getFormName(), f.getPDI(), f.getFldRelation(), f.getRawData(),
                        images.toString(), _location.getTime(), _location.getLatitude(), _location.getLongitude(),
                        _location.getHDOP(), false, false)));
            }

            boolean ok;
            try {
                ok = SendForm(f);
            } catch (JSONException e) {
                ok = false;
            }

            if (ok) {
                _ds.UpdateSent(f.getDsId());

                String relation = f.getFldRelation();
                // Otherwise Closes decides, and a form without a relation never closes anything.
                if (relation != null && (_overrideClosure == 1 || Closes(f.getFormId(), relation)))
                    _ds.CloseRelatedForms(relation);

                // A precaptureId of -1 skips this step; otherwise the precapture is stamped as
                // sent at the current time.
                if (f.getPrecaptureId() != -1) {
                    PrecaptureDS precaptureDS = new PrecaptureDS(this);
                    precaptureDS.open();
                    precaptureDS.setFormSent(f.getPrecaptureId(), new Date());
                    precaptureDS.close();
                }
            } else {
                _state.getFormsToReSend().add(f);
            }
        }

        _ds.Close();
    }

    /**
     * True when an open capture with exactly this relation belongs to a form whose rule lists
     * formId among the forms that close it.
     */
    private boolean Closes(int formId, String relation) {
        // Only a form whose rules require closure can close other captures.
        if (!_rules.RequiresClosure(formId))
            return false;

        // Each result is checked again for an exact relation match.
        for (DataSentDS.DataSent open : _ds.GetFormsRelationsAlike(relation)) {
            DependencyRules.DependencyRule rule = _rules.GetRules(open.getFormId());
            if (relation.equals(open.getFldRelation()) && rule != null && rule.ClosedBy.contains(formId))
                return true;
        }

        return false;
    }

    /**
     * Posts the form, then its pictures in packs of FORMS_PICTURE_PACKSIZE. A missing picture file
     * is left out and the capture is marked as corrupt.
     */
    private boolean SendForm(FormHolder f) throws JSONException {
        // total counts every picture name, including those whose file turns out to be missing. It
        // is sent as pictures and drives the progress text.
        int total = 0, done = 0;
        for (FormHolder.PictureData p : f.getPictures())
            total += p.getImages().size();

        // pdi, fldRelation and provider go through JSONObject.wrap, so a null becomes JSON null
        // instead of the key being dropped. An empty programVersion is replaced by the running
        // app's version.
        JSONObject form = new JSONObject()
                .put("number", f.getNumber())
                .put("formId", f.getFormId())
                .put("formName", f.getFormName())
                .put("pdi", JSONObject.wrap(f.getPDI()))
                .put("fldRelation", JSONObject.wrap(f.getFldRelation()))
                .put("precaptureId", f.getPrecaptureId())
                .put("batteryLevel", f.getBatteryLevel())
                .put("insideBuilding", f.isInsideBuilding())
                .put("programVersion", f.getProgramVersion().length() != 0 ? f.getProgramVersion() : Common.getVersionName(this))
                .put("data", f.getData())
                .put("rawData", f.getRawData())
                .put("location", LocationJson(f.getLocation()))
                .put("pictures", total);

        // The form must be accepted before any picture is sent. A failed picture pack fails the
        // whole form, which is then resent from the start.
        if (!Post(f.getDsId(), "/forms", form.toString()))
            return false;

        Show(R.id.lblFrmSendPics, "0/" + total);
        JSONArray pack = new JSONArray();
        for (FormHolder.PictureData p : f.getPictures()) {
            for (String name : p.getImages()) {
                // A missing or unreadable file gives null: nothing is packed for it, but it still
                // counts toward done.
                byte[] image = Read(Picture(name));
                if (image != null)
                    pack.put(new JSONObject()
                            .put("fieldId", p.getFieldId())
                            .put("name", name)
                            .put("image", Base64.encodeToString(image, Base64.NO_WRAP)));
                else
                    _ds.MarkFormAsCorrupt(f.getDsId());

                // A pack is posted when it reaches _packSize or after the last picture. Example: 7
                // pictures with a size of 5 post 5, then 2. An empty final pack, when its files
                // were all missing, is not posted, but the progress still advances.
                if (++done == total || pack.length() == _packSize) {
                    if (pack.length() > 0 && !Post(f.getDsId(), "/forms/" + f.getNumber() + "/pictures", pack.toString()))
                        return false;
                    pack = new JSONArray();
                    Show(R.id.lblFrmSendPics, done + "/" + total);
                }
            }
        }

        return true;
    }

    /**
     * Fields map one to one from the holder, with the location nested through LocationJson.
     */
    private JSONObject EventJson(DataHolder d) throws JSONException {
        return new JSONObject()
                .put("id", d.getId())
                .put("activity", d.getActivity())
                .put("code", d.getCode())
                .put("comments", d.getComments())
                .put("activityAsoc", d.getActivityAsoc())
                .put("status", d.getStatus())
                .put("transactionNumber", d.getTransactionNumber())
                .put("quantity", d.getQuantity())
                .put("total", d.getTotal())
                .put("insideBuilding", d.isInsideBuilding())
                .put("batteryLevel", d.getBatteryLevel())
                .put("pdiName", d.getPdiName())
                .put("location", LocationJson(d.getLocation()));
    }

    /**
     * Shared by events and forms so both send the same location shape.
     */
    private JSONObject LocationJson(Location l) throws JSONException {
        return new JSONObject()
                .put("time", l.getTime())
                .put("latitude", l.getLatitude())
                .put("longitude", l.getLongitude())
                .put("hdop", l.getHDOP())
                .put("lastPosition", l.isLastPosition())
                .put("satellites", l.getSatellites())
                .put("obtainedAt", l.getObtainedAt())
                .put("provider", JSONObject.wrap(l.getProvider()));
    }

    /**
     * Only an answer of exactly "200" counts as accepted. A failed try raises the row's try count
     * and flags a possible error. Nothing is posted once the user cancelled.
     */
    private boolean Post(long dsId, String path, String body) {
        if (_cancel)
            return false;

        // Any other answer, including null, counts as a failure.
        if ("200".equals(HttpClient.post("SEND", _url + path, body)))
            return true;

        DataSentDS.DataSent row = _ds.getById(dsId);
        // A missing row or a null count starts from 0, so the first failure stores 1.
        int tries = (row != null && row.getTotalSendTries() != null) ? row.getTotalSendTries() : 0;
        _ds.updateSendTries(dsId, tries + 1, true);
        return false;
    }

    /**
     * Working pictures are stored as <name>.jpg in the app's external Pictures directory; the
     * DB_PICS copies are made from the same files.
     */
    private File Picture(String name) {
        return new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), name + ".jpg");
    }

    /**
     * Reads the whole file into memory for Base64 encoding; any IOException, such as a missing
     * file, gives null.
     */
    private byte[] Read(File file) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Common.copyFile(new FileInputStream(file), out);
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }

    /**
     * Labels are set on the UI thread because Send runs on the worker thread.
     */
    private void Show(final int id, final String text) {
        runOnUiThread(() -> ((TextView) findViewById(id)).setText(text));
    }
}
