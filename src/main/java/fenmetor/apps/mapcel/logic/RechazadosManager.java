/*
 * Tracks rejected units ("rechazados") for one order: it combines a fixed catalog of reason codes,
 * the order's SKU list and a list of rejection rows into per-reason totals, per-SKU totals and the
 * order amounts left once rejected units are taken out. The constructor parses both JSON strings
 * and does the first tally. updateCaptureBySku, updateCaptureByEstatus and returnAll change the
 * rejection rows and then call updateData, which resets and rebuilds every tally. The two entry
 * lists are sorted after each tally, while the code-to-index maps keep catalog and order
 * positions. The query methods build fresh lists from the raw rows for capture screens and detail
 * views.
 */
package fenmetor.apps.mapcel.logic;

import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import fenmetor.apps.mapcel.model.OrderSkus;
import fenmetor.apps.mapcel.model.SkuRechazados;

/**
 * Owns the parsed order and rejection rows; callers read the aggregated results through the
 * getters and change the rows only through the update methods, so the totals stay in step with the
 * rows.
 */
public class RechazadosManager {

    /**
     * An immutable pairing of a catalog reason code with its text, as produced by getEstatus.
     */
    public static class CodeDescription {
        private String _code;
        private String _description;

        public CodeDescription(String code, String description) {
            _code = code;
            _description = description;
        }

        public String getCode() {
            return _code;
        }

        public String getDescription() {
            return _description;
        }

    }

    /**
     * Holds the tally for one reason code: total is the sum of rejected units under that code, and
     * skus is the number of rejection rows that used it. Two rows for the same SKU and code count
     * as 2 skus.
     */
    public static class EstatusEntry {
        private int _index;
        private String _code;
        private String _text;
        private int _total;
        private int _skus;

        /**
         * Counters start at zero so the constructor and updateData can add each matching row to
         * them.
         */
        public EstatusEntry(int index, String code, String text) {
            this._index = index;
            this._code = code;
            this._text = text;
            this._total = 0;
            this._skus = 0;
        }

        public int getTotal() {
            return _total;
        }

        public void setTotal(int _total) {
            this._total = _total;
        }

        public int getSkus() {
            return _skus;
        }

        public void setSkus(int _skus) {
            this._skus = _skus;
        }

        public int getIndex() {
            return _index;
        }

        public void setIndex(int _index) {
            this._index = _index;
        }

        public String getText() {
            return _text;
        }

        public void setText(String _text) {
            this._text = _text;
        }

        public String getCode() {
            return _code;
        }

        public void setCode(String _code) {
            this._code = _code;
        }

        /**
         * Orders by total descending, so the reasons with the most rejected units come first;
         * equal totals fall back to ascending code order, which makes the order repeatable. For
         * example, totals 5, 5 and 7 for MDA02, MDA01 and MDV01 sort as MDV01, MDA01, MDA02.
         */
        public static class DefaultComparator implements Comparator<EstatusEntry> {

            @Override
            public int compare(EstatusEntry lhs, EstatusEntry rhs) {
                if (lhs.getTotal() == rhs.getTotal()) {
                    return lhs.getCode().compareTo(rhs.getCode());
                }

                return Integer.compare(rhs.getTotal(), lhs.getTotal());
            }
        }

    }

    /**
     * Holds one order line with its original quantity, the units rejected under any reason, and
     * one Motivo per counted rejection row. getSkuEntries(String) reuses this type with different
     * meanings for rechazados, rechazadosOtros and price.
     */
    public static class SkuEntry {

        /**
         * One reason code with the units rejected under it for the enclosing SKU.
         */
        public static class Motivo {

            private String _code;
            private int _total;

            public Motivo(String code, int total) {
                this._code = code;
                this._total = total;
            }

            public String getCode() {
                return _code;
            }

            public void setCode(String code) {
                this._code = code;
            }

            public int getTotal() {
                return _total;
            }

            public void setTotal(int total) {
                this._total = total;
            }

        }

