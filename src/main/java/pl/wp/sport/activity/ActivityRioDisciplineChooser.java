/*
 * Lets the user pick a discipline from a searchable list and hands the choice back to the caller.
 * Disciplines come from the Rio 2016 manager, with an "all disciplines" entry of id 0 placed
 * first. XdList pulls its rows from getData, which shows an error row, a progress row, a
 * no-results row or one cell per filtered discipline, marking the one whose id matches the current
 * selection. Typing in the search view narrows the filtered list, and a tap stores the choice with
 * the manager, sets the result and closes the screen with a slide.
 */
package pl.wp.sport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import pl.wp.android.tools.components.IListDataProvider;
import pl.wp.android.tools.components.XdList;
import pl.wp.android.tools.components.cells.IXdCell;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.activity.base.ActivityBase;
import pl.wp.sport.cells.EmptyListCell;
import pl.wp.sport.cells.ProgressCell;
import pl.wp.sport.cells.RioDisciplineChooserCell;
import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.model.rio2016.RioDiscipline;
import pl.wp.sport.util.TextUtils2;

public class ActivityRioDisciplineChooser extends ActivityBase implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener, IListDataProvider {

    private Toolbar toolbar;

    private XdList disciplineList;

    /**
     * Never null after loadContent; it defaults to the "all" entry.
     */
    private RioDiscipline selectedDiscipline = null;

    /**
     * filteredDisciplines stays null until the first non-empty load and after that is a separate
     * list that search refills; allDisciplines is the loaded list with "all" at index 0.
     */
    private List<RioDiscipline> filteredDisciplines;
    private List<RioDiscipline> allDisciplines;

    /**
     * Set by an error, or by a load that brings nothing when no data has arrived before; getData
     * checks it first.
     */
    private boolean noData = false;

    @Override
    public int getLayoutId() {
        return R.layout.layout_activity_rio_discipline_chooser;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_search, menu);
        // The listener is attached only when the inflated menu really has a SearchView at
        // menu_search.
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        SearchView searchView = null;
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
            searchView.setQueryHint(getResources().getString(R.string.STR_SEARCH));
        }
        return true;
    }

    @Override
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.activity_rio_discipline_chooser_toolbar);
        disciplineList = (XdList) findViewById(R.id.activity_rio_discipline_chooser_list);

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slide transition is applied on leaving, matching the one used after a tap on
                // a row.
                finish();
                overridePendingTransition(R.anim.anim_translation_out_finish, R.anim.anim_translation_in_finish);
            }
        });

        // The list asks this activity for its rows through IListDataProvider.getData.
        disciplineList.init(LayoutInflater.from(this), this);
        disciplineList.setOnItemClickListener(this);
    }

    @Override
    public void loadContent() {
        // A selection passed by the caller is kept; without one, "all" is selected, so getData can
        // compare ids safely.
        loadSelectedDiscipline();

        if (selectedDiscipline == null) {
            selectedDiscipline = createAllDisciplinesItem();
        }

        ApplicationSport.getRio2016Manager().getDisciplines(dataHandler, false);
        // Reloading straight away shows the progress row until dataHandler answers.
        disciplineList.reloadData();
    }

    private void loadSelectedDiscipline() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // getParcelable returns null when the key is absent, which loadContent then
                // replaces with "all".
                selectedDiscipline = bundle.getParcelable("BUNDLE_SELECTED_DISCIPLINE");
            }
        }
    }

    private final IDataHandler<List<RioDiscipline>> dataHandler = new IDataHandler<List<RioDiscipline>>() {

        @Override
        public void onData(List<RioDiscipline> data, Source source) {
            // A null or empty result keeps any earlier lists; for example, an empty first load
            // sets noData, while an empty load after a good one leaves the old rows in place.
            if (data != null && data.size() > 0) {
                allDisciplines = data;
                allDisciplines.add(0, createAllDisciplinesItem());
                // The filtered list is a separate copy, so clearing it during a search does not
                // empty allDisciplines.
                filteredDisciplines = new ArrayList<>(allDisciplines);
            }
            noData = filteredDisciplines == null;
            disciplineList.reloadData();
        }

        @Override
        public void onError(Exception exception, Source source) {
            // Any error replaces even rows loaded earlier, because getData checks noData before
            // anything else.
            noData = true;
            disciplineList.reloadData();
        }
    };

    @Override
    public void setupActionBar(ActionBar actionBar) {

    }

    @Override
    public EnumSet getHandledEvents() {
        return null;
    }

    @Override
    public void onIncomingEvent(Enum event, Object data) {

    }

    @Override
    public ArrayList<IXdCell> getData() {
        ArrayList<IXdCell> data = new ArrayList<>();

        if (noData) {
            data.add(new EmptyListCell(getResources(), EmptyListCell.EmptyListType.NO_DATA_UNIVERSAL));
        } else if (filteredDisciplines == null) {
            data.add(new ProgressCell());
        } else if (filteredDisciplines.size() == 0) {
            data.add(new EmptyListCell(getResources(), EmptyListCell.EmptyListType.NO_SEARCH_RESULTS));
        } else {

            for (RioDiscipline rioDiscipline : filteredDisciplines) {
                // Rows are matched by id, so the "all" entry (id 0) is the one marked when the
                // caller passed no discipline.
                boolean selected = rioDiscipline.getId() == selectedDiscipline.getId();
                data.add(new RioDisciplineChooserCell(rioDiscipline, selected));
            }
        }

        return data;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // A tap is ignored unless pos falls inside the filtered list, which covers the progress
        // and empty rows shown when that list is null or empty.
        if (filteredDisciplines != null && filteredDisciplines.size() > pos) {
            selectedDiscipline = filteredDisciplines.get(pos);
            disciplineList.reloadData();

            Intent intent = new Intent();
            // For "all" the result is still RESULT_OK but has no extra, so callers read a missing
            // extra as "all".
            if (selectedDiscipline.getId() != 0) {
                intent.putExtra("BUNDLE_SELECTED_DISCIPLINE", (Parcelable) selectedDiscipline);
            }
            setResult(RESULT_OK, intent);
            // The Rio manager keeps the choice as the selected discipline; "all" clears it.
            ApplicationSport.getRio2016Manager().setSelectedRioDisciplineId(selectedDiscipline.getId() != 0 ? selectedDiscipline : null);
            finish();
            overridePendingTransition(R.anim.anim_translation_out_finish, R.anim.anim_translation_in_finish);
        }
    }

    private RioDiscipline createAllDisciplinesItem() {
        RioDiscipline disciplineAll = new RioDiscipline();
        disciplineAll.setId(0);
        disciplineAll.setName(getResources().getString(R.string.STR_ALL_DISCIPLINES));
        return disciplineAll;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting does nothing further, since filtering already happens on every change to the
        // text.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each discipline's normalised name is tested with a plain contains, so an empty query
        // matches every entry, "all" included.
        String phrase = TextUtils2.normalizePolish(newText);
        // nothing to filter until the disciplines have been loaded
        if (filteredDisciplines == null || allDisciplines == null) {
            return false;
        }
        filteredDisciplines.clear();
        for (RioDiscipline discipline : allDisciplines) {
            if (discipline.getNormalizedName().contains(phrase)) {
                filteredDisciplines.add(discipline);
            }
        }
        disciplineList.reloadData();
        // Returning false leaves the search view's default handling of the change in place.
        return false;
    }

}
