/*
 * Remembers which tutorial screens have been shown by keeping them in a persisted set.
 * wasTutorialShown and addShownTutorial both work under that set's lock, and every add is saved at
 * once.
 */
package pl.wp.sport.data.db;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.Executor;

import pl.wp.android.tools.database.nosqlsimpleserial.DbHashSet;
import pl.wp.sport.util.TutorialHelper.TutorialScreen;

public class DataManagerTutorial extends ADataManager implements IDataManagerTutorial {

    private final DbHashSet<TutorialScreen> mEnumShowcaseDbHashSet;

    public DataManagerTutorial(Context pContext, Executor pExecutor, Handler pHandler) {
        super(pContext, pExecutor, pHandler);

        mEnumShowcaseDbHashSet = new DbHashSet<TutorialScreen>(pContext, "mEnumShowcaseDbHashSet1");
    }

    @Override
    public boolean wasTutorialShown(TutorialScreen tutorialScreen) {
        synchronized (mEnumShowcaseDbHashSet.getLock()) {
            return mEnumShowcaseDbHashSet.get().contains(tutorialScreen);
        }
    }

    /**
     * Adding a screen that is already present leaves the set unchanged but still saves it.
     */
    @Override
    public void addShownTutorial(TutorialScreen tutorialScreen) {
        synchronized (mEnumShowcaseDbHashSet.getLock()) {
            mEnumShowcaseDbHashSet.get().add(tutorialScreen);
            mEnumShowcaseDbHashSet.save();
        }
    }
}