        /**
         * Position of the line in the order's SKU list at the time the entry was built; sorting
         * the entry list does not change it.
         */
        private int _index;
        private int _original;
        private int _rechazados;
        /**
         * Filled only by getSkuEntries(String): units of this SKU rejected under reasons other
         * than the selected one.
         */
        private int _rechazadosOtros;
        private String _code;
        private String _description;
        /**
         * Unit price before tax, copied from the order line. In getSkuEntries(String) this field
         * holds the rounded taxed price instead.
         */
        private double _price;
        private double _priceTaxed;
        /**
         * Tax as a fraction that is multiplied by the price (0.16 adds 16%), as amountTaxed uses
         * it.
         */
        private double _tax;
        private ArrayList<Motivo> _motivos = new ArrayList<>();

        public int getIndex() {
            return _index;
        }

        public void setIndex(int _index) {
            this._index = _index;
        }

        public int getOriginal() {
            return _original;
        }

        public void setOriginal(int _original) {
            this._original = _original;
        }

        public int getRechazados() {
            return _rechazados;
        }

        public void setRechazados(int _rechazados) {
            this._rechazados = _rechazados;
        }

        public int getRechazadosOtros() {
            return _rechazadosOtros;
        }

        public void setRechazadosOtros(int _rechazadosOtros) {
            this._rechazadosOtros = _rechazadosOtros;
        }

        public String getCode() {
            return _code;
        }

        public void setCode(String _code) {
            this._code = _code;
        }

        public String getDescription() {
            return _description;
        }

        public void setDescription(String _description) {
            this._description = _description;
        }

        public double getPrice() {
            return _price;
        }

        public void setPrice(double _price) {
            this._price = _price;
        }

        public double getPriceTaxed() {
            return _priceTaxed;
        }

        public void setPriceTaxed(double _priceTaxed) {
            this._priceTaxed = _priceTaxed;
        }

        public double getTax() {
            return _tax;
        }

        public void setTax(double _tax) {
            this._tax = _tax;
        }

        public ArrayList<Motivo> getMotivos() {
            return _motivos;
        }

        public void setMotivos(ArrayList<Motivo> _motivos) {
            this._motivos = _motivos;
        }

        /**
         * Linear search by reason code that returns the first matching position, or -1 when there
         * is none. getSkuEntries(String) uses it to merge rows with the same reason into one
         * Motivo.
         */
        public int findMotivoIndex(String code) {
            for (int index = 0; index < _motivos.size(); index++) {
                if (_motivos.get(index).getCode().equals(code)) {
                    return index;
                }
            }

            return -1;
        }

        /**
         * Same ordering as the reason comparator, applied to rechazados: most rejected units
         * first, with ties broken by ascending SKU code.
         */
        public static class DefaultComparator implements Comparator<SkuEntry> {

            @Override
            public int compare(SkuEntry lhs, SkuEntry rhs) {
                if (lhs.getRechazados() == rhs.getRechazados()) {
                    return lhs.getCode().compareTo(rhs.getCode());
                }

                return Integer.compare(rhs.getRechazados(), lhs.getRechazados());
            }
        }

    }

    /**
     * One row of a detail view. Depending on the caller, code is either a reason code or a SKU
     * code, and the description belongs to that code.
     */
    public static class Detail {

        private String _code;
        private String _description;
        private int _total;

        public String getCode() {
            return _code;
        }

        public void setCode(String _code) {
            this._code = _code;
        }

        public String getDescription() {
            return _description;
        }

        public void setDescription(String _description) {
            this._description = _description;
        }

        public int getTotal() {
            return _total;
        }

        public void setTotal(int _total) {
            this._total = _total;
        }

        /**
         * Sorts by code only and ignores the total, so detail views list codes alphabetically.
         */
        public static class DefaultComparator implements Comparator<Detail> {

            @Override
            public int compare(Detail lhs, Detail rhs) {
                return lhs.getCode().compareTo(rhs.getCode());
            }
        }
    }

