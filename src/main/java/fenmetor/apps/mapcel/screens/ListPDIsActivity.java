/*
 * Shows points of interest (PDIs) from the local data source as a searchable, sortable list, with
 * a map panel that can be shown or hidden and live distances from the device location. onCreate
 * reads the selection mode and the category, fills _items from the database through populateItems,
 * wraps the list in the nested ListAdapter, and wires up the list, the search box, the map toolbar
 * and the fused location callback. The Item objects in _items are state shared by all of this
 * code: each holds its PDI, a 1-based load index, a filter flag, a computed distance and a map
 * marker, and the adapter, the filter, the location callback and the map code read or change those
 * same objects. Every re-sort or category change builds a new adapter and must register a new
 * DataSetObserver, so that marker visibility keeps following the text filter. In selection mode a
 * row tap returns the chosen PDI code to the caller.
 */
package fenmetor.apps.mapcel.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import fenmetor.apps.mapcel.Common;
import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.logic.Logger;
import fenmetor.apps.mapcel.model.PointOfInterestDS;

/**
 * The map arrives asynchronously through onMapReady, so _map stays null until then and every use
 * of the map checks it first.
 */
public class ListPDIsActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Sort modes held in _sort and saved under "SORT_TYPE"; route order is load order, which is
     * the same as ascending item index.
     */
    private final int SORT_ROUTE = 1;
    private final int SORT_CODE = 2;
    private final int SORT_NAME = 3;
    private final int SORT_DISTANCE = 4;
    /**
     * Set from the "SELECTITEM" extra; only when true does a row tap finish the activity with a
     * result.
     */
    private boolean _selectItem = false;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private final int ACTIVITY_PDI_DETAIL = 100;
    private final int ACTIVITY_CHANGE_CATEGORY = 101;
    /**
     * The full list of rows in the current sort order; populateItems replaces it with a new list
     * object each time it runs.
     */
    private ArrayList<ListAdapter.Item> _items;
    private ListAdapter _adapter;
    /**
     * Category being listed, where 0 means every PDI; the "current category" menu item is shown
     * only while this differs from _defaultCategory.
     */
    private int _catId;
    private int _defaultCategory;
    private int _sort = SORT_ROUTE;
    private Menu _menu;
    private Toolbar _mapToolbar;
    /**
     * _isShowingMap is flipped by showMap; _isMapInitialized means markers were built for the
     * current items, and it is cleared when the list is rebuilt while the map is hidden, so that
     * the next showing rebuilds the markers.
     */
    private boolean _isShowingMap = false;
    private boolean _isMapInitialized = false;
    private SearchView _searchView;
    private GoogleMap _map;
    /**
     * Item whose marker was clicked or shown last; the directions button acts on it, and it is
     * cleared when the info window closes.
     */
    private ListAdapter.Item _selectedItem = null;
    private FusedLocationProviderClient _fusedLocationClient;
    private LocationCallback _locationCallback;
    /**
     * True while updates are meant to flow; onPause and onResume remove and re-request them
     * without changing this flag.
     */
    private boolean _requestingLocationUpdates = false;
    /**
     * Last fix received, used by populateItems to give new items a distance at once; null until
     * the first callback.
     */
    private Location _location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_pdis);

        // set activity parameters
        Intent intent = getIntent();
        // Defaults to browse mode, in which row taps do nothing.
        _selectItem = intent.getBooleanExtra("SELECTITEM", false);

        // load shared preferences
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Both fields read the same preference key, so they start out equal; _catId can then be
        // replaced by saved state or by a category change.
        _catId = prefs.getInt("CATPDI_CURRENT_CATEGORY", 0);
        _defaultCategory = prefs.getInt("CATPDI_CURRENT_CATEGORY", 0);

        // load saved state
        if (savedInstanceState != null) {
            // Values written by onSaveInstanceState; when a key is missing, route order and the
            // preference category are kept.
            _sort = savedInstanceState.getInt("SORT_TYPE", SORT_ROUTE);
            _catId = savedInstanceState.getInt("CATEGORY", _catId);
        }

        // Set title
        setTitle();

        // Set main icon (located left to title)
        getSupportActionBar().setLogo(R.mipmap.contacts_list);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        // With no fix yet, populateItems below gives every item a null distance.
        _location = null;

        // initialize array adapter
        populateItems();
        // populateItems must run first because it creates _items, already sorted by the restored
        // _sort; the activity is passed as parent so the row buttons can call onShowOptions.
        _adapter = new ListAdapter(this, _items, this);

        // set the adapter
        final ListView lvItems = (ListView) findViewById(R.id.lvItems);
        lvItems.setAdapter(_adapter);
        // handle item selection
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes the adapter's filtered list, not _items.
                onPdiSelected(i);
            }
        });

        // Attach an observer, to be notified when data model changes
        _adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Every notifyDataSetChanged, including the one each filter pass ends with, brings
                // marker visibility back in line with the items' filter flags.
                onDataChanged();
            }
        });

        // Initialize map
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady receives the map later; until then _map is null.
        mapFragment.getMapAsync(this);

        _fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        _locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null)
                    return;

                // Only the newest location in the batch is used; each placed item gets a new
                // distance, and the notify then redraws the rows and runs the observer.
                Location match = locationResult.getLastLocation();
                _location = match;
                for (int i = 0; i < _items.size(); i++) {
                    // An item counts as placed only when both coordinates are nonzero, so latitude
                    // 19.4 with longitude 0 gets a null distance here.
                    if (_items.get(i).getPdi().getLatitude() != 0 && _items.get(i).getPdi().getLongitude() != 0)
                        _items.get(i).setDistance(Common.distance(_items.get(i).getPdi().getLatitude(), _items.get(i).getPdi().getLongitude(), match.getLatitude(), match.getLongitude()));
                    else
                        _items.get(i).setDistance(null);
                }
                _adapter.notifyDataSetChanged();
            }
        };

        // Initialize map toolbar
        _mapToolbar = findViewById(R.id.toolBar1);
        // The toolbar menu has to exist before startLocationUpdates sets the mnLocation icon.
        _mapToolbar.inflateMenu(R.menu.map_toolbar);

        _searchView = findViewById(R.id.svSearch);

        // Location updates start when the screen is created; _menu is still null at this point, so
        // the distance sort item is not touched yet.
        startLocationUpdates();

        _mapToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The location button switches updates on or off; while the map is showing it also
                // flips the map's my-location layer.
                if (menuItem.getItemId() == R.id.mnLocation) {
                    if (!_requestingLocationUpdates)
                        startLocationUpdates();
                    else
                        stopLocationUpdates();

                    if (_isShowingMap && _map != null) {
                        _map.setMyLocationEnabled(!_map.isMyLocationEnabled());
                    }
                }
                else if (menuItem.getItemId() == R.id.mnMap) {
                    // Directions need a selected marker; with none selected the tap does nothing.
                    if (_selectedItem != null) {
                        // Locale.ENGLISH keeps '.' as the decimal separator, so a PDI at 19.4326,
                        // -99.1332 gives "geo:19.432600,-99.133200?q=19.432600,-99.133200(name)"
                        // with the name URL-encoded as the label.
                        String uri = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f(%s)", _selectedItem.getPdi().getLatitude(), _selectedItem.getPdi().getLongitude(), _selectedItem.getPdi().getLatitude(), _selectedItem.getPdi().getLongitude(), URLEncoder.encode(_selectedItem.getPdi().getName()));
                        Log.d("TEST", "URI: " + uri);
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                        // Hands the URI to whichever app handles ACTION_VIEW for geo URIs.
                        startActivity(intent);
                    }
                }
                else if (menuItem.getItemId() == R.id.mnZoomToFit) {
                    // Fits every item that has a marker, markers hidden by the search filter
                    // included, and does nothing while the map is hidden.
                    if (_isShowingMap) {
                        LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();

                        for (int i = 0; i < _items.size(); i++)
                            if (_items.get(i).getMarker() != null)
                                latLngBuilder.include(_items.get(i).getMarker().getPosition());

                        // build() throws if no item has a marker, so there is nothing to fit then.
                        try {
                            // Keeps 48 dp of padding, converted to pixels and rounded, around the
                            // bounds, then animates over 200 ms.
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBuilder.build(), Math.round(Common.convertDpToPixel(48.0f, ListPDIsActivity.this)));

                            _map.animateCamera(cameraUpdate, 200, null);
                        } catch (IllegalStateException noMarkers) { }
                    }
                }
                // Reports the click as not consumed.
                return false;
            }
        });

        _searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting does nothing extra, because filtering already follows each text
                // change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Filter runs the matching on a worker thread and publishes on the UI thread; each
                // change re-filters the whole original list.
                _adapter.getItemFilter().filter(text);
                return false;
            }
        });
    }

    // set the activity title
    private void setTitle() {
        // Category 0 gets the fixed "TODAS" label and needs no database access; any other id is
        // looked up by name.
        String category = "";

        // obtain selected category
        if (_catId == 0)
            category = "TODAS";
        else {
            // The data source is opened and closed just for this lookup.
            PointOfInterestDS dataSource = new PointOfInterestDS(this);
            dataSource.open();
            // The lookup gives null for a category with no PDI rows (kept by sync); the title then
            // has no name.
            PointOfInterestDS.Category current = dataSource.getCategoryById(_catId);
            category = current != null ? current.getName() : "";
            dataSource.close();
        }

        // set the label
        setTitle(" Listado PDI: " + category);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        savedInstanceState.putInt("SORT_TYPE", _sort);
        // Read back in onCreate, where it takes precedence over the preference value.
        savedInstanceState.putInt("CATEGORY", _catId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.listpdis, menu);
        // Kept for later menu changes; handleSortMenu and the location start and stop methods
        // check it for null because they can run before this method.
        _menu = menu;
        // Shown only while a category other than the preference one is listed.
        menu.findItem(R.id.mnCurrentCategory).setVisible(_catId != _defaultCategory);

        // check menu item related to sort
        handleSortMenu();

        // True makes the menu display.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.mnShowMap) {
            // showMap flips _isShowingMap, so the title below is chosen from the new state.
            showMap();
            if (_isShowingMap)
                item.setTitle("Ocultar mapa");
            else
                item.setTitle("Mostrar mapa");
        }
        else if (item.getItemId() == R.id.mnChangeCategory) {
            Intent showContent = new Intent(this, ChangeCategoryActivity.class);
            // The chosen id comes back in onActivityResult under ACTIVITY_CHANGE_CATEGORY.
            startActivityForResult(showContent, ACTIVITY_CHANGE_CATEGORY);
        }
        else if (item.getItemId() == R.id.mnCurrentCategory) {
            // Goes back to the category stored in preferences.
            _catId = _defaultCategory;
            onCategoryChanged();
        }
        else if (item.getItemId() == R.id.mnSortRoute) {
            // Each sort branch sorts _items in place, builds a new adapter over it, reapplies the
            // current query and registers a new observer; without that observer, later filtering
            // would stop updating the markers.
            _sort = SORT_ROUTE;
            Collections.sort(_items, new ListAdapter.Item.SequenceComparator());
            _adapter = new ListAdapter(this, _items, this);
            // Until this filter pass publishes, the new adapter shows all of _items; the pass also
            // resets each item's filter flag for the current query.
            _adapter.getItemFilter().filter(_searchView.getQuery());
            ListView listView = findViewById(R.id.lvItems);
            listView.setAdapter(_adapter);
            _adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    onDataChanged();
                }
            });
        }
        else if (item.getItemId() == R.id.mnSortCode) {
            _sort = SORT_CODE;
            // String.compareTo is case-sensitive and compares character by character, so "B10"
            // sorts before "B9".
            Collections.sort(_items, new ListAdapter.Item.CodeComparator());
            _adapter = new ListAdapter(this, _items, this);
            _adapter.getItemFilter().filter(_searchView.getQuery());
            ListView listView = findViewById(R.id.lvItems);
            listView.setAdapter(_adapter);
            _adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    onDataChanged();
                }
            });
        }
        else if (item.getItemId() == R.id.mnSortName) {
            _sort = SORT_NAME;
            // Case-sensitive as well, so "Zeta" comes before "alpha".
            Collections.sort(_items, new ListAdapter.Item.NameComparator());
            _adapter = new ListAdapter(this, _items, this);
            _adapter.getItemFilter().filter(_searchView.getQuery());
            ListView listView = findViewById(R.id.lvItems);
            listView.setAdapter(_adapter);
            _adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    onDataChanged();
                }
            });
        }
        else if (item.getItemId() == R.id.mnSortDistance) {
            Log.d("TEST", "DISTANCE!");
            _sort = SORT_DISTANCE;
            // Items without a distance go after all measured ones and keep index order among
            // themselves.
            Collections.sort(_items, new ListAdapter.Item.DistanceComparator());
            _adapter = new ListAdapter(this, _items, this);
            _adapter.getItemFilter().filter(_searchView.getQuery());
            ListView listView = findViewById(R.id.lvItems);
            listView.setAdapter(_adapter);
            _adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    onDataChanged();
                }
            });
        }

        // check menu item related to sort
        handleSortMenu();

        // Always reports the selection as handled.
        return true;
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        // Activity PDI detail
        if (requestCode == ACTIVITY_PDI_DETAIL) {
            // Refresh items
            populateItems();
            // The adapter's original list is still the list object passed when the adapter was
            // built, while populateItems made a new one, so its contents are swapped for the
            // reloaded items.
            _adapter.getItemsOriginal().clear();
            _adapter.getItemsOriginal().addAll(_items);
            _adapter.notifyDataSetChanged();
            // The filter then rebuilds the shown list and the flags; after that, the markers are
            // rebuilt now if the map is showing and built, or flagged for a rebuild at the next
            // showing.
            _adapter.getItemFilter().filter(_searchView.getQuery());

            // Refresh map
            if (_isShowingMap && _isMapInitialized && _map != null)
                initializeMap();
            else
                _isMapInitialized = false;
        }
        // Activity change category
        else if (requestCode == ACTIVITY_CHANGE_CATEGORY) {
            // Only an OK result carries "SELECTED"; a cancelled pick leaves the category as it
            // was.
            if (resultCode == RESULT_OK) {
                _catId = data.getIntExtra("SELECTED", 0);
                onCategoryChanged();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only delivery stops; _requestingLocationUpdates stays set so onResume can request
        // updates again.
        if (_requestingLocationUpdates)
            _fusedLocationClient.removeLocationUpdates(_locationCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (_requestingLocationUpdates) {
            // Same request as startLocationUpdates: every 60 s, no more often than every 30 s,
            // balanced power; a null Looper delivers callbacks on the calling thread's looper.
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setInterval(60000);
            locationRequest.setFastestInterval(30000);
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            _fusedLocationClient.requestLocationUpdates(locationRequest, _locationCallback, null /* Looper */);
        }
    }

    private void onPdiSelected(int position) {
        // In browse mode a tap does nothing; per-PDI actions go through the row's options button.
        if (_selectItem) {
            // Get item selected
            PointOfInterestDS.PDI pdi = _adapter.getItem(position).getPdi();

            // Return the result using activity result
            Intent returnIntent = getIntent();
            // The launching intent is reused as the result, so the caller gets back its own extras
            // plus "CODE".
            returnIntent.putExtra("CODE", pdi.getCode());
            setResult(RESULT_OK,returnIntent);
            // Close the activity
            finish();
        }
    }

    /**
     * Called from a row's options button; position indexes the adapter's filtered list at the
     * moment of the click.
     */
    public void onShowOptions(final int position, View v) {
        PointOfInterestDS.PDI pdi = _adapter.getItem(position).getPdi();
        final String code = pdi.getCode();
        // The id is captured for the details launch in the listener below.
        final int id = pdi.getId();

        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.pdi_options, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The details screen is opened for result, so on return onActivityResult reloads
                // the list and markers.
                if (item.getItemId() == R.id.mnDetails) {
                    Intent showContent = new Intent(ListPDIsActivity.this, PDIDetailActivity.class);
                    showContent.putExtra("ID", id);
                    startActivityForResult(showContent, ACTIVITY_PDI_DETAIL);
                }
                else if (item.getItemId() == R.id.mnShowOnMap) {
                    // The item is looked up again by position when the menu item is clicked.
                    showOnMap(_adapter.getItem(position));
                }
                return true;
            }
        });
        // force icons to show in the popup menu
        MenuPopupHelper menuPopupHelper = new MenuPopupHelper(this, (MenuBuilder) popup.getMenu(), v);
        // Popup menus hide item icons by default, so the menu is shown through this helper with
        // icons forced on.
        menuPopupHelper.setForceShowIcon(true);
        // Reads as not showing OR (latitude 0 AND longitude 0); a PDI with only one zero
        // coordinate keeps the item but has no marker, so showOnMap then does nothing.
        if (!_isShowingMap || pdi.getLatitude() == 0 && pdi.getLongitude() == 0)
            popup.getMenu().findItem(R.id.mnShowOnMap).setVisible(false);
        // The helper shows the menu; popup.show() is not called.
        menuPopupHelper.show();
    }

    private void onCategoryChanged() {
        // Same visibility rule as in onCreateOptionsMenu.
        if (_catId != _defaultCategory)
            _menu.findItem(R.id.mnCurrentCategory).setVisible(true);
        else
            _menu.findItem(R.id.mnCurrentCategory).setVisible(false);

        setTitle();
        // Reloads the rows for the new category, keeps the current sort, and reapplies the search
        // text through the new adapter.
        populateItems();
        _adapter = new ListAdapter(this, _items, this);
        _adapter.getItemFilter().filter(_searchView.getQuery());
        final ListView lvItems = (ListView) findViewById(R.id.lvItems);
        // After this, markers are rebuilt now if the map is showing and built, or flagged for a
        // rebuild at the next showing.
        lvItems.setAdapter(_adapter);

        // Refresh map
        if (_isShowingMap && _isMapInitialized && _map != null)
            initializeMap();
        else
            _isMapInitialized = false;

        // Attach an observer, to be notified when data model changes
        _adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Each new adapter needs its own observer to keep marker visibility in step with
                // the filter.
                onDataChanged();
            }
        });
    }

    // Get from database all items depending on current selected category
    private void populateItems() {
        // get items from db
        PointOfInterestDS pdiDS = new PointOfInterestDS(this);
        // Opened only for the query and closed right after it.
        pdiDS.open();
        ArrayList<PointOfInterestDS.PDI> pdis;
        // Category 0 loads every PDI; any other id loads only that category.
        if (_catId == 0)
            pdis = pdiDS.getPdis();
        else
            pdis = pdiDS.getPdisByCategory(_catId);
        pdiDS.close();

        // populate list with items
        _items = new ArrayList<ListAdapter.Item>();
        // Indexes are 1-based load positions; they label rows and markers ("3. PDI: code") and
        // define route order.
        for (int i = 0; i < pdis.size(); i++) {
            // load indexes and items
            ListAdapter.Item item = new ListAdapter.Item();
            item.setPdi(pdis.get(i));
            item.setIndex(i + 1);
            // New items start as matching, until a filter pass sets their flags.
            item.setFiltered(true);
            // Markers are created only by initializeMap.
            item.setMarker(null);
            // Uses the last fix when there is one; here an item qualifies when either coordinate
            // is nonzero.
            if (_location != null && (item.getPdi().getLatitude() != 0 || item.getPdi().getLongitude() != 0))
                item.setDistance(Common.distance(_location.getLatitude(), _location.getLongitude(), item.getPdi().getLatitude(), item.getPdi().getLongitude()));
            else
                item.setDistance(null);
            // After the loop, route order needs no sort because items were created in index order;
            // the other modes use the item comparators.
            _items.add(item);
        }

        // sort items
        if (_sort == SORT_CODE)
            Collections.sort(_items, new ListAdapter.Item.CodeComparator());
        else if (_sort == SORT_NAME)
            Collections.sort(_items, new ListAdapter.Item.NameComparator());
        else if (_sort == SORT_DISTANCE)
            Collections.sort(_items, new ListAdapter.Item.DistanceComparator());

        // check menu item related to sort
        handleSortMenu();
    }

    // Check menu item related to sort
    private void handleSortMenu() {
        // Before the options menu exists there is nothing to check; onCreateOptionsMenu calls this
        // again.
        if (_menu == null)
            return;

        // Any value other than the three named modes checks the route item.
        if (_sort == SORT_CODE)
            _menu.findItem(R.id.mnSortCode).setChecked(true);
        else if (_sort == SORT_NAME)
            _menu.findItem(R.id.mnSortName).setChecked(true);
        else if (_sort == SORT_DISTANCE)
            _menu.findItem(R.id.mnSortDistance).setChecked(true);
        else
            _menu.findItem(R.id.mnSortRoute).setChecked(true);
    }

    private void startLocationUpdates() {
        // Requests a fix every 60 s, no more often than every 30 s, with balanced power accuracy.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(60000);
        locationRequest.setFastestInterval(30000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        _fusedLocationClient.requestLocationUpdates(locationRequest, _locationCallback, null);
        // Set only after the request call, so the flag reflects a request made.
        _requestingLocationUpdates = true;
        _mapToolbar.getMenu().findItem(R.id.mnLocation).setIcon(R.drawable.ic_my_location_24dp_active);
        // Distance sort is offered only while updates are on.
        if (_menu != null)
            _menu.findItem(R.id.mnSortDistance).setVisible(true);
    }

    private void stopLocationUpdates() {
        // Removes the same callback object that was requested, so no more distances arrive.
        _fusedLocationClient.removeLocationUpdates(_locationCallback);
        _requestingLocationUpdates = false;
        _mapToolbar.getMenu().findItem(R.id.mnLocation).setIcon(R.drawable.ic_my_location_24dp);
        // Clears every distance so rows show no distance text.
        for (int i = 0; i < _items.size(); i++)
            _items.get(i).setDistance(null);

        // If the list was sorted by distance, it goes back to route order with a new adapter and
        // observer, as the route menu item does; otherwise the rows are only redrawn.
        if (_sort == SORT_DISTANCE) {
            _sort = SORT_ROUTE;
            Collections.sort(_items, new ListAdapter.Item.SequenceComparator());
            _adapter = new ListAdapter(this, _items, this);
            _adapter.getItemFilter().filter(_searchView.getQuery());
            ListView listView = findViewById(R.id.lvItems);
            listView.setAdapter(_adapter);
            _adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    onDataChanged();
                }
            });
            _menu.findItem(R.id.mnSortRoute).setChecked(true);
        }
        else
            _adapter.notifyDataSetChanged();

        // Hides distance sort again while updates are off.
        if (_menu != null)
            _menu.findItem(R.id.mnSortDistance).setVisible(false);
    }

    public void showOnMap(ListAdapter.Item item) {
        // Needs a marker, a showing map and built markers; otherwise the call does nothing.
        if (item.getMarker() != null && _isShowingMap && _isMapInitialized && _map != null) {
            // animating to marker location, and showing info window
            float currentZoom = _map.getCameraPosition().zoom;
            // Keeps the current zoom and only pans to the marker, over 200 ms.
            _map.animateCamera(CameraUpdateFactory.newLatLngZoom(item.getMarker().getPosition(), currentZoom), 200, null);
            item.getMarker().showInfoWindow();
            // Selecting the item enables the directions button, as a marker click does.
            onMarkerSelected(item);
        }
    }

    /**
     * Toggles the map panel between height 0 and 35% of the screen height, then flips
     * _isShowingMap.
     */
    public void showMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // Change height
        if (_isShowingMap) {
            ViewGroup.LayoutParams params = mapFragment.getView().getLayoutParams();
            params.height = 0;
            mapFragment.getView().setLayoutParams(params);
        }
        else {
            ViewGroup.LayoutParams params = mapFragment.getView().getLayoutParams();
            // With heightPixels 2000 the panel becomes Math.round(2000 * 0.35) = 700 px.
            params.height = Math.round(metrics.heightPixels * 0.35f);
            mapFragment.getView().setLayoutParams(params);
            // Markers are built only after the resize is laid out, because a bounds camera update
            // without an explicit size needs the map view measured; if _map is still null,
            // onMapReady builds them.
            if (!_isMapInitialized && _map != null)
                mapFragment.getView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        initializeMap();
                        // The listener removes itself, so it builds the markers once.
                        mapFragment.getView().removeOnLayoutChangeListener(this);
                    }
                });
        }

        // Change _isShowingMap after resizing map
        _isShowingMap = !_isShowingMap;

        // Update toolbar icons depending on whether the map is showing
        _mapToolbar.getMenu().findItem(R.id.mnZoomToFit).setIcon(_isShowingMap ? R.drawable.ic_zoom_out_map_24dp : R.drawable.ic_zoom_out_map_24dp_disabled);
        // The my-location layer is on only while the map shows and updates are running.
        if (_map != null)
            _map.setMyLocationEnabled(_isShowingMap && _requestingLocationUpdates);

        // Unselect marker
        if (_selectedItem != null) {
            // Hiding the map also clears any marker selection.
            _selectedItem.getMarker().hideInfoWindow();
            _selectedItem = null;
        }
    }

    /**
     * Rebuilds every marker from _items: one per item with both coordinates nonzero, green when
     * processed and red otherwise, visible only if it matches the filter, then fits the camera to
     * all of them.
     */
    private void initializeMap() {
        Log.w("TEST", "INITIALIZING MAP");

        // clear removes all old markers, so every item's marker reference is replaced or set to
        // null below.
        _map.clear();

        // Add markers
        LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();
        for (int i = 0; i < _items.size(); i ++) {
            PointOfInterestDS.PDI pdi = _items.get(i).getPdi();
            if (pdi.getLatitude() != 0 && pdi.getLongitude() != 0) {
                boolean isProcessed = pdi.isProcessed();
                // The marker title matches the row label, so index 3 with code "A12" gives "3.
                // PDI: A12".
                MarkerOptions markerOptions = isProcessed ?
                        new MarkerOptions().position(new LatLng(pdi.getLatitude(), pdi.getLongitude())).title(_items.get(i).getIndex() + ". PDI: " + pdi.getCode()).snippet(pdi.getName()).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)) :
                        new MarkerOptions().position(new LatLng(pdi.getLatitude(), pdi.getLongitude())).title(_items.get(i).getIndex() + ". PDI: " + pdi.getCode()).snippet(pdi.getName()).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                _items.get(i).setMarker(_map.addMarker(markerOptions));
                // Filtered-out items still get a marker; it is just hidden until the filter
                // matches again.
                _items.get(i).getMarker().setVisible(_items.get(i).isFiltered());
                // The tag holds the item itself, so a click still finds it after _items is
                // re-sorted.
                _items.get(i).getMarker().setTag(_items.get(i));
                // Bounds include hidden markers as well.
                latLngBuilder.include(new LatLng(pdi.getLatitude(), pdi.getLongitude()));
            }
            else
                _items.get(i).setMarker(null);
        }
        // Zoom map to fit all markers (build() throws when no PDI has coordinates)
        try {
            // moveCamera jumps at once, with no animation.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBuilder.build(), Math.round(Common.convertDpToPixel(48.0f, this)));
            _map.moveCamera(cameraUpdate);
        } catch (IllegalStateException noMarkers) { }

        // Marks the markers as matching the current _items.
        _isMapInitialized = true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.w("TEST", "MAP READY");

        _map = googleMap;
        // Hides the built-in map toolbar; the activity's own mnMap button opens directions
        // instead.
        _map.getUiSettings().setMapToolbarEnabled(false);

        // Listener for unselect marker
        _map.setOnInfoWindowCloseListener(new GoogleMap.OnInfoWindowCloseListener() {
            @Override
            public void onInfoWindowClose(Marker marker) {
                // Closing the info window disables directions again.
                onMarkerUnselected();
            }
        });

        // Listener for select marker
        _map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The tag is the item, set in initializeMap.
                onMarkerSelected((ListAdapter.Item) marker.getTag());
                // False keeps the default marker click behaviour, which centres the camera on the
                // marker and opens its info window.
                return false;
            }
        });

        // A map shown before it was ready gets its markers now.
        if (_isShowingMap && !_isMapInitialized)
            initializeMap();
    }

    private void onMarkerSelected(ListAdapter.Item item) {
        Log.d("TEST", "SELECTED " + item.getPdi().getName());
        // The active icon shows that directions now have a target.
        _mapToolbar.getMenu().findItem(R.id.mnMap).setIcon(R.drawable.ic_directions_24dp);
        // The mnMap button reads this when tapped.
        _selectedItem = item;
    }

    private void onMarkerUnselected() {
        Log.d("TEST", "UNSELECTED");
        // Shows the disabled icon and drops the target.
        _mapToolbar.getMenu().findItem(R.id.mnMap).setIcon(R.drawable.ic_directions_24dp_disabled);
        _selectedItem = null;
    }

    private void onDataChanged() {
        // Runs after every adapter notify, filter passes included.
        Log.d("TEST", "DATA CHANGED");
        // Refresh markers when data changed
        if (_isMapInitialized && _map != null) {
            // Only placed items have markers; each is shown or hidden from the flag set by the
            // last filter pass.
            for (int i = 0; i < _items.size(); i ++)
                if (_items.get(i).getMarker() != null)
                    _items.get(i).getMarker().setVisible(_items.get(i).isFiltered());
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // True keeps the menu displayable; nothing is changed here.
        return true;
    }

    /**
     * Serves rows from a filtered list while keeping the original one; both start as the same list
     * object, and the first filter pass replaces the filtered one with a new list. Being static,
     * it reaches the activity only through _parent.
     */
    public static class ListAdapter extends BaseAdapter implements Filterable {

        private final Activity _context;
        /**
         * The list the filter searches; onActivityResult refills it in place.
         */
        private ArrayList<Item> _itemsOriginal;
        /**
         * The list the ListView shows; every row position indexes into it.
         */
        private ArrayList<Item> _itemsFiltered;
        private ItemFilter _itemFilter;
        private ListPDIsActivity _parent;

        public ListAdapter(Activity context, ArrayList<Item> items, ListPDIsActivity parent) {
            super();
            _context = context;
            this._itemsOriginal = items;
            this._itemsFiltered = items;
            this._itemFilter = new ItemFilter();
            this._parent = parent;
        }

        // Get original (unfiltered) items
        public ArrayList<Item> getItemsOriginal() {
            return _itemsOriginal;
        }

        @Override
        public int getCount() {
            // Counts only the rows that match the filter.
            return _itemsFiltered.size();
        }

        @Override
        public Item getItem(int i) {
            return _itemsFiltered.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The item's load index serves as the ID, so it stays the same through sorting and
            // filtering.
            return _itemsFiltered.get(i).getIndex();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // reuse views
            if (view == null) {
                // A view is inflated only when there is no recycled one to reuse.
                view = _context.getLayoutInflater().inflate(R.layout.item_list_pdis, null);
            }

            // set data into views
            Item item = _itemsFiltered.get(position);
            TextView lblClave = (TextView) view.findViewById(R.id.lblClave);
            TextView lblName = (TextView) view.findViewById(R.id.lblName);
            TextView lblDistance = (TextView) view.findViewById(R.id.lblDistance);
            TextView lblAddress = (TextView) view.findViewById(R.id.lblAddress);
            FrameLayout frameLayoutMore = (FrameLayout) view.findViewById(R.id.ibtnMore);

            // Same label format as the marker title.
            lblClave.setText(item.getIndex() + ". PDI: " + item.getPdi().getCode());
            // The bracketed prefix is the code returned by getDirExactitud for the PDI.
            lblName.setText("[" + getDirExactitud(item.getPdi().getDirExactitud()) + "] " + item.getPdi().getName());
            lblAddress.setText(item.getPdi().getAddress());
            // Items without a distance show empty text.
            if (item.getDistance() != null)
                lblDistance.setText(getDistanceText(item.getDistance()));
            else
                lblDistance.setText("");

            frameLayoutMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the tag at click time, so a recycled view reports
                    // the row it shows now.
                    int pos = (int) v.getTag();
                    _parent.onShowOptions(pos, v);
                }
            });

            // Stores this row's current position for the click handler above.
            frameLayoutMore.setTag(position);

            return view;
        }

        // Format distance text
        private String getDistanceText(double meters) {
            // Stays empty if formatting fails.
            String res = "";
            // Above 1000 m shows km with two decimals, otherwise whole metres: 1534.6 gives "1.53
            // km", exactly 1000 gives "1000 m", 250.4 gives "250 m"; the default locale sets the
            // decimal separator.
            try {
                // distance in meters or kms
                if (meters > 1000)
                    res = String.format("%.2f km", meters / 1000);
                else
                    res = String.format("%.0f m", meters);
            }
            catch (Exception ex) {
                // The failure is logged and an empty label is returned.
                Logger.AppendLog("Error formating distance: " + ex.getMessage());
            }

            return res;
        }

        public String getDirExactitud(int dirExatitud)
        {
            String strDirAprox;

            // Values 1 to 9 map to short codes below; any other value, 0 or negative included,
            // keeps "NC".
            strDirAprox = "NC";

            if(dirExatitud == 1) {
                strDirAprox = "CF";
            }
            else if(dirExatitud  == 2) {
                strDirAprox = "CV";
            }
            else if(dirExatitud == 3) {
                strDirAprox = "CA";
            }
            else if(dirExatitud == 4) {
                strDirAprox = "CVP";
            }
            else if(dirExatitud == 5) {
                strDirAprox = "CVC";
            }
            else if(dirExatitud == 6) {
                strDirAprox = "CVA";
            }
            else if(dirExatitud == 7) {
                strDirAprox = "BAP";
            }
            else if(dirExatitud  ==8) {
                strDirAprox = "BAC";
            }
            else if(dirExatitud == 9) {
                strDirAprox = "BAA";
            }

            return strDirAprox;
        }

        // Get ItemFilter for filtering items by name, code or address
        public ItemFilter getItemFilter() {
            // Same object as getFilter returns.
            return _itemFilter;
        }

        @Override
        public Filter getFilter() {
            return _itemFilter;
        }

        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching is a case-insensitive substring test on the lowercased query; an empty
                // query matches every item.
                String filterString = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();

                // Runs on the filter's worker thread and reads the original list as it is at that
                // moment.
                final ArrayList<Item> list = _itemsOriginal;
                int count = list.size();
                // Sized to the full count, since at most every item can match.
                final ArrayList<Item> nlist = new ArrayList<Item>(count);

                for (int i = 0; i < count; i++) {
                    // get original item
                    final Item item = list.get(i);

                    // get properties
                    PointOfInterestDS.PDI pdi = item.getPdi();

                    // check filter and add to new list if it fulfill condition
                    if (pdi.getName().toLowerCase().contains(filterString) || pdi.getCode().toLowerCase().contains(filterString) || pdi.getAddress().toLowerCase().contains(filterString)) {
                        // Besides building the result list, the pass sets each item's flag, and
                        // onDataChanged uses those flags for marker visibility.
                        nlist.add(item);
                        item.setFiltered(true);
                    }
                    else
                        item.setFiltered(false);
                }

                // The result list keeps the order of the original list, so the current sort order
                // is kept.
                results.values = nlist;
                results.count = nlist.size();

                return results;
            }

            /**
             * Runs on the UI thread: swaps in the new filtered list and notifies, which redraws
             * the rows and triggers onDataChanged.
             */
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // populate list with results
                _itemsFiltered = (ArrayList<Item>) results.values;
                // notify that data changed
                notifyDataSetChanged();
            }

        }

        /**
         * One row: the PDI, plus state added by the activity, which includes the distance, load
         * index, filter flag and marker.
         */
        public static class Item {
            private PointOfInterestDS.PDI _pdi;
            /**
             * A boxed Double so that null can mean no distance known.
             */
            private Double _distance;
            /**
             * 1-based position in the load order, set by populateItems.
             */
            private int _index;
            /**
             * True when the PDI matches the current search text.
             */
            private boolean _filtered;
            /**
             * Null when the PDI has no usable coordinates or markers have not been built yet.
             */
            private Marker _marker;

            public PointOfInterestDS.PDI getPdi() {
                return _pdi;
            }

            public void setPdi(PointOfInterestDS.PDI pdi) {
                _pdi = pdi;
            }

            public Double getDistance() {
                return _distance;
            }

            public void setDistance(Double distance) {
                _distance = distance;
            }

            public int getIndex() {
                return _index;
            }

            public void setIndex(int index) {
                _index = index;
            }

            public boolean isFiltered() {
                return _filtered;
            }

            public void setFiltered(boolean filtered) {
                _filtered = filtered;
            }

            public Marker getMarker() {
                return _marker;
            }

            public void setMarker(Marker marker) {
                _marker = marker;
            }

            // Comparator for sort items by name
            public static class NameComparator implements Comparator<Item>
            {
                public int compare(Item left, Item right) {
                    // Case-sensitive name order.
                    return left.getPdi().getName().compareTo(right.getPdi().getName());
                }
            }

            // Comparator for sort items by code
            public static class CodeComparator implements Comparator<Item>
            {
                public int compare(Item left, Item right) {
                    // Case-sensitive code order.
                    return left.getPdi().getCode().compareTo(right.getPdi().getCode());
                }
            }

            // Comparator for sort items by index
            public static class SequenceComparator implements Comparator<Item>
            {
                public int compare(Item left, Item right) {
                    // Ascending index, which is load (route) order.
                    return Integer.valueOf(left.getIndex()).compareTo(right.getIndex());
                }
            }

            // Comparator for sort items by distance; items without distance go last
            public static class DistanceComparator implements Comparator<Item>
            {
                /**
                 * A null distance is treated as Double.MAX_VALUE, and two nulls compare by index,
                 * so {null index 2, 500 m, null index 1} sorts as 500 m, index 1, index 2.
                 */
                public int compare(Item left, Item right) {
                    if (left.getDistance() == null && right.getDistance() == null)
                        return Integer.valueOf(left.getIndex()).compareTo(right.getIndex());
                    else if (left.getDistance() == null)
                        return Double.valueOf(Double.MAX_VALUE).compareTo(right.getDistance());
                    else if (right.getDistance() == null)
                        return left.getDistance().compareTo(Double.valueOf(Double.MAX_VALUE));
                    else
                        return left.getDistance().compareTo(right.getDistance());
                }
            }
        }
    }
}
