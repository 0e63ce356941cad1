/*
 * Gathers the stored records for one code into a single holder: the point of interest, its
 * location update, a precapture folio and the assigned category list. Instances come only from
 * fromCode, since every setter is private, and each data source is opened, queried and closed
 * within that call.
 */
package fenmetor.apps.mapcel.logic;

import android.content.Context;

import java.util.ArrayList;

import fenmetor.apps.mapcel.model.PointOfInterestDS;
import fenmetor.apps.mapcel.model.PointOfInterestDS.Category;
import fenmetor.apps.mapcel.model.PointOfInterestDS.LocationUpdate;
import fenmetor.apps.mapcel.model.PointOfInterestDS.PDI;
import fenmetor.apps.mapcel.model.PrecaptureDS;
import fenmetor.apps.mapcel.model.PrecaptureDS.Folio;

public class PdiEntities {

    private PDI _pdi = null;
    private LocationUpdate _update = null;
    private Folio _folio = null;
    private ArrayList<Category> _categories = new ArrayList<>();

    public static PdiEntities fromCode(Context con, String code) {
        PointOfInterestDS pds = new PointOfInterestDS(con);
        pds.open();
        PDI pdi = pds.getPDIByCode(0, code);
        LocationUpdate pdu = pds.getLocationUpdateFor(code);
        // The category list is read without the code, so it does not depend on which code is
        // passed.
        ArrayList<Category> categories = pds.getCategoriesAsignadas();
        pds.close();
        Folio pdf = null;
        // The folio is looked up only when neither a point of interest nor a location update
        // exists for the code, so it stays null whenever either one was found. When several folios
        // match, the first one returned is kept.
        if (pdi==null && pdu==null) {
            PrecaptureDS precapDs = new PrecaptureDS(con);
            precapDs.open();
            ArrayList<Folio> pdfs = precapDs.getFoliosByPdi(code);
            precapDs.close();
            if (pdfs.size()>0)
                pdf = pdfs.get(0);
        }

        PdiEntities ret = new PdiEntities();
        ret.setPdi(pdi);
        ret.setUpdate(pdu);
        ret.setFolio(pdf);
        ret.setCategories(categories);
        return ret;
    }

    public PDI getPdi() {
        return _pdi;
    }

    private void setPdi(PDI pdi) {
        _pdi = pdi;
    }

    public LocationUpdate getUpdate() {
        return _update;
    }

    private void setUpdate(LocationUpdate update) {
        _update = update;
    }

    public Folio getFolio() {
        return _folio;
    }

    private void setFolio(Folio folio) {
        _folio = folio;
    }

    public ArrayList<Category> getCategories() {
        return _categories;
    }

    private void setCategories(ArrayList<Category> categories) {
        _categories = categories;
    }
}