    /**
     * Holds one catalog reason as shown when capturing rejections for a single SKU: rechazados is
     * that SKU's quantity under the reason, and skus lists the other SKUs' quantities under the
     * same reason.
     */
    public static class MotivoCapture {

        public static class Sku {
            private String _code;
            private int _total;

            public Sku(String code, int total) {
                this._code = code;
                this. _total = total;
            }

            public String getCode() {
                return _code;
            }

            public void setCode(String code) {
                this._code = code;
            }

            public int getTotal() {
                return _total;
            }

            public void setTotal(int total) {
                this._total = total;
            }

        }

        private int _index;
        private String _code;
        private String _description;
        private int _rechazados;
        private ArrayList<Sku> _skus = new ArrayList<>();

        public int getIndex() {
            return _index;
        }

        public void setIndex(int index) {
            this._index = index;
        }

        public String getCode() {
            return _code;
        }

        public void setCode(String _code) {
            this._code = _code;
        }

        public String getDescription() {
            return _description;
        }

        public void setDescription(String _description) {
            this._description = _description;
        }

        public int getRechazados() {
            return _rechazados;
        }

        public void setRechazados(int _rechazados) {
            this._rechazados = _rechazados;
        }

        public ArrayList<Sku> getSkus() {
            return _skus;
        }

        public void setSkus(ArrayList<Sku> _skus) {
            this._skus = _skus;
        }

        /**
         * Returns the first position whose SKU code matches, or -1; getMotivosCapture uses it to
         * add up repeated rows for the same other SKU.
         */
        public int findSkuIndex(String sku_code) {
            for (int index = 0; index < _skus.size(); index++) {
                if (_skus.get(index).getCode().equals(sku_code)) {
                    return index;
                }
            }

            return -1;
        }

        /**
         * Most rejected units for the captured SKU first, with ties broken by ascending reason
         * code.
         */
        public static class DefaultComparator implements Comparator<MotivoCapture> {

            @Override
            public int compare(MotivoCapture lhs, MotivoCapture rhs) {
                if (lhs.getRechazados() == rhs.getRechazados()) {
                    return lhs.getCode().compareTo(rhs.getCode());
                }

                return Integer.compare(rhs.getRechazados(), lhs.getRechazados());
            }
        }

    }

    /**
     * The reason catalog in its fixed order, which gives the positions that _estatus_index refers
     * to.
     */
    private ArrayList<CodeDescription> _estatus;
    /**
     * Maps each reason code to its position in _estatus. It is built once in the constructor and
     * stays valid because _estatus is never sorted.
     */
    private Map<String, Integer> _estatus_index;
    /**
     * Maps each SKU code to its position in the order's SKU list; if a code appears twice, the
     * later line wins.
     */
    private Map<String, Integer> _skus_index;
    private OrderSkus _skus;
    private SkuRechazados _rechazados;
    /**
     * The per-reason tallies. They start in catalog order but are re-sorted after every tally, so
     * they cannot be looked up by catalog position afterwards.
     */
    private ArrayList<EstatusEntry> _estatusEntries;
    private ArrayList<SkuEntry> _skuEntries;
    /**
     * Sum of the original quantities of every order line.
     */
    private int _total;
    private int _totalRechazados;
    private double _montoOriginal;
    private double _montoOriginalTaxed;
    /**
     * Amount still delivered: each line's (original minus rejected) times price, rounded to two
     * decimals. Nothing caps rejected units at the original quantity.
     */
    private double _montoActual;
    private double _montoActualTaxed;

