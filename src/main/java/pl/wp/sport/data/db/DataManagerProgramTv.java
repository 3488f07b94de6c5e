/*
 * Caches TV programme lists in a separate DbArrayList store for each TvEvent value and serves them
 * asynchronously. A request runs on the executor: it optionally downloads the event's programmes
 * and replaces that store, then reads a sorted copy back. The result is posted to the handler's
 * thread together with its source. A failed download posts onError and then still posts the stored
 * list.
 */
package pl.wp.sport.data.db;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import pl.wp.android.tools.database.nosqlsimpleserial.DbArrayList;
import pl.wp.sport.data.handler.DataHandlerProxy;
import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.handler.IDataHandler.Source;
import pl.wp.sport.data.model.ProgramTV;
import pl.wp.sport.data.provider.DataProviderProgramTv;
import pl.wp.sport.data.provider.IDataProviderProgramTv;

public class DataManagerProgramTv
		extends ADataManager
		implements IDataManagerProgramTv {

	/**
	 * One store per TvEvent value is created in the constructor, so the map's keys are fixed after
	 * construction.
	 */
	private final Map<TvEvent, DbArrayList<ProgramTV>> mProgramTvDbArrayList = new HashMap<>();

	private final IDataProviderProgramTv mDataProvider;

	public DataManagerProgramTv(
			Context pContext,
			Executor pExecutor,
			Handler pHandler) {

		super(pContext, pExecutor, pHandler);

		for (TvEvent eTvEvent : TvEvent.values()) {
			mProgramTvDbArrayList.put(eTvEvent, new DbArrayList<ProgramTV>(pContext, "mProgramTVDbArrayList" + eTvEvent.getName() + "1"));
		}

		mDataProvider = new DataProviderProgramTv(pContext);
	}

	@Override
	public void getAllPrograms(
			IDataHandler<List<ProgramTV>> pHandler,
			boolean pUpdateFromWs) {

		mLog.d("getAllPrograms");

		// All programmes are the ones stored under TvEvent.NONE.
		getEventPrograms(TvEvent.NONE, pHandler, pUpdateFromWs);
	}

	@Override
	public void getEventPrograms(
			final TvEvent pEvent,
			IDataHandler<List<ProgramTV>> pHandler,
			final boolean pUpdateFromWs) {

		mLog.d("getEventPrograms");

		final DataHandlerProxy<List<ProgramTV>> handlerProxy = new DataHandlerProxy<>(pHandler);

		getExecutor()
				.execute(new Runnable() {
					@Override
					public void run() {
						getEventProgramsSync(pEvent, handlerProxy, pUpdateFromWs);
					}
				});

	}

	private void getEventProgramsSync(
			final TvEvent pEvent,
			final DataHandlerProxy<List<ProgramTV>> pHandlerProxy,
			boolean pUpdateFromWs) {

		if (pUpdateFromWs) {

			try {

				List<ProgramTV> list = mDataProvider.downloadProgramTvForEvent(pEvent);

				updateProgramTv(pEvent, list);
			} catch (final Exception e) {
				// Clearing the flag makes the following data post report LOCAL_DB after the error.
				pUpdateFromWs = false;
				getHandler()
						.post(new Runnable() {
							@Override
							public void run() {
								pHandlerProxy.onError(e, Source.WEB_SERVICE);
							}
						});

			}
		}

		final List<ProgramTV> programList = getProgramTv(pEvent);
		// Sorts a copy in ProgramTV's natural order; the stored order is unchanged.
		Collections.sort(programList);

		final Source source;

		if (pUpdateFromWs) {
			source = Source.WEB_SERVICE;
		} else {
			source = Source.LOCAL_DB;
		}

		//post data
		getHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						pHandlerProxy.onData(programList, source);
					}
				});

	}

	private List<ProgramTV> getProgramTv(TvEvent pEvent) {
		DbArrayList<ProgramTV> dbList = mProgramTvDbArrayList.get(pEvent);

		ArrayList<ProgramTV> list;
		if (dbList == null) {
			list = new ArrayList<>();
		} else {
			synchronized (dbList.getLock()) {
				// The copy is taken under the store's lock, so later replacements do not affect
				// the list already handed out.
				list = new ArrayList<>(dbList.get());
			}
		}
		return list;
	}


	private void updateProgramTv(TvEvent pEvent, List<ProgramTV> pProgramTVList) {

		// A null or empty download keeps the previous programmes, yet the caller still sees
		// WEB_SERVICE as the source.
		if (pProgramTVList == null || pProgramTVList.size() == 0) {
			return;
		}

		DbArrayList<ProgramTV> dbList = mProgramTvDbArrayList.get(pEvent);

		if (dbList != null) {
			synchronized (dbList.getLock()) {
				dbList.get().clear();
				dbList.get().addAll(pProgramTVList);
				dbList.save();
			}
		}
	}


}
