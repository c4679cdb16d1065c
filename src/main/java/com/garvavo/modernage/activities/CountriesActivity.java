/*
 * Shows a list of other countries, either as targets for the order in the "OrderCountryType" extra
 * or, when that type is FREE_COUNTRY or a "mission" extra is present, as free countries. onCreate
 * fills a fixed header row above the list, creates exactly one of the two adapters and wires the
 * header labels as sort toggles. The current sort type lives in sortCountyType. Every refresh goes
 * through updateCountriesList, which hands that sort type to whichever adapter exists. The
 * CountryDeleted and AnnexedCountryUpdated callbacks and onStart all reuse that path, and
 * updateArrow keeps the header arrows in step with the sort.
 */
package com.garvavo.modernage.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.CountriesFreeAdapter;
import com.garvavo.modernage.adapters.CountriesSortAdapter;
import com.garvavo.modernage.controllers.AnnexationController;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.enums.OrderCountryType;
import com.garvavo.modernage.enums.SortCountyType;
import com.garvavo.modernage.factories.EmblemFactory;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.updated.AnnexedCountryUpdated;
import com.garvavo.modernage.updated.CountryDeleted;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigInteger;

public class CountriesActivity extends BaseActivity implements CountryDeleted, AnnexedCountryUpdated {

    private RecyclerView countriesRecView;
    private CountriesSortAdapter adapter;
    private CountriesFreeAdapter freeAdapter;
    private OrderCountryType orderType;
    private SortCountyType sortCountyType;

    private ImageView arrowCountry;
    private ImageView arrowPotential;
    private OpenSansTextView textPotential;
    private OpenSansTextView textCountry;
    private OpenSansTextView noCountries;