    /**
     * The order of steps matters: the catalog and SKU entries with their index maps must exist
     * before the rejection rows are tallied into them, and sorting has to come last because the
     * tally looks entries up by position.
     */
    public RechazadosManager(String raw_skus, String raw_rechazados) {
        _estatus = getEstatus();
        _estatus_index = new HashMap<>();
        _estatusEntries = new ArrayList<>();
        _skus_index = new HashMap<>();
        _skuEntries = new ArrayList<>();

        for (CodeDescription code_desc : _estatus) {
            // The index is read before the put on the next line, so the entry index and the map
            // value are the same position: 0 for MDV01, 1 for MDV02, and so on.
            _estatusEntries.add(new EstatusEntry(_estatus_index.size(), code_desc.getCode(), code_desc.getDescription()));
            _estatus_index.put(code_desc.getCode(), _estatus_index.size());
        }

        _total = 0;
        _skus = OrderSkus.fromJSON(raw_skus);

        _montoOriginal = _skus.getTotal();
        _montoOriginalTaxed = 0;

        for (OrderSkus.SKU sku : _skus.getSkus()) {
            // The taxed original amount adds up the unrounded price times quantity times (1 + tax)
            // of every line and rounds only once after the loop, so per-line rounding does not
            // build up. Two lines of 1.005 each add up to 2.01, whereas rounding each line first
            // would give 2.02.
            _montoOriginalTaxed += amountTaxedNR(sku.getPrice() * sku.getTotal(), sku.getTax());

            SkuEntry entry = new SkuEntry();
            entry.setIndex(_skuEntries.size());
            entry.setCode(sku.getCode());
            entry.setDescription(sku.getDescription());
            entry.setOriginal(sku.getTotal());
            entry.setPrice(sku.getPrice());
            entry.setTax(sku.getTax());
            // The per-unit taxed price is rounded on its own, for display; the amount totals do
            // not use it.
            entry.setPriceTaxed(RechazadosManager.amountTaxed(sku.getPrice(), sku.getTax()));
            _skuEntries.add(entry);
            _skus_index.put(sku.getCode(), entry.getIndex());

            _total += sku.getTotal();
        }

        _montoOriginalTaxed = RechazadosManager.round(_montoOriginalTaxed, 2);

        _totalRechazados = 0;
        _rechazados = SkuRechazados.fromJSON(raw_rechazados);

        for (SkuRechazados.Rechazado rechazado : _rechazados.getRechazados()) {

            // This lookup is only valid before the sorts at the end of the constructor. The index
            // maps hold positions in catalog and order order, and sorting reorders the entry
            // lists. A row with a motivo or SKU code missing from the catalog or the order is kept
            // but not counted.
            if (!_estatus_index.containsKey(rechazado.getMotivo()) || !_skus_index.containsKey(rechazado.getCode()))
                continue;
            EstatusEntry estatus_entry = _estatusEntries.get(_estatus_index.get(rechazado.getMotivo()));
            estatus_entry.setSkus(estatus_entry.getSkus() + 1);
            estatus_entry.setTotal(estatus_entry.getTotal() + rechazado.getTotal());

            SkuEntry sku_entry = _skuEntries.get(_skus_index.get(rechazado.getCode()));
            sku_entry.setRechazados(sku_entry.getRechazados() + rechazado.getTotal());
            sku_entry.getMotivos().add(new SkuEntry.Motivo(rechazado.getMotivo(), rechazado.getTotal()));

            _totalRechazados += rechazado.getTotal();
        }

        _montoActual = 0;
        _montoActualTaxed = 0;

        // With price 10, tax 0.16, original 5 and rechazados 2, this adds 30 to the untaxed amount
        // and 34.8 to the taxed one.
        for (SkuEntry entry : _skuEntries) {
            _montoActual += (entry.getOriginal() - entry.getRechazados()) * entry.getPrice();
            _montoActualTaxed += amountTaxedNR((entry.getOriginal() - entry.getRechazados()) * entry.getPrice(), entry.getTax());
        }

        _montoActual = RechazadosManager.round(_montoActual, 2);
        _montoActualTaxed = RechazadosManager.round(_montoActualTaxed, 2);

        Log.d("SKU", "O0: " + _montoOriginal);
        Log.d("SKU", "OT: " + _montoOriginalTaxed);
        Log.d("SKU", "A0: " + _montoActual);
        Log.d("SKU", "AT: " + _montoActualTaxed);

        // Sorting here is what leaves _estatus_index and _skus_index pointing at catalog and order
        // positions rather than at positions in these lists.
        Collections.sort(_estatusEntries, new EstatusEntry.DefaultComparator());
        Collections.sort(_skuEntries, new SkuEntry.DefaultComparator());
    }

