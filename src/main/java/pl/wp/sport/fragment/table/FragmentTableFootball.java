/*
 * Builds the cell list for a football league standings screen from the table held by the
 * AFragmentTable base. getData chooses one of four results: a loading or no-connection cell, a
 * flat team list, a team list split in two, or one section per group. For a loaded table it then
 * appends a league-specific legend from getLegend and a trailing BlankCell. isPodzialNaGrupy
 * decides, from the first team's record alone, whether the EnumLeague.ek table is split into two
 * labelled halves.
 */
package pl.wp.sport.fragment.table;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.wp.android.tools.components.cells.IXdCell;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.cells.BlankCell;
import pl.wp.sport.cells.FootballResultCell;
import pl.wp.sport.cells.LegendHeaderCell;
import pl.wp.sport.cells.MatchResultSpacerCell;
import pl.wp.sport.cells.NoConnectionCell;
import pl.wp.sport.cells.ProgressCell;
import pl.wp.sport.cells.ResultLegendItemCell;
import pl.wp.sport.cells.TableHeaderFootballCell;
import pl.wp.sport.data.model.EnumLeague;
import pl.wp.sport.data.model.results.Score;
import pl.wp.sport.data.model.results.Table;

public class FragmentTableFootball extends AFragmentTable {

	@Override
	protected Table.EnumGroup getGroup() {
		return Table.EnumGroup.teams;
	}

	/**
	 * Stores the league under the "League" argument key and keeps the instance across
	 * configuration changes; the other AFragmentTable factories in this package do the same.
	 */
	public static FragmentTableFootball newInstance(EnumLeague league) {
		FragmentTableFootball f = new FragmentTableFootball();
		Bundle args = new Bundle();
		args.putSerializable("League", league);
		f.setArguments(args);
		f.setRetainInstance(true);
		return f;
	}

	@Override
	public ArrayList<IXdCell> getData() {
		ArrayList<IXdCell> cells = new ArrayList<IXdCell>();
		// Nothing is built while the fragment is detached, so an empty list is returned in that
		// state.
		if (isAdded()) {
			if (getTable() == null) {
				// With no table yet, a spinner is shown while online or before the first load has
				// finished; the no-connection cell appears only when offline after a completed
				// load.
				if (ApplicationSport.isNetworkConnected() || !getDataLoaded())
					cells.add(new ProgressCell());
				else cells.add(new NoConnectionCell());
			} else {
				if (getTable().getTeams() != null && getTable().getTeams().size() > 0) {
					cells.add(new TableHeaderFootballCell());
					// Only EnumLeague.ek can be split. The labels go in front of rows 0 and 8, so
					// the first eight teams fall under the first label and the rest under the
					// second; a table of eight or fewer teams gets only the first label.
					if (getLeague() == EnumLeague.ek && isPodzialNaGrupy(getTable().getTeams())) {
						for (int i = 0; i < getTable().getTeams().size(); i++) {
							if (i == 0) {
								cells.add(new MatchResultSpacerCell("Grupa A (Mistrzowska)"));
							} else if (i == 8) {
								cells.add(new MatchResultSpacerCell("Grupa B (Spadkowa)"));
							}
							Score s = getTable().getTeams().get(i);
							// Each row gets the total team count, while grouped rows further down
							// receive 0.
							cells.add(new FootballResultCell(s, getLeague(), getTable().getTeams().size()));
						}
					} else {
						for (Score s : getTable().getTeams()) {
							cells.add(new FootballResultCell(s, getLeague(), getTable().getTeams().size()));
						}
					}
				} else if (getTable().getGroups() != null && getTable().getGroups().size() > 0) {
					cells.add(new TableHeaderFootballCell());
					// Sections follow the map's iteration order, each headed by its key.
					for (Map.Entry<String, List<Score>> gr : getTable().getGroups().entrySet()) {
						cells.add(new MatchResultSpacerCell(gr.getKey()));
						for (Score s : gr.getValue()) {
							cells.add(new FootballResultCell(s, getLeague(), 0));
						}
					}
				}
				// A non-null table with neither teams nor groups still gets the legend and the
				// blank cell.
				if(isAdded()){
					cells.addAll(getLegend());
				}
				cells.add(new BlankCell());
			}
		}
		return cells;
	}

