/*
 * Shows the active folios read from PrecaptureDS as a searchable list, with an optional Google map
 * of their PDI points in a fragment that is collapsed to zero height or opened to 35% of the
 * screen. The fused location client feeds a callback that recomputes each item's distance to the
 * device. Those distances drive the linear-distance sort and the circular route order. The sort
 * type, the sorted flag and the last reference point are read from default SharedPreferences and
 * reapplied in onCreate. ListAdapter sorts the activity's item list in place and keeps a separate
 * filtered view; its filter sets each item's filtered flag, and a data set observer copies that
 * flag onto the map markers. Tapping a folio either returns it to the caller or opens its forms,
 * and an OK result from there is passed straight back.
 */
package fenmetor.apps.mapcel.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.LongSparseArray;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.TimeZone;

import fenmetor.apps.mapcel.Common;
import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.logic.Logger;
import fenmetor.apps.mapcel.model.PrecaptureDS;
import fenmetor.apps.mapcel.model.State;

public class ListFoliosActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Request code for the forms list; onActivityResult acts only on results that carry it.
     */
    private static final int ACTIVITY_LIST_FORMS = 1000;

    private Toolbar _mapToolbar;
    private FusedLocationProviderClient _fusedLocationClient;
    private LocationCallback _locationCallback;
    private GoogleMap _map;
    private SearchView _searchView;
    private ListAdapter _adapter;
    /**
     * The same list object the adapter keeps as _itemsOriginal, so adapter sorts reorder it too.
     * The location callback, map setup and zoom-to-fit all walk it.
     */
    private ArrayList<ListAdapter.Item> _items;
    /**
     * Stays null until onCreateOptionsMenu runs. onCreate calls startLocationUpdates before that,
     * which is why the start and stop methods check it.
     */
    private Menu _menu;
    /**
     * Set from the SELECTPDI extra. When true, a tap returns the folio to the caller instead of
     * opening its forms, and the sort item is hidden.
     */
    private boolean _onlySelectPDI;
    private State _state;
    /**
     * 0 means no sort, 1 linear distance, 2 circular nearness. onPrepareOptionsMenu sets it from
     * _ordertype, and handleSort reads it.
     */
    private int _sortType = 0;
    /**
     * Compared to "DIS" and "CIR" ignoring case. Any other value, including the empty default,
     * leaves sort type 0.
     */
    private String _ordertype;
    /**
     * True while the list is in a distance-based order rather than the route sequence. Persisted
     * as FOLIOS_SORTED.
     */
    private boolean _sorted = false;
    private boolean _showingNoProcessedOnly = false;
    /**
     * Last fix delivered by the callback. New sorts use it as their reference point, and it is
     * null until the first fix arrives.
     */
    private Location _location;
    private boolean _isShowingMap = false;
    /**
     * True once initializeMap has created the markers. onDataChanged and showOnMap do nothing with
     * markers before that.
     */
    private boolean _isMapInitialized = false;
    /**
     * Item whose marker is selected, either by a marker click or by showOnMap. A non-null value
     * enables the directions button.
     */
    private ListAdapter.Item _selectedItem = null;
    /**
     * Tracks whether updates were requested. onPause and onResume use it to unregister and
     * re-register the callback around the pause.
     */
    private boolean _requestingLocationUpdates = false;
    
    /**
     * Read by the adapter to decide whether each row shows its map button.
     */
    public boolean isShowingMap() {
        return _isShowingMap;
    }

    /**
     * Read by resetFiltered and ItemFilter, which drop processed folios while it is true.
     */
    public boolean isShowingNoProcessedOnly() {
        return _showingNoProcessedOnly;
    }

    /**
     * Reads the caller's extras and the stored sort and filter settings, builds the items, and
     * reapplies a stored sort. It then wires the list, map, location callback, toolbar and search
     * box.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listfolios);

        Intent intent = getIntent();
        _onlySelectPDI = intent.getBooleanExtra("SELECTPDI", false);
        _state = (State)intent.getSerializableExtra("STATE");

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The stored coordinates are where the last sort was made; handleSort saves them as
        // floats, so they are read back as floats and widened.
        _ordertype = settings.getString("FOLIOS_SORT_TYPE", "");
        _sorted = settings.getBoolean("FOLIOS_SORTED", false);
        _showingNoProcessedOnly = settings.getBoolean("FOLIOS_FILTER_PROCESSED", false);
        double _lat = settings.getFloat("FOLIOS_SORT_LAT", 0);
        double _lon = settings.getFloat("FOLIOS_SORT_LON", 0);

        this.setTitle(" Ordenes de servicio");
        this.getSupportActionBar().setLogo(fenmetor.apps.mapcel.R.mipmap.form_big);
        this.getSupportActionBar().setDisplayUseLogoEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Must run before the adapter is built and before the size check, because it creates
        // _items.
        populateFolios(_lat, _lon);

        // An empty result only shows a notice; the activity stays open with an empty list.
        if(_items.size() == 0) {
            MessageBox("No hay formas precapturadas");
        }

        // The constructor calls resetFiltered, which reads _showingNoProcessedOnly, so that flag
        // has to be loaded first, as it is above.
        _adapter = new ListAdapter(this, _items, this);

        // Reapplies a persisted sort. resetFiltered follows because sorting reorders only the
        // original list, not the filtered view the list shows.
        if(_sorted && _ordertype.equalsIgnoreCase("DIS")) {
            _adapter.sortOriginal(new ListAdapter.Item.DistanceComparator());
            _adapter.resetFiltered();
        }
        else if(_sorted && _ordertype.equalsIgnoreCase("CIR")) {
            // sortOriginalCirlceFromNearest only assigns orders; the OrderComparator sort is what
            // moves the items.
            _adapter.sortOriginalCirlceFromNearest(_lat, _lon);
            _adapter.sortOriginal(new ListAdapter.Item.OrderComparator());
            _adapter.resetFiltered();
        }


        ListView list = (ListView)findViewById(R.id.listfolios_list);
        list.setAdapter(_adapter);
        // The position i indexes the filtered view, and handleFolioSelected resolves it through
        // the adapter.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                handleFolioSelected(i);
            }
        });

        // Every notifyDataSetChanged, including the one after each filter pass, reaches
        // onDataChanged, so marker visibility follows the filter.
        _adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                onDataChanged();
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives asynchronously in onMapReady; until then _map is null, and the map
        // actions check for that.
        mapFragment.getMapAsync(this);

        _fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Recomputes each item's distance from the newest fix and redraws the rows. It does not
        // re-sort; the order changes only through handleSort.
        _locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) return;
                Location lastLocation = locationResult.getLastLocation();
                _location = lastLocation;
                for(int i = 0; i < _items.size(); i++) {
                    // A latitude or longitude of exactly 0 counts as no coordinates; such items
                    // get a null distance, shown as blank.
                    if(_items.get(i).getFolio().getPdiLatitude() != 0 && _items.get(i).getFolio().getPdiLongitude() != 0)
                        _items.get(i).setDistance(Common.distance(
                            _items.get(i).getFolio().getPdiLatitude(), _items.get(i).getFolio().getPdiLongitude(),
                            lastLocation.getLatitude(), lastLocation.getLongitude()
                        ));
                    else
                        _items.get(i).setDistance(null);
                }
                _adapter.notifyDataSetChanged();
            }
        };

        _mapToolbar = (Toolbar)findViewById(R.id.toolBar1);
        _mapToolbar.inflateMenu(R.menu.map_toolbar);
        // Has to follow inflateMenu, because startLocationUpdates sets the icon of mnLocation on
        // this toolbar's menu. Updates start on every create, so the toggle begins active.
        startLocationUpdates();
        _mapToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if(menuItem.getItemId() == R.id.mnLocation) {
                    if(!_requestingLocationUpdates)
                        startLocationUpdates();
                    else
                        stopLocationUpdates();

                    // Flips the map's current my-location state instead of setting it from
                    // _requestingLocationUpdates, and only while the map is visible.
                    if(_isShowingMap && _map != null)
                        _map.setMyLocationEnabled(!_map.isMyLocationEnabled());
                }
                else if(menuItem.getItemId() == R.id.mnMap) {
                    if(_selectedItem != null) {
                        // Locale.ENGLISH keeps a dot as the decimal separator, and %f gives six
                        // decimals. For example, lat 19.5, lon -99.1 and name "Tienda A" give
                        // "geo:19.500000,-99.100000?q=19.500000,-99.100000(Tienda+A)".
                        String url = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f(%s)", _selectedItem.getFolio().getPdiLatitude(), _selectedItem.getFolio().getPdiLongitude(), _selectedItem.getFolio().getPdiLatitude(), _selectedItem.getFolio().getPdiLongitude(),  URLEncoder.encode(_selectedItem.getFolio().getPdiName()) );
                        Log.d("TEST", "URI: " + url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                }
                else if(menuItem.getItemId() == R.id.mnZoomToFit) {
                    if(_isShowingMap) {
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();

                        // Items without coordinates have no marker and are skipped.
                        // LatLngBounds.Builder.build() throws IllegalStateException if nothing was
                        // included, so with no marker the camera stays.
                        boolean included = false;
                        for(int i = 0; i < _items.size(); i++)
                            if(_items.get(i).getMarker() != null) {
                                builder.include(_items.get(i).getMarker().getPosition());
                                included = true;
                            }

                        if(included) {
                            // Fits every marker, including ones hidden by the filter, with 48 dp
                            // of padding converted to pixels, animated over 200 ms.
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), Math.round(Common.convertDpToPixel(48, ListFoliosActivity.this)));
                            _map.animateCamera(cu, 200, null);
                        }
                    }
                }

                return false;
            }
        });

        _searchView = (SearchView)findViewById(R.id.svSearch);
        // Filtering runs on each keystroke; submit adds nothing, and returning false leaves
        // SearchView's own handling in place.
        _searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filter.filter does the matching on a worker thread and publishes on the UI
                // thread, so the list updates after this returns.
                _adapter.getFilter().filter(newText);
                return false;
            }
        });
    }

    /**
     * Keeps the menu so the location toggle can show or hide the sort item later.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.listfolios, menu);
        _menu = menu;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem itemDistanceSort = menu.findItem(R.id.mnSort);
        if(_onlySelectPDI) {
            _sortType = 0;
            itemDistanceSort.setVisible(false);
        }
        else if(_ordertype.equalsIgnoreCase("DIS")) {
            _sortType = 1;
            itemDistanceSort.setTitle("Ordenar distancia lineal");
        }
        else if(_ordertype.equalsIgnoreCase("CIR")) {
            _sortType = 2;
            itemDistanceSort.setTitle("Ordenar cercanía circular");
        }
        else {
            _sortType = 0;
            itemDistanceSort.setVisible(false);
        }

        // Once sorted, the same item undoes the sort, whichever type was used.
        if(_sorted)
            itemDistanceSort.setTitle("Ordenar ruta original");

        MenuItem filterProcessed = menu.findItem(R.id.mnFilterProcessed);
        // The title names what the next tap will do, not the current state.
        if(_showingNoProcessedOnly)
            filterProcessed.setTitle("Mostrar todas las órdenes");
        else
            filterProcessed.setTitle("Mostrar solo órdenes sin procesar");

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.mnShowMap) {
            // showMap flips _isShowingMap, so the check below sees the new state.
            showMap();
            if(_isShowingMap)
                item.setTitle("Ocultar mapa");
            else
                item.setTitle("Mostrar mapa");
        }
        else if(item.getItemId() == R.id.mnSort) {
            handleSort();
        }
        else if(item.getItemId() == R.id.mnFilterProcessed) {
            handleFilterProcessed();
        }

        // Returns true for every item, including ids not handled here.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregisters without clearing the flag, so onResume knows to request updates again.
        if(_requestingLocationUpdates)
            _fusedLocationClient.removeLocationUpdates(_locationCallback);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Same request as startLocationUpdates: a 60 s interval, 30 s at fastest, balanced power.
        // A null looper delivers callbacks on the calling thread's looper.
        if(_requestingLocationUpdates) {
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setInterval(60000);
            locationRequest.setFastestInterval(30000);
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            _fusedLocationClient.requestLocationUpdates(locationRequest,
                    _locationCallback,
                    null /* Looper */);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An OK result from the forms list is forwarded unchanged: the three values are copied
        // onto this activity's own intent, returned to its caller, and the activity finishes.
        if (requestCode == ACTIVITY_LIST_FORMS && resultCode == Activity.RESULT_OK) {
            long formId = data.getLongExtra("PRECAP_FORM_ID", 0);
            int idPreCaptura = data.getIntExtra("PRECAP_MAPCEL_ID", 0);
            String fullPath = data.getStringExtra("PRECAP_PATH");

            Intent intent = getIntent();
            intent.putExtra("PRECAP_FORM_ID", formId);
            intent.putExtra("PRECAP_MAPCEL_ID", idPreCaptura);
            intent.putExtra("PRECAP_PATH", fullPath);
            setResult(RESULT_OK, intent);
            finish();
        }
        else if(requestCode == ACTIVITY_LIST_FORMS) {
            // Any other result refreshes the folios from the database and reruns the current
            // query, since processed states may have changed under the unprocessed-only filter.
            updateFolios();
            _adapter.getFilter().filter(_searchView.getQuery());
            _adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.w("TEST", "MAP READY");
        _map = googleMap;
        _map.getUiSettings().setMapToolbarEnabled(false);
        _map.setOnInfoWindowCloseListener(new GoogleMap.OnInfoWindowCloseListener() {
            @Override
            public void onInfoWindowClose(Marker marker) {
                // Closing an info window clears the selection and disables the directions button.
                onMarkerUnselected();
            }
        });
        _map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The tag set in initializeMap is the marker's item, so it stays right after a sort.
                onMarkerSelected((ListAdapter.Item)marker.getTag());
                // Returning false keeps the default behavior: the camera centers on the marker and
                // its info window opens.
                return false;
            }
        });
    }

    private void onDataChanged() {
        // Runs only after markers exist; items without coordinates have a null marker and are
        // skipped.
        if(_isMapInitialized && _map != null) {
            for (int i = 0; i < _items.size(); i++) {
                if (_items.get(i).getMarker() != null) {
                    _items.get(i).getMarker().setVisible(_items.get(i).isFiltered());
                }
            }
        }
    }

    /**
     * Toggles the map by changing the fragment view's height rather than its visibility. Markers
     * are created after the first layout that follows the first show.
     */
    public void showMap() {
        final SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager()
                .findFragmentById(R.id.map);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        if(_isShowingMap) {
            ViewGroup.LayoutParams layoutParams = mapFragment.getView().getLayoutParams();
            layoutParams.height = 0;
            mapFragment.getView().setLayoutParams(layoutParams);
        }
        else {
            ViewGroup.LayoutParams layoutParams = mapFragment.getView().getLayoutParams();
            // For example, a display 2000 px tall gives a map 700 px tall.
            layoutParams.height = Math.round(dm.heightPixels * 0.35F);
            mapFragment.getView().setLayoutParams(layoutParams);

            // If the map is not ready yet, no listener is added, and initialization waits for a
            // later show.
            if(!_isMapInitialized && _map != null) {
                // Waiting for layout gives the map a real size before initializeMap fits bounds
                // with padding. The listener removes itself, so it runs once.
                mapFragment.getView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                        initializeMap();
                        mapFragment.getView().removeOnLayoutChangeListener(this);
                    }
                });

            }
        }

        // Flipped after the layout change; everything below uses the new state.
        _isShowingMap = !_isShowingMap;
        _mapToolbar.getMenu().findItem(R.id.mnZoomToFit).setIcon(_isShowingMap ? R.drawable.ic_zoom_out_map_24dp : R.drawable.ic_zoom_out_map_24dp_disabled);
        if(_map != null) {
            // The my-location layer is on only while the map is visible and updates are active.
            _map.setMyLocationEnabled(_isShowingMap && _requestingLocationUpdates);
        }
        // A selected item always has a marker, because selection comes only from a marker click or
        // showOnMap, which checks it.
        if(_selectedItem != null) {
            _selectedItem.getMarker().hideInfoWindow();
            _selectedItem = null;
        }
        // Redrawing the rows shows or hides each row's map button to match isShowingMap.
        _adapter.notifyDataSetChanged();
    }

    /**
     * Clears the map and rebuilds one marker per item that has both coordinates. Each marker's
     * visibility starts from the item's filtered flag, and the camera jumps, without animation, to
     * fit all of them.
     */
    private void initializeMap() {
        Log.w("TEST", "INITIALIZING MAP");
        _map.clear();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean included = false;
        for(int i = 0; i < _items.size(); i++) {
            PrecaptureDS.Folio folio = _items.get(i).getFolio();
            MarkerOptions marker = null;
            // A zero in either coordinate counts as missing. Setting the marker to null drops any
            // reference left from before clear().
            if(folio.getPdiLatitude() == 0 || folio.getPdiLongitude() == 0) {
                _items.get(i).setMarker(null);
                continue;
            }
            if(folio.isProcessed()) {
                // Processed folios get hue 120 (green) and others hue 0 (red). The title reads
                // like "3. PDI: A17", using the item's route index.
                marker = new MarkerOptions()
                        .position(new LatLng(folio.getPdiLatitude(), folio.getPdiLongitude()))
                        .title(_items.get(i).getIndex() + ". PDI: " + folio.getPdiCode())
                        .snippet(folio.getPdiName())
                        .icon(BitmapDescriptorFactory.defaultMarker(120));
            }
            else {
                marker = new MarkerOptions()
                        .position(new LatLng(folio.getPdiLatitude(), folio.getPdiLongitude()))
                        .title(_items.get(i).getIndex() + ". PDI: " + folio.getPdiCode())
                        .snippet(folio.getPdiName())
                        .icon(BitmapDescriptorFactory.defaultMarker(0));
            }

            _items.get(i).setMarker(_map.addMarker(marker));
            _items.get(i).getMarker().setVisible(_items.get(i).isFiltered());
            // The tag is the item itself, read back in onMarkerClick.
            _items.get(i).getMarker().setTag(_items.get(i));
            builder.include(new LatLng(folio.getPdiLatitude(), folio.getPdiLongitude()));
            included = true;
        }

        // As with zoom-to-fit, build() needs at least one item with coordinates; with none the camera stays.
        if(included) {
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), Math.round(Common.convertDpToPixel(48, this)));
            _map.moveCamera(cu);
        }
        _isMapInitialized = true;
    }

    /**
     * Selection and the directions icon change together, so the icon shows whether mnMap will act.
     */
    private void onMarkerSelected(ListAdapter.Item item) {
        _mapToolbar.getMenu().findItem(R.id.mnMap).setIcon(R.drawable.ic_directions_24dp);
        _selectedItem = item;
    }

    private void onMarkerUnselected() {
        _mapToolbar.getMenu().findItem(R.id.mnMap).setIcon(R.drawable.ic_directions_24dp_disabled);
        _selectedItem = null;
    }

    /**
     * Needs a marker and a visible, initialized map. It keeps the current zoom, pans over 200 ms,
     * opens the info window and marks the item selected.
     */
    public void showOnMap(final ListAdapter.Item item) {
        if(item.getMarker() != null && _isShowingMap && _isMapInitialized && _map != null) {
            float zoomLevel = _map.getCameraPosition().zoom;
            _map.animateCamera(CameraUpdateFactory.newLatLngZoom(item.getMarker().getPosition(), zoomLevel), 200, null);
            item.getMarker().showInfoWindow();
            onMarkerSelected(item);
        }
    }

    /**
     * Also shows the sort item, since sorts need fixes; while the menu is still null,
     * onPrepareOptionsMenu decides its visibility instead.
     */
    private void startLocationUpdates() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(60000);
        locationRequest.setFastestInterval(30000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        _fusedLocationClient.requestLocationUpdates(locationRequest,
                                                    _locationCallback,
                                                    null /* Looper */);
        _requestingLocationUpdates = true;
        _mapToolbar.getMenu().findItem(R.id.mnLocation).setIcon(R.drawable.ic_my_location_24dp_active);
        if(_menu != null)
            _menu.findItem(R.id.mnSort).setVisible(true);
    }

    /**
     * Clears every distance so rows show none, and hides the sort item. The map's my-location
     * layer is left to the toolbar handler.
     */
    private void stopLocationUpdates() {
        _fusedLocationClient.removeLocationUpdates(_locationCallback);
        _requestingLocationUpdates = false;
        _mapToolbar.getMenu().findItem(R.id.mnLocation).setIcon(R.drawable.ic_my_location_24dp);
        for(int i = 0; i < _items.size(); i++)
            _items.get(i).setDistance(null);
        _adapter.notifyDataSetChanged();

        if(_menu != null)
            _menu.findItem(R.id.mnSort).setVisible(false);
    }

    /**
     * Both index and order start as the folio's order. Index is the fixed route number shown in
     * rows and used by SequenceComparator; order is rewritten by the circular sort.
     */
    private void populateFolios(double lat, double lon) {
        PrecaptureDS ds = new PrecaptureDS(this);
        ds.open();
        ArrayList<PrecaptureDS.Folio> folios = ds.getActiveFolios();
        ds.close();

        _items = new ArrayList<>();

        for (int i = 0; i < folios.size(); i++) {
            ListAdapter.Item item = new ListAdapter.Item();
            item.setFolio(folios.get(i));
            item.setIndex(folios.get(i).getOrder());
            item.setOrder(folios.get(i).getOrder());
            // Every item starts as passing the filter; the adapter's resetFiltered then applies
            // the processed-only rule.
            item.setFiltered(true);
            item.setMarker(null);
            // Distances are seeded only when a stored sort exists, measured from the stored point,
            // so a reapplied distance sort has values before any fix.
            if (_sorted && item.getFolio().getPdiLatitude() != 0 && item.getFolio().getPdiLongitude() != 0)
                item.setDistance(Common.distance(lat, lon,
                        item.getFolio().getPdiLatitude(), item.getFolio().getPdiLongitude()));
            else
                item.setDistance(null);

            _items.add(item);
        }
    }

    /**
     * Matches database folios to existing items by folio id and swaps in the fresh Folio object.
     * Order, distance and marker stay as they are. Active folios not already listed are not added,
     * and items whose folio is no longer returned keep their old data.
     */
    private void updateFolios() {
        LongSparseArray<ListAdapter.Item> folios = new LongSparseArray<>();
        for(ListAdapter.Item i : _items)
            folios.put(i.getFolio().getId(), i);


        PrecaptureDS ds = new PrecaptureDS(this);
        ds.open();
        ArrayList<PrecaptureDS.Folio> updatedFolios = ds.getActiveFolios();
        ds.close();

        for(PrecaptureDS.Folio f : updatedFolios) {
            if(folios.containsKey(f.getId())) {
                folios.get(f.getId()).setFolio(f);
            }
        }
    }

    /**
     * Flips the flag, reruns the current query (ItemFilter reads the flag), and persists the
     * choice.
     */
    private void handleFilterProcessed() {
        _showingNoProcessedOnly = !_showingNoProcessedOnly;
        _adapter.getFilter().filter(_searchView.getQuery());
        _adapter.notifyDataSetChanged();

        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        e.putBoolean("FOLIOS_FILTER_PROCESSED", _showingNoProcessedOnly);
        e.apply();
    }

    /**
     * Toggles between the route sequence and the sort chosen by _sortType; with type 0 and no
     * current sort, nothing happens.
     */
    private void handleSort() {
        if(_sorted) {
            // Undoing restores index order and resets the stored point to 0, 0.
            _adapter.sortOriginal(new ListAdapter.Item.SequenceComparator());
            _adapter.getFilter().filter(_searchView.getQuery());
            _adapter.notifyDataSetChanged();

            SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            e.putBoolean("FOLIOS_SORTED", false);
            e.putFloat("FOLIOS_SORT_LAT", 0);
            e.putFloat("FOLIOS_SORT_LON", 0);
            e.apply();
            _sorted = false;
        } else if(_location != null) { // a sort needs a fix; before the first one it waits
            if(_sortType == 1) { // distance
                // Uses the distances the callback last set on the items; the saved point is the
                // current fix.
                _adapter.sortOriginal(new ListAdapter.Item.DistanceComparator());
                _adapter.getFilter().filter(_searchView.getQuery());
                _adapter.notifyDataSetChanged();

                SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                e.putBoolean("FOLIOS_SORTED", true);
                e.putFloat("FOLIOS_SORT_LAT", (float)_location.getLatitude());
                e.putFloat("FOLIOS_SORT_LON", (float)_location.getLongitude());
                e.apply();
                _sorted = true;
            } else if(_sortType == 2) { // circular
                double _lat = _location.getLatitude();
                double _lon = _location.getLongitude();
                // Passing _lat and _lon also saves them as floats, which lose some precision
                // against the doubles used for the sort.
                _adapter.sortOriginalCirlceFromNearest(_lat, _lon);
                _adapter.sortOriginal(new ListAdapter.Item.OrderComparator());
                _adapter.getFilter().filter(_searchView.getQuery());
                _adapter.notifyDataSetChanged();

                SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                e.putBoolean("FOLIOS_SORTED", true);
                e.putFloat("FOLIOS_SORT_LAT", (float)_lat);
                e.putFloat("FOLIOS_SORT_LON", (float)_lon);
                e.apply();
                _sorted = true;
            }
        }
    }

    /**
     * index is a position in the filtered view; a folio id of 0 is ignored.
     */
    private void handleFolioSelected(int index) {
        long folioId = _adapter.getItem(index).getFolio().getId();
        if(folioId != 0)
        {
            if(_onlySelectPDI)
            {
                Log.d("TEST", "PDI: " + _adapter.getItem(index).getFolio().getPdiCode() + " FOLIO: " + _adapter.getItem(index).getFolio().getId());
                Intent intent = getIntent();
                // Returns getIdInterno, not getId, as FOLIO_ID, together with the PDI code, on the
                // intent this activity was started with.
                intent.putExtra("FOLIO_ID", _adapter.getItem(index).getFolio().getIdInterno());
                intent.putExtra("PDI_CODE", _adapter.getItem(index).getFolio().getPdiCode());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Intent myIntent = new Intent(this, ListPrecaptureActivity.class);
                myIntent.putExtra("FOLIO", _adapter.getItem(index).getFolio());
                startActivityForResult(myIntent, ACTIVITY_LIST_FORMS);
            }
        }
    }

    /**
     * A one-button dialog that can't be dismissed with back; OK just closes it.
     */
    private void MessageBox(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private Double distance (double lat_a, double lng_a, double lat_b, double lng_b )
    {
        double latitudeA = lat_a / 57.2940041824623;
        double longitudeA = lng_a / 57.2940041824623;
        double latitudeB = lat_b / 57.2940041824623;
        double longitudeB = lng_b / 57.2940041824623;
        try
        {
            return 6366000 * Math.acos(Math.cos(latitudeA) * Math.cos(longitudeA) * Math.cos(latitudeB) * Math.cos(longitudeB)
                    + Math.cos(latitudeA) * Math.sin(longitudeA) * Math.cos(latitudeB) * Math.sin(longitudeB)
                    + Math.sin(latitudeA) * Math.sin(latitudeB));
        }
        catch (Exception e)
        {
            Logger.AppendLog("Error getting distance: " + e.getMessage());
        }

        return null;
    }

    /**
     * Holds two lists: _itemsOriginal, which is the activity's _items and the target of sorts, and
     * _itemsFiltered, which backs getCount, getItem and getView. A sort shows up in the list only
     * after resetFiltered or a filter pass rebuilds the filtered view.
     */
    public static class ListAdapter extends BaseAdapter implements Filterable {
        private ItemFilter _itemFilter;
        private final Activity _context;
        private ListFoliosActivity _parent;

        public ArrayList<Item> _itemsFiltered;
        public ArrayList<Item> _itemsOriginal;

        public ArrayList<Item> getItemsOriginal() { return _itemsOriginal; }

        public ListAdapter(Activity context, ArrayList<Item> items, ListFoliosActivity parent) {
            _context = context;
            _parent = parent;

            _itemFilter = new ItemFilter();
            _itemsOriginal = items;
            resetFiltered();
        }

        /**
         * Rebuilds the filtered view in original order, applying only the processed-only rule and
         * ignoring the search text, and sets each item's flag to match.
         */
        public void resetFiltered() {
            _itemsFiltered = new ArrayList<Item>();
            for(Item i : _itemsOriginal)
                if(_parent.isShowingNoProcessedOnly()) {
                    if(!i.getFolio().isProcessed()) {
                        _itemsFiltered.add(i);
                        i.setFiltered(true);
                    }
                    else {
                        i.setFiltered(false);
                    }
                }
                else {
                    _itemsFiltered.add(i);
                    i.setFiltered(true);
                }
        }

        /**
         * Sorts in place, so the activity's _items is reordered too; callers then refilter or call
         * resetFiltered.
         */
        public void sortOriginal(Comparator<Item> comparator) {
            Collections.sort(_itemsOriginal, comparator);
        }

        /**
         * Assigns each item a new order so the route starts at the item nearest to (lat, lon) and
         * wraps around. The nearest item is found by list position but then used as a key of index
         * - 1, so the list must be in index order (index i + 1 at position i). For example, with
         * indexes 1..5 and the nearest at position 2, the orders become index 3 → 1, 4 → 2, 5 → 3,
         * 1 → 4, 2 → 5. Sorting by OrderComparator then gives 3, 4, 5, 1, 2. With an empty list,
         * nearest stays 0 and neither loop runs.
         */
        public void sortOriginalCirlceFromNearest(double lat, double lon) {
            int nearest = 0;
            SparseArray<Item> order = new SparseArray<>();
            double nearestDistance = Double.MAX_VALUE;

            for(int i = 0; i < _itemsOriginal.size(); i++) {
                Item item = _itemsOriginal.get(i);
                order.put(item.getIndex() - 1, item);

                double _distance = Common.distance(lat, lon, item.getFolio().getPdiLatitude(), item.getFolio().getPdiLongitude());
                if(_distance < nearestDistance) {
                    nearest = i;
                    nearestDistance = _distance;
                }
            }

            int cont = 0;
            for(int i = nearest; i < _itemsOriginal.size(); i++) {
                Item item = order.get(i);
                cont++;
                item.setOrder(cont);
            }

            for(int i = 0; i < nearest; i++) {
                Item item = order.get(i);
                cont++;
                item.setOrder(cont);
            }
        }

        @Override
        public int getCount() {
            return _itemsFiltered.size();
        }

        @Override
        public Item getItem(int position) {
            return _itemsFiltered.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the item's route index, not its position.
            return _itemsFiltered.get(position).getIndex();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            if(rowView == null) {
                LayoutInflater inflater = _context.getLayoutInflater();
                rowView = inflater.inflate(fenmetor.apps.mapcel.R.layout.listfolios_item, parent, false);
            }

            TextView lblNumber = (TextView)rowView.findViewById(R.id.lblNumber);
            TextView lblDate = (TextView)rowView.findViewById(R.id.lblDate);
            TextView lblDistance = (TextView)rowView.findViewById(R.id.lblDistance);
            TextView lblTotal = (TextView)rowView.findViewById(R.id.lblTotal);
            TextView lblPdi = (TextView)rowView.findViewById(R.id.lblPdi);
            TextView lblAddress = (TextView)rowView.findViewById(R.id.lblAddress);
            TextView lblCol1 = (TextView)rowView.findViewById(R.id.lblCol1);
            TextView lblCol2 = (TextView)rowView.findViewById(R.id.lblCol2);
            TextView lblCol3 = (TextView)rowView.findViewById(R.id.lblCol3);
            TextView lblCol4 = (TextView)rowView.findViewById(R.id.lblCol4);
            TextView lblCol5 = (TextView)rowView.findViewById(R.id.lblCol5);
            ImageView imgProcessed = (ImageView)rowView.findViewById(R.id.imgProcessed);
            ImageButton ibtnMap = (ImageButton)rowView.findViewById(R.id.ibtnMap);

            Item item = _itemsFiltered.get(position);
            PrecaptureDS.Folio folio = _itemsFiltered.get(position).getFolio();
            // Dates are formatted in GMT, not the device time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

            if(folio.isProcessed())
                imgProcessed.setVisibility(View.VISIBLE);
            else
                imgProcessed.setVisibility(View.INVISIBLE);

            lblCol1.setText(folio.getColumn1().getValue());
            lblCol2.setText(folio.getColumn2().getValue());
            lblCol3.setText(folio.getColumn3().getValue());
            lblCol4.setText(folio.getColumn4().getValue());
            lblDate.setText(formatter.format(folio.getDate()));
            // Shows sent forms over all forms; for example, 2 of 5 sent gives "2/5".
            lblTotal.setText(String.format(Locale.US, "%d/%d", getTotalSent(folio), folio.getForms().size()));
            lblNumber.setText(item.getIndex() + "");
            lblDistance.setText(getDistanceText(item.getDistance()));

            if(folio.getColumn5().getValue().isEmpty()) {
                lblCol5.setText("");
                lblCol5.setVisibility(View.GONE);
            }
            else {
                lblCol5.setText(folio.getColumn5().getValue());
                lblCol5.setVisibility(View.VISIBLE);
            }

            if(folio.getPdiCode().length() > 0) {
                lblPdi.setVisibility(View.VISIBLE);
                lblPdi.setText("PDI: [" + folio.getPdiConfim() + "] " + folio.getPdiCode() + " | " + folio.getPdiName());
            }
            else {
                lblPdi.setVisibility(View.GONE);
                lblPdi.setText("");
            }

            if(folio.getPdiAddress().length() > 0) {
                lblAddress.setVisibility(View.VISIBLE);
                lblAddress.setText(folio.getPdiAddress());
            }
            else {
                lblAddress.setVisibility(View.GONE);
                lblAddress.setText("");
            }

            // The row's position goes into the tag and is read back on click, so a recycled button
            // resolves to its current row in the filtered view.
            if(_parent.isShowingMap() && folio.getPdiLatitude() != 0 && folio.getPdiLongitude() != 0) {
                ibtnMap.setVisibility(View.VISIBLE);
                ibtnMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (int)view.getTag();
                        _parent.showOnMap(_itemsFiltered.get(position));
                    }
                });
                ibtnMap.setTag(position);
            }
            else {
                ibtnMap.setOnClickListener(null);
                ibtnMap.setTag(null);
                ibtnMap.setVisibility(View.INVISIBLE);
            }

            // Columns are hidden in pairs: when both 1 and 2 are empty, both are hidden, and
            // likewise for 3 and 4.
            handleWeight(folio.getColumn1(), lblCol1, folio.getColumn1().getValue().length() == 0 && folio.getColumn2().getValue().length() == 0);
            handleWeight(folio.getColumn2(), lblCol2, folio.getColumn1().getValue().length() == 0 && folio.getColumn2().getValue().length() == 0);
            handleWeight(folio.getColumn3(), lblCol3, folio.getColumn3().getValue().length() == 0 && folio.getColumn4().getValue().length() == 0);
            handleWeight(folio.getColumn4(), lblCol4, folio.getColumn3().getValue().length() == 0 && folio.getColumn4().getValue().length() == 0);

            return rowView;
        }

        /**
         * Turns the column width percentage into a layout weight with zero base width; for
         * example, 25 gives weight 0.25. A zero width or an empty pair hides the label.
         */
        private static void handleWeight(PrecaptureDS.Column col, TextView lblCol, boolean _colspan) {
            if(_colspan || col.getWidth() == 0) {
                lblCol.setVisibility(View.GONE);
            }
            else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        col.getWidth() / (float)100);
                lblCol.setLayoutParams(params);
                // Recycled rows may have hidden this column before
                lblCol.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public ItemFilter getFilter() {
            return _itemFilter;
        }

        /**
         * Counts the folio's forms that report isSent; no forms gives 0.
         */
        private int getTotalSent(PrecaptureDS.Folio item) {
            int _totalSent = 0;
            for(PrecaptureDS.Form form : item.getForms()) {
                if(form.isSent())
                    _totalSent++;
            }
            return _totalSent;
        }

        /**
         * Input is metres. Above 1000 it shows kilometres with two decimals, so 1534.2 gives "1.53
         * km"; 1000 exactly gives "1000 m". The default locale may use a comma as the decimal
         * separator.
         */
        private String getDistanceText(Double distance) {
            if(distance == null) return "";

            try {
                if(distance > 1000)
                    return String.format("%.2f km", distance / 1000);
                else
                    return String.format("%.0f m", distance);
            } catch (Exception e) {
                Logger.AppendLog("Error formating distance: " + e.getMessage());
            }

            return "";
        }

        /**
         * Wraps a folio with per-list state. _filtered says whether it passes the current filter
         * and also drives marker visibility. _marker is null when the folio has no coordinates or
         * the map has not been initialized.
         */
        public static class Item {
            private PrecaptureDS.Folio _folio;
            private Double _distance;
            private int _index;
            private int _order;
            private boolean _filtered;
            private Marker _marker;


            public PrecaptureDS.Folio getFolio() { return _folio; }
            public void setFolio(PrecaptureDS.Folio folio) { _folio = folio; }

            public Double getDistance() { return _distance; }
            public void setDistance(Double distance) { _distance = distance; }

            public int getIndex() { return _index; }
            public void setIndex(int index) { _index = index; }

            public int getOrder() { return _order; }
            public void setOrder(int order) { _order = order; }

            public boolean isFiltered() { return _filtered; }
            public void setFiltered(boolean filtered) { _filtered = filtered; }

            public Marker getMarker() { return _marker; }
            public void setMarker(Marker marker) { _marker = marker; }

            /**
             * Sorts by the fixed route index, restoring the original sequence.
             */
            public static class SequenceComparator implements Comparator<Item> {
                @Override
                public int compare(Item a, Item b) {
                    return Integer.compare(a.getIndex(), b.getIndex());
                }
            }

            /**
             * Sorts by the order field the circular sort assigns.
             */
            public static class OrderComparator implements Comparator<Item> {
                @Override
                public int compare(Item a, Item b) {
                    return Integer.compare(a.getOrder(), b.getOrder());
                }
            }

            public static class DistanceComparator implements Comparator<Item> {
                @Override
                public int compare(Item a, Item b) {
                    // Two null distances, or the same Double object, fall back to index order. A
                    // folio without coordinates (null distance) goes after those with one.
                    if(a.getDistance() == b.getDistance())
                        return Integer.compare(a.getIndex(), b.getIndex());
                    if(a.getDistance() == null || b.getDistance() == null)
                        return a.getDistance() == null ? 1 : -1;
                    return a.getDistance().compareTo(b.getDistance());
                }
            }
        }

        /**
         * Keeps items whose lowercase column 1 to 4 values, PDI code, name or address contain the
         * lowercase query. An empty query matches every item. When only unprocessed folios are
         * shown, processed ones are excluded first.
         */
        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                Log.d("TEST", "FILTERING");
                String filterString = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();

                final ArrayList<Item> list = _itemsOriginal;

                int count = list.size();
                final ArrayList<Item> nlist = new ArrayList<Item>(count);

                Item item;
                for (int i = 0; i < count; i++) {
                    item = list.get(i);
                    PrecaptureDS.Folio folio = item.getFolio();
                    // The flags are set on the shared items right here, on the filter's worker
                    // thread, before the results are published.
                    if(_parent.isShowingNoProcessedOnly() && folio.isProcessed())
                        item.setFiltered(false);
                    else if(folio.getColumn1().getValue().toLowerCase().contains(filterString)
                    || folio.getColumn2().getValue().toLowerCase().contains(filterString)
                    || folio.getColumn3().getValue().toLowerCase().contains(filterString)
                    || folio.getColumn4().getValue().toLowerCase().contains(filterString)
                    || folio.getPdiCode().toLowerCase().contains(filterString)
                    || folio.getPdiName().toLowerCase().contains(filterString)
                    || folio.getPdiAddress().toLowerCase().contains(filterString)) {
                        nlist.add(item);
                        item.setFiltered(true);
                    }
                    else
                        item.setFiltered(false);
                }
                results.values = nlist;
                results.count = nlist.size();

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the filtered view; the notify reaches the activity's observer, which
                // then updates marker visibility.
                _itemsFiltered = (ArrayList<Item>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    private static class FolioIndex {
        public static class SequenceComparator implements Comparator<FolioIndex>
        {
            @Override
            public int compare(FolioIndex f1, FolioIndex f2) {
                return f1.getOrder().compareTo(f2.getOrder());
            }
        }

        public static class OriginalSequenceComparator implements Comparator<FolioIndex>
        {
            @Override
            public int compare(FolioIndex f1, FolioIndex f2) {
                return f1.getOriginal().compareTo(f2.getOriginal());
            }
        }

        public static class DistanceComparator implements Comparator<FolioIndex>
        {
            @Override
            public int compare(FolioIndex f1, FolioIndex f2) {
                if(f1.getDistance() == f2.getDistance())
                    return f1.getOriginal().compareTo(f2.getOriginal());
                return f1.getDistance().compareTo(f2.getDistance());
            }
        }

        private Double _distance;
        private Integer _index;
        private Integer _order;
        private Integer _original;

        public FolioIndex() {
            _index = 0;
            _order = 0;
            _original = 0;
            _distance = 0D;
        }

        public Integer getIndex() { return _index; }
        public void setIndex(Integer index) { _index = index; }

        public Integer getOrder() { return _order; }
        public void setOrder(Integer order) { _order = order; }

        public Integer getOriginal() { return _original; }
        public void setOriginal(Integer original) { _original = original; }

        public Double getDistance() { return _distance; }
        public void setDistance(Double distance) { _distance = distance; }
    }
}