    /**
     * Replaces every rejection row for the given SKU with the captured rows and then re-tallies.
     * Every row in capture is appended as given, whatever its SKU code.
     */
    public void updateCaptureBySku(String codigo_sku, ArrayList<SkuRechazados.Rechazado> capture) {
        // The loop walks backwards so that removing a row does not shift the rows that have not
        // been checked yet.
        for (int index = _rechazados.getRechazados().size() - 1; index >= 0; index--) {
            if (_rechazados.getRechazados().get(index).getCode().equals(codigo_sku)) {
                _rechazados.getRechazados().remove(index);
            }
        }

        _rechazados.getRechazados().addAll(capture);
        updateData();
    }

    /**
     * Same as updateCaptureBySku, but it replaces all rows that have the given reason code, across
     * every SKU.
     */
    public void updateCaptureByEstatus(String codigo_estatus, ArrayList<SkuRechazados.Rechazado> capture) {
        for (int index = _rechazados.getRechazados().size() - 1; index >= 0; index--) {
            if (_rechazados.getRechazados().get(index).getMotivo().equals(codigo_estatus)) {
                _rechazados.getRechazados().remove(index);
            }
        }

        _rechazados.getRechazados().addAll(capture);
        updateData();
    }

    /**
     * Recomputes the totals from the current rows. It must build its own code-to-position maps
     * from the already sorted entry lists, because _estatus_index and _skus_index hold catalog and
     * order positions that no longer match those lists.
     */
    private void updateData() {
        Map<String, Integer> estatus_indexes = new HashMap<>();
        Map<String, Integer> skus_indexes = new HashMap<>();

        for (EstatusEntry estatus_entry : _estatusEntries) {
            estatus_entry.setTotal(0);
            estatus_entry.setSkus(0);
            // The value is the map size before the put, which equals the entry's current list
            // position because the catalog codes are distinct.
            estatus_indexes.put(estatus_entry.getCode(), estatus_indexes.size());
        }

        for (SkuEntry sku_entry : _skuEntries) {
            sku_entry.setRechazados(0);
            sku_entry.getMotivos().clear();
            // SkuEntry does not override equals, so indexOf finds this exact object and returns
            // its current position after the last sort.
            skus_indexes.put(sku_entry.getCode(), _skuEntries.indexOf(sku_entry));
        }

        // Only the rejection totals and current amounts are reset; _total and the original amounts
        // depend only on the order and stay as the constructor set them.
        _totalRechazados = 0;

        for (SkuRechazados.Rechazado rechazado : _rechazados.getRechazados()) {
            // As in the constructor, rows with unknown codes are not counted.
            if (!estatus_indexes.containsKey(rechazado.getMotivo()) || !skus_indexes.containsKey(rechazado.getCode()))
                continue;

            int index_estatus = estatus_indexes.get(rechazado.getMotivo());
            EstatusEntry estatus_entry = _estatusEntries.get(index_estatus);
            estatus_entry.setSkus(estatus_entry.getSkus() + 1);
            estatus_entry.setTotal(estatus_entry.getTotal() + rechazado.getTotal());

            int index_sku = skus_indexes.get(rechazado.getCode());
            SkuEntry sku_entry = _skuEntries.get(index_sku);
            sku_entry.setRechazados(sku_entry.getRechazados() + rechazado.getTotal());
            sku_entry.getMotivos().add(new SkuEntry.Motivo(rechazado.getMotivo(), rechazado.getTotal()));

            _totalRechazados += rechazado.getTotal();
        }

        _montoActual = 0;
        _montoActualTaxed = 0;

        for (SkuEntry entry : _skuEntries) {
            _montoActual += (entry.getOriginal() - entry.getRechazados()) * entry.getPrice();
            _montoActualTaxed += amountTaxedNR((entry.getOriginal() - entry.getRechazados()) * entry.getPrice(), entry.getTax());
        }

        _montoActual = RechazadosManager.round(_montoActual, 2);
        _montoActualTaxed = RechazadosManager.round(_montoActualTaxed, 2);

        Log.d("SKU", "O0: " + _montoOriginal);
        Log.d("SKU", "OT: " + _montoOriginalTaxed);
        Log.d("SKU", "A0: " + _montoActual);
        Log.d("SKU", "AT: " + _montoActualTaxed);

        // The lists are re-sorted by the new totals, so callers that keep the lists returned by
        // the getters see the new order.
        Collections.sort(_estatusEntries, new EstatusEntry.DefaultComparator());
        Collections.sort(_skuEntries, new SkuEntry.DefaultComparator());
    }