	private ArrayList<IXdCell> getLegend() {
		ArrayList<IXdCell> cells = new ArrayList<IXdCell>();
		cells.add(new LegendHeaderCell());
		int i = 1;
		// The counter i numbers the first three legend items in sequence, counting only those that
		// apply: for EnumLeague.en they are 1, 2 and 3, for EnumLeague.ek the two present are 1
		// and 2, and for EnumLeague.el the single one is 1.
		if (getLeague() == EnumLeague.en || getLeague() == EnumLeague.de || getLeague() == EnumLeague.es || getLeague() == EnumLeague.it || getLeague() == EnumLeague.fr || getLeague() == EnumLeague.cl) {
			cells.add(new ResultLegendItemCell(R.drawable.background_circle_champion_league, "" + (i++) + "", "Liga Mistrzów", R.color.COLOR_WHITE));
		}
		if (getLeague() == EnumLeague.ek || getLeague() == EnumLeague.en || getLeague() == EnumLeague.de || getLeague() == EnumLeague.es || getLeague() == EnumLeague.it || getLeague() == EnumLeague.fr || getLeague() == EnumLeague.cl) {
			cells.add(new ResultLegendItemCell(R.drawable.background_circle_champion_league_elimination, "" + (i++) + "", "Eliminacje Ligi Mistrzów", R.color.COLOR_BLACK));
		}
		if (getLeague() == EnumLeague.ek || getLeague() == EnumLeague.en || getLeague() == EnumLeague.de || getLeague() == EnumLeague.es || getLeague() == EnumLeague.it || getLeague() == EnumLeague.fr || getLeague() == EnumLeague.cl || getLeague() == EnumLeague.el) {
			cells.add(new ResultLegendItemCell(R.drawable.background_circle_europe_league, "" + (i++) + "", "Liga Europy", R.color.COLOR_BLACK));
		}
		// These three items carry fixed labels "1", "10" and "11" instead of the counter, so
		// EnumLeague.de ends up with 1, 2, 3, then 10 and 11.
		if (getLeague() == EnumLeague.pl) {
			cells.add(new ResultLegendItemCell(R.drawable.background_circle_green, "1", "awans do Ekstraklasy", R.color.COLOR_WHITE));
		}
		if (getLeague() == EnumLeague.pl || getLeague() == EnumLeague.de) {
			cells.add(new ResultLegendItemCell(R.drawable.background_circle_drop_playoff, "10", "baraże o utrzymanie", R.color.COLOR_WHITE));
		}
		if (getLeague() == EnumLeague.ek || getLeague() == EnumLeague.pl || getLeague() == EnumLeague.en || getLeague() == EnumLeague.de || getLeague() == EnumLeague.es || getLeague() == EnumLeague.it || getLeague() == EnumLeague.fr) {
			cells.add(new ResultLegendItemCell(R.drawable.background_circle_drop, "11", "spadek", R.color.COLOR_WHITE));
		}
		// Column keys with drawable 0 are appended for every league.
		cells.add(new ResultLegendItemCell(0, "M", "rozegrane mecze", R.color.BLACK));
		cells.add(new ResultLegendItemCell(0, "B", "bilans bramkowy", R.color.BLACK));
		cells.add(new ResultLegendItemCell(0, "P", "punkty", R.color.BLACK));
		return cells;
	}

	/**
	 * Expects a non-empty list; getData ensures this by checking size > 0 before calling.
	 */
	private boolean isPodzialNaGrupy(List<Score> teams) {
		Score s = teams.get(0);
		// Over 30 games always returns true and under 28 always returns false. From 28 to 30,
		// points are compared with 3 per win plus 1 per draw: 18 wins and 6 draws give 60, so 27
		// points (below 55) return true and 60 points return false.
		if (s.getGames() <= 30) {
			if (s.getGames() < 28) {
				return false;
			} else {
				int pkt = s.getWon() * 3 + s.getTied();
				if (s.getPoints() < (pkt - 5)) {
					return true;
				} else {
					return false;
				}
			}
		} else {
			return true;
		}
	}
}
