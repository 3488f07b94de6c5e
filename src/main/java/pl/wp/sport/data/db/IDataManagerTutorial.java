/*
 * Records which tutorial screens have been shown and answers whether a given screen was.
 */
package pl.wp.sport.data.db;

import pl.wp.sport.util.TutorialHelper;

public interface IDataManagerTutorial
{
    boolean wasTutorialShown(TutorialHelper.TutorialScreen screen);

    void addShownTutorial(TutorialHelper.TutorialScreen tutorialScreen);
}