    /**
     * Returns price times (1 + tax_rate) without rounding, for sums that are rounded once at the
     * end.
     */
    public static double amountTaxedNR(double price, double tax_rate) {
        double tax = price * tax_rate;
        return price + tax;
    }

    /**
     * Returns the same value rounded to two decimals: price 10 at rate 0.16 gives 11.6.
     */
    public static double amountTaxed(double price, double tax_rate) {
        double tax = price * tax_rate;
        return RechazadosManager.round(price + tax, 2);
    }

    /**
     * Rounds half up by way of BigDecimal.valueOf, which works from the double's shortest decimal
     * text, so 2.345 becomes 2.35. A negative decimals count throws IllegalArgumentException.
     */
    public static double round(double number, int decimals) {
        if (decimals < 0) {
            throw new IllegalArgumentException();
        }

        BigDecimal big_decimal = BigDecimal.valueOf(number);
        big_decimal = big_decimal.setScale(decimals, RoundingMode.HALF_UP);
        return big_decimal.doubleValue();
    }

    /**
     * Drops every existing rejection row and rejects every order line in full under one reason,
     * chosen by its catalog position (0 to 14 in getEstatus order, not in the sorted entry order),
     * and then re-tallies. A position outside the catalog throws before any row is cleared.
     */
    public void returnAll(int estatus_index) {
        CodeDescription estatus = _estatus.get(estatus_index);
        _rechazados.getRechazados().clear();

        for (OrderSkus.SKU sku : _skus.getSkus()) {
            SkuRechazados.Rechazado rechazado = new SkuRechazados.Rechazado();
            rechazado.setCode(sku.getCode());
            rechazado.setMotivo(estatus.getCode());
            rechazado.setTotal(sku.getTotal());

            _rechazados.getRechazados().add(rechazado);
        }

        updateData();
    }

    /**
     * Returns the live list, which updateData re-sorts and updates in place.
     */
    public ArrayList<EstatusEntry> getEstatusEntries() {
        return _estatusEntries;
    }

    public ArrayList<SkuEntry> getSkuEntries() {
        return _skuEntries;
    }

    /**
     * Looks the code up in the catalog. An unknown code gives a null Integer, and unboxing it
     * throws NullPointerException.
     */
    public CodeDescription getEstatusByCode(String code) {
        int index = _estatus_index.get(code);
        return _estatus.get(index);
    }

    /**
     * Uses the order position from _skus_index against the unsorted order list, so it stays valid
     * after the entry lists have been re-sorted; an unknown code throws NullPointerException when
     * the Integer is unboxed.
     */
    public OrderSkus.SKU getSkuByCode(String code) {
        int index = _skus_index.get(code);

        Log.d("TEST", "SEARCH SKU CODE: " + code + " INDEX: " + index);

        return _skus.getSkus().get(index);
    }