    private ViewStub viewStub;
    private ImageView myCountryImage;
    private OpenSansTextView myCountryName;
    private OpenSansTextView myStrengthArmy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_countries);

        Glide.with(this)
                .load(R.drawable.ic_staff_background)
                .into(backgroundView);

        // The order type is also stored on the top activity record held by GameEngineController,
        // so other screens can read it back.
        orderType = (OrderCountryType) getIntent().getSerializableExtra("OrderCountryType");
        GameEngineController.getTopActivity().setCountryType(orderType);

        // A mission extra overrides the requested order type and switches the screen to the
        // free-country list. The mission itself is stored on the top activity record as its string
        // form.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("mission")){
            MissionType mission = MissionType.fromString(getIntent().getExtras().getString("mission"));

            GameEngineController.getTopActivity().setMission(mission.toString());

            orderType = OrderCountryType.FREE_COUNTRY;
        }

        // Sorting starts at NAME_DOWN, and each header click then flips between a paired down and
        // up type.
        sortCountyType = SortCountyType.NAME_DOWN;

        viewStub = findViewById(R.id.fixedAttack);
        // The stub is inflated once here, but the viewStub field is kept. After inflation, setting
        // the stub's visibility is passed on to the inflated header, which updateListVisibility
        // relies on to hide it.
        View inflated = viewStub.inflate();
        inflated.setVisibility(View.VISIBLE);
        myCountryImage = inflated.findViewById(R.id.countryImage);
        myCountryName = inflated.findViewById(R.id.countryName);
        myStrengthArmy = inflated.findViewById(R.id.potentialValue);

        // The header has three modes: the player's own country for normal orders, an "all annexed
        // states" entry when free countries are shown and some are annexed, and a bare row with
        // its send controls hidden otherwise.
        if (orderType != OrderCountryType.FREE_COUNTRY) {
            inflated.findViewById(R.id.sendButton).setVisibility(View.GONE);
            inflated.findViewById(R.id.sendImage).setVisibility(View.GONE);
            PlayerCountry country = PlayerCountry.getInstance();
            Bitmap bitmap = EmblemFactory.ourInstance().getEmblemById(country.getId());
            myCountryImage.setImageBitmap(bitmap);
            myCountryName.setText(country.getResByNameCountry());
            // The army potential is divided by ten before display, and BigInteger division
            // truncates, so a potential of 1234 is shown as 123.
            NumberHelp.set(myStrengthArmy, PlayerCountry.getInstance().getMilitaryTotalPotential().divide(BigInteger.TEN));

            // The additional tutorial only advances from this screen when the order is espionage.
            if (InteractiveController.getInstance().isAdditionalTutorialStarted() &&
                    orderType.equals(OrderCountryType.ESPIONAGE)) {
                InteractiveController.getInstance().incAdditionalStep();
                InteractiveController.getInstance().missionTutorialUiLoaded((ViewGroup) findViewById(android.R.id.content));
            }
        } else if (!AnnexationController.getInstance().getAnnexedCountries().isEmpty()) {
            // The value column is hidden in this mode, so the name container is given weight 85 to
            // take up the freed width.
            final LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) findViewById(R.id.countryNameContainer).getLayoutParams();
            textParams.weight = 85.0f;
            findViewById(R.id.valueContainer).setVisibility(View.GONE);
            myCountryImage.setImageBitmap(ResByName.countryEmblemById(181));
            myCountryName.setText(R.string.title_all_annexed_states);
            Glide.with(GameEngineController.getContext())
                    .load(R.drawable.ic_order_info)
                    .into((ImageView) findViewById(R.id.sendImage));

            findViewById(R.id.sendButton).setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View view) {
                    // The event carries id -1 rather than the id of any single country.
                    GameEngineController.onEvent(EventType.ALL_ANNEXED_COUNTRIES, new BundleUtil().id(-1).get());
                }
            });

            if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                InteractiveController.getInstance().incAdditionalStep();
                InteractiveController.getInstance().missionTutorialUiLoaded((ViewGroup) findViewById(android.R.id.content));
            }
        } else {
            inflated.findViewById(R.id.sendButton).setVisibility(View.GONE);
            inflated.findViewById(R.id.sendImage).setVisibility(View.GONE);
            inflated.findViewById(R.id.divider).setVisibility(View.GONE);
        }

        sortCountyType = SortCountyType.NAME_DOWN;
        noCountries = findViewById(R.id.noCountries);
        countriesRecView = findViewById(R.id.countriesRecView);
        arrowCountry = findViewById(R.id.arrowCountry);
        arrowPotential = findViewById(R.id.arrowPotential);
        textPotential = findViewById(R.id.textPotential);
        textCountry = findViewById(R.id.textCountry);
        // Turning off motion splitting stops two rows from being touched at the same time.
        countriesRecView.setMotionEventSplittingEnabled(false);

        // The text label and the arrow of each column share the same toggle, so tapping either one
        // has the same effect.
        setOnClickSort(textPotential, SortCountyType.POWER_DOWN, SortCountyType.POWER_UP);
        setOnClickSort(arrowPotential, SortCountyType.POWER_DOWN, SortCountyType.POWER_UP);
        setOnClickSort(textCountry, SortCountyType.NAME_DOWN, SortCountyType.NAME_UP);
        setOnClickSort(arrowCountry, SortCountyType.NAME_DOWN, SortCountyType.NAME_UP);

        // A GridLayoutManager with a span count of 1 lays the rows out as a single-column list. An
        // empty free list is swapped for the noCountries message straight away.
        if (orderType == OrderCountryType.FREE_COUNTRY) {
            freeAdapter = new CountriesFreeAdapter();
            countriesRecView.setAdapter(freeAdapter);
            if (freeAdapter.getItemCount() == 0) {
                countriesRecView.setVisibility(View.GONE);
                noCountries.setVisibility(View.VISIBLE);
            }
            countriesRecView.setLayoutManager(new GridLayoutManager(this, 1));
            // In the free-country list, the potential column header is relabelled as the tension
            // level.
            textPotential.setText(R.string.title_tension_level);
            HighlightController.getInstance().uiLoaded((ViewGroup) findViewById(android.R.id.content));
        } else {
            // Army values are refreshed before the sort adapter is built, so that sorting by power
            // uses current numbers.
            CountriesController.getInstance().updateAllCountryArmy();
            adapter = new CountriesSortAdapter(this, orderType);
            countriesRecView.setAdapter(adapter);
            countriesRecView.setLayoutManager(new GridLayoutManager(this, 1));
        }
        updateArrow();
    }

    /**
     * The list is rebuilt on every start, so changes made while the screen was stopped are shown
     * when it comes back.
     */
    @Override
    protected void onStart() {
        super.onStart();
        updateCountriesList();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A click selects sort1 unless sort1 is already active, in which case it selects sort2. For
     * example, starting from NAME_DOWN, tapping the potential column gives POWER_DOWN, tapping it
     * again gives POWER_UP, and a third tap gives POWER_DOWN again.
     */
    public void setOnClickSort(View v, final SortCountyType sort1, final SortCountyType sort2) {
        v.setOnClickListener(view -> {

            if (sortCountyType == sort1) {
                sortCountyType = sort2;
            } else {
                sortCountyType = sort1;
            }
            updateCountriesList();
            updateArrow();
        });
    }

    /**
     * The free adapter is checked first. The sort type is set on the calling thread, and the data
     * rebuild is posted through runOnUiThread.
     */
    public void updateCountriesList() {
        if (freeAdapter != null) {
            freeAdapter.setSortCountyType(sortCountyType);
            runOnUiThread(() -> freeAdapter.updateAnnexedCountries());
        }else if (adapter != null) {
            adapter.setSortCountyType(sortCountyType);
            runOnUiThread(() -> adapter.updateCountries());
        }
    }

    /**
     * An unmatched sort type falls through to the NAME_DOWN branch. A scaleY of -1 mirrors an
     * arrow vertically to show an UP order, and the RELATION types share the potential column's
     * arrow.
     */
    public void updateArrow() {
        runOnUiThread(() -> {
            switch (sortCountyType) {
                default:
                case NAME_DOWN:
                    arrowCountry.setVisibility(View.VISIBLE);
                    arrowCountry.setScaleY(1.0f);
                    arrowPotential.setVisibility(View.INVISIBLE);
                    break;
                case NAME_UP:
                    arrowCountry.setVisibility(View.VISIBLE);
                    arrowCountry.setScaleY(-1.0f);
                    arrowPotential.setVisibility(View.INVISIBLE);
                    break;
                case RELATION_DOWN:
                case POWER_DOWN:
                    arrowCountry.setVisibility(View.INVISIBLE);
                    arrowPotential.setVisibility(View.VISIBLE);
                    arrowPotential.setScaleY(1.0f);
                    break;
                case POWER_UP:
                case RELATION_UP:
                    arrowCountry.setVisibility(View.INVISIBLE);
                    arrowPotential.setVisibility(View.VISIBLE);
                    arrowPotential.setScaleY(-1.0f);
                    break;
            }
        });
    }

    /**
     * A deletion can empty the free list, so the list's visibility is checked again after the
     * refresh.
     */
    @Override
    public void countryDeleted(int countryId) {
        updateCountriesList();
        updateListVisibility();
    }

    @Override
    public void tensityChanged() {
        updateCountriesList();
    }

    @Override
    public void countryUpdated() {
        updateCountriesList();
    }

    /**
     * This only acts on the free list. An empty list hides both the recycler and the inflated
     * header behind the noCountries message.
     */
    private void updateListVisibility() {
        runOnUiThread(() -> {
            if (freeAdapter != null) {
                if (freeAdapter.getItemCount() == 0) {
                    countriesRecView.setVisibility(View.GONE);
                    viewStub.setVisibility(View.GONE);
                    noCountries.setVisibility(View.VISIBLE);
                } else {
                    countriesRecView.setVisibility(View.VISIBLE);
                    noCountries.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The runnable checks adapter for null again because it runs later, on the UI thread.
     */
    public void updateCountriesSortAdapter(){
        if (adapter != null){
            runOnUiThread(() -> {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

}