    /**
     * Builds fresh entries for a capture screen focused on one reason. rechazados is this SKU's
     * quantity under estatus_code, while the other reasons are merged into motivos and added up in
     * rechazadosOtros. For rows A/MDV01/2, A/MDA02/3 and A/MDA02/1 with estatus_code MDV01, SKU A
     * gets rechazados 2, one motivo MDA02 with 4, and rechazadosOtros 4.
     */
    public ArrayList<SkuEntry> getSkuEntries(String estatus_code) {
        Map<String, Integer> sku_motivos_index = new HashMap<>();
        ArrayList<SkuEntry> sku_entries = new ArrayList<>();

        for (OrderSkus.SKU sku : _skus.getSkus()) {
            SkuEntry entry = new SkuEntry();
            entry.setIndex(sku_entries.size());
            entry.setCode(sku.getCode());
            entry.setDescription(sku.getDescription());
            entry.setOriginal(sku.getTotal());
            entry.setRechazados(0);
            entry.setRechazadosOtros(0);
            // Here the price field receives the rounded taxed unit price, while tax and priceTaxed
            // are left at zero.
            entry.setPrice(RechazadosManager.amountTaxed(sku.getPrice(), sku.getTax()));

            for (SkuRechazados.Rechazado rechazado : _rechazados.getRechazados()) {
                if (rechazado.getCode().equals(entry.getCode())) {
                    if (estatus_code.equals(rechazado.getMotivo())) {
                        // This is an assignment, not a sum: if several rows share this SKU and
                        // reason, the last one wins.
                        entry.setRechazados(rechazado.getTotal());
                    }
                    else {
                        int index_motivo = entry.findMotivoIndex(rechazado.getMotivo());

                        if (index_motivo == -1) {
                            entry.getMotivos().add(new SkuEntry.Motivo(rechazado.getMotivo(), rechazado.getTotal()));
                        }
                        else {
                            SkuEntry.Motivo motivo = entry.getMotivos().get(index_motivo);
                            motivo.setTotal(motivo.getTotal() + rechazado.getTotal());
                        }

                        entry.setRechazadosOtros(entry.getRechazadosOtros() + rechazado.getTotal());
                    }
                }
            }

            sku_entries.add(entry);
        }

        Collections.sort(sku_entries, new SkuEntry.DefaultComparator());
        return sku_entries;
    }

    /**
     * Builds one entry per catalog reason for a capture screen focused on one SKU. Each entry
     * holds that SKU's quantity under the reason, plus the quantities of other SKUs under the same
     * reason, with repeated rows for the same SKU added together.
     */
    public ArrayList<MotivoCapture> getMotivosCapture(String codigo_sku) {
        ArrayList<MotivoCapture> entries = new ArrayList<>();

        for (CodeDescription code : _estatus) {
            MotivoCapture entry = new MotivoCapture();
            // The index records the catalog position before sorting, the same position that
            // returnAll expects.
            entry.setIndex(entries.size());
            entry.setCode(code.getCode());
            entry.setDescription(code.getDescription());
            entry.setRechazados(0);

            for (SkuRechazados.Rechazado rechazado : _rechazados.getRechazados()) {
                if (rechazado.getMotivo().equals(entry.getCode())) {
                    if (rechazado.getCode().equals(codigo_sku)) {
                        // This is an assignment, so a repeated row for the same SKU and reason
                        // overwrites the earlier one instead of adding to it.
                        entry.setRechazados(rechazado.getTotal());
                    }
                    else {
                        int index_sku = entry.findSkuIndex(rechazado.getCode());

                        if (index_sku == -1) {
                            entry.getSkus().add(new MotivoCapture.Sku(rechazado.getCode(), rechazado.getTotal()));
                        }
                        else {
                            MotivoCapture.Sku sku = entry.getSkus().get(index_sku);
                            sku.setTotal(sku.getTotal() + rechazado.getTotal());
                        }
                    }
                }
            }

            entries.add(entry);
        }

        Collections.sort(entries, new MotivoCapture.DefaultComparator());
        return entries;
    }


    /**
     * Returns a new list on each call, so callers may change it without affecting another
     * instance. Its fifteen codes are distinct, which the position maps rely on.
     */
    public static ArrayList<CodeDescription> getEstatus() {
        ArrayList<CodeDescription> estatus = new ArrayList<>();
        estatus.add(new CodeDescription("MDV01", "El cliente no lo pidió"));
        estatus.add(new CodeDescription("MDV02", "El cliente si lo pidió"));
        estatus.add(new CodeDescription("MDV05", "Error de captura"));
        estatus.add(new CodeDescription("MDV06", "Garantía"));
        estatus.add(new CodeDescription("MDA01", "Diferencias físicas vs facturación"));
        estatus.add(new CodeDescription("MDA02", "Producto equivocado"));
        estatus.add(new CodeDescription("MDA03", "Mercancía dañada de origen"));
        estatus.add(new CodeDescription("MDA04", "No se cargó"));
        estatus.add(new CodeDescription("MDA05", "Diferencia en peso"));
        estatus.add(new CodeDescription("MDA06", "Material incompleto"));
        estatus.add(new CodeDescription("MDT01", "Mercancía dañada en translado"));
        estatus.add(new CodeDescription("MDT02", "Error de entrega"));
        estatus.add(new CodeDescription("MDT03", "Siniestro en ruta"));
        estatus.add(new CodeDescription("MDS01", "Error de sistema"));
        estatus.add(new CodeDescription("MDE01", "Inseguridad en ruta"));

        return estatus;
    }

    /**
     * Lists every counted row for one SKU as reason code, reason text and quantity, sorted by
     * reason code. Repeated reasons appear as separate rows.
     */
    public ArrayList<Detail> getDetailsBySku(String sku_code) {
        ArrayList<Detail> details = new ArrayList<>();

        for (SkuRechazados.Rechazado rechazado : _rechazados.getRechazados()) {
            // A motivo missing from the catalog is left out.
            if (rechazado.getCode().equals(sku_code) && _estatus_index.containsKey(rechazado.getMotivo())) {
                Detail detail = new Detail();
                detail.setCode(rechazado.getMotivo());
                // The description is read through the catalog position, which _estatus_index still
                // holds because _estatus is never sorted.
                detail.setDescription(_estatus.get(_estatus_index.get(rechazado.getMotivo())).getDescription());
                detail.setTotal(rechazado.getTotal());
                details.add(detail);
            }
        }

        Collections.sort(details, new Detail.DefaultComparator());
        return details;
    }

    /**
     * Lists every row for one reason as SKU code, the order line's description and quantity,
     * sorted by SKU code.
     */
    public ArrayList<Detail> getDetailsByMotivo(String motivo_code) {
        ArrayList<Detail> details = new ArrayList<>();

        for (SkuRechazados.Rechazado rechazado : _rechazados.getRechazados()) {
            // A SKU code missing from the order is left out.
            if (rechazado.getMotivo().equals(motivo_code) && _skus_index.containsKey(rechazado.getCode())) {
                Detail detail = new Detail();
                detail.setCode(rechazado.getCode());
                // The order's SKU list is not sorted, so the position from _skus_index still
                // points at the right line.
                detail.setDescription(_skus.getSkus().get(_skus_index.get(rechazado.getCode())).getDescription());
                detail.setTotal(rechazado.getTotal());
                details.add(detail);
            }
        }

        Collections.sort(details, new Detail.DefaultComparator());
        return details;
    }

    /**
     * Exposes the rejection rows that every tally is computed from; changing them directly leaves
     * the totals stale until one of the update methods runs.
     */
    public SkuRechazados getRechazados() {
        return _rechazados;
    }

    public int getTotal() {
        return _total;
    }

    public int getTotalRechazados() {
        return _totalRechazados;
    }

    public double getMontoOriginal() {
        return _montoOriginal;
    }

    public double getMontoActual() {
        return _montoActual;
    }

    public double getMontoOriginalTaxed() {
        return _montoOriginalTaxed;
    }

    public double getMontoActualTaxed() {
        return _montoActualTaxed;
    }

}
