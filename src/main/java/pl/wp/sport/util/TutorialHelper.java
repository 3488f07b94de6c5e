/*
 * Shows one-time onboarding sequences that highlight views on a screen one step at a time, and
 * records the screen as shown once its last step is dismissed. showTutorial builds the step list
 * for a screen and passes it to showWithRetry. showWithRetry waits, through up to the given number
 * of one-second retries, until every target view exists before starting. State is shared through
 * the static currentScreen and through the application's tutorial manager, which is checked before
 * showing and updated at the end.
 */
package pl.wp.sport.util;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.PointTarget;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.ArrayList;

import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;

public class TutorialHelper {

    public enum TutorialScreen {
        MAIN_ACTIVITY,
        TAB_RESULT,
        TAB_EKSTRAKLASA,
        TAB_EURO, TAB_NEWS, SETTINGS
    }

    /**
     * Last screen requested, kept for the life of the process and set before it is known whether
     * anything is shown.
     */
    private static TutorialScreen currentScreen;

    public interface TutorialListener {
        void onShown();
        void onDismissed();
    }

    public static boolean showTutorial(TutorialScreen screen, final Activity activity, final int retries, TutorialListener listener) {
        boolean result = true;

        // A repeated request for the same screen returns true at once, even if the earlier attempt
        // is still waiting for views or has given up.
        if (currentScreen == screen) {
            return result;
        }

        currentScreen = screen;

        final ShowcaseSequence sequence = new ShowcaseSequence(screen, listener);

        // TAB_NEWS and SETTINGS have no case, so nothing is shown and true is returned, though
        // currentScreen still changes.
        switch (screen) {
            case MAIN_ACTIVITY:
                sequence.addStep(R.id.main_home, R.string.TUT_START_TITLE_1, R.string.TUT_START_MSG_1, false)
                        .addStep(R.id.action_settings, R.string.TUT_START_TITLE_2, R.string.TUT_START_MSG_2, false);
                // result reflects only the first attempt, so a later retry that succeeds is not
                // reported back.
                result = showWithRetry(sequence, activity, retries);
                break;
            case TAB_EKSTRAKLASA:
                sequence.addStep(R.id.cell_promoted_category_results_bar_showcase, 0, R.string.TUT_EKSTRAKLASA_MSG_1, true);
                result = showWithRetry(sequence, activity, retries);
                break;
            case TAB_RESULT:
                sequence
                        .addStep(R.id.cell_match_result_schedule_button_showcase, 0, R.string.TUT_RESULTS_MSG_1, true)
                        .addStep(R.id.cell_match_center_layout, 0, R.string.TUT_RESULTS_MSG_2, false)
                        .addStep(R.id.cell_match_center_layout, 0, R.string.TUT_RESULTS_MSG_3, false);
                result = showWithRetry(sequence, activity, retries);
                break;
            case TAB_EURO:
                sequence
                        .addStep(R.id.euro_buttons_tv, 0, R.string.TUT_EURO_MSG_1, true);
                result = showWithRetry(sequence, activity, retries);
                break;
        }

        return result;
    }

    private static boolean showWithRetry(final ShowcaseSequence sequence, final Activity activity, final int retries) {
        boolean result = true;

        // A screen already marked shown returns true without looking at the views.
        if (!ApplicationSport.getTutorialManager().wasTutorialShown(sequence.screen)) {
            if (!sequence.allViewsPresent(activity)) {
                if (retries > 0) {
                    // retry after 1 second
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showWithRetry(sequence, activity, retries - 1);
                        }
                    }, 1000);
                }
                result = false;
            } else {
                sequence.startSequence(activity);
            }
        }
        return result;
    }

    static class ShowcaseSequence {

        class ShowcaseStep {
            public Point position;

            int viewId;

            int titleRes;
            int messageRes;
            boolean circular;

            public ShowcaseStep(int viewId, int titleRes, int messageRes, boolean circular) {
                this.titleRes = titleRes;
                this.messageRes = messageRes;
                this.viewId = viewId;
                this.circular = circular;
            }

        }

        /**
         * Steps are shown in the order they were added.
         */
        final ArrayList<ShowcaseStep> steps = new ArrayList<ShowcaseStep>();
        TutorialScreen screen;
        TutorialListener listener;

        ShowcaseSequence(TutorialScreen screen, TutorialListener listener) {
            this.screen = screen;
            this.listener = listener;
        }

        public ShowcaseSequence addStep(int viewId, int title, int message, boolean circular) {
            steps.add(new ShowcaseStep(viewId, title, message, circular));

            return this;
        }

        private void startSequence(Activity activity) {
            showStep(activity, 0);
        }

        /**
         * Progress is driven by the hide callback rather than a loop. Each hidden step calls
         * showStep with index + 1, and reaching steps.size() marks the screen as shown, so a
         * sequence not dismissed to the end is never recorded.
         */
        private void showStep(final Activity activity, final int index) {
            if (index >= steps.size()) {
                ApplicationSport.getTutorialManager().addShownTutorial(screen);
            } else {
                ShowcaseStep step = steps.get(index);
                ShowcaseView.Builder builder = new ShowcaseView.Builder(activity, step.circular);

                // A title or message id of 0 is skipped, which is why the TAB_* steps show a
                // message only.
                if (step.titleRes != 0) {
                    builder.setContentTitle(step.titleRes);
                }

                if (step.messageRes != 0) {
                    builder.setContentText(step.messageRes);
                }

                if (step.viewId != 0) {
                    builder.setTarget(new ViewTarget(step.viewId, activity));
                } else {
                    builder.setTarget(new PointTarget(step.position));
                }

                builder.setStyle(R.style.STYLE_SHOWCASE);

                builder.setShowcaseEventListener(new OnShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewHide(ShowcaseView showcase) {
                        // The listener hears onDismissed for this step before the next step is
                        // built.
                        int next = index + 1;
                        //tricky -> notify (dismiss) - show
                        if(listener!=null) {
                            listener.onDismissed();
                        }
                        showStep(activity, next);
                    }

                    @Override
                    public void onShowcaseViewDidHide(ShowcaseView showcase) {
                    }

                    @Override
                    public void onShowcaseViewShow(ShowcaseView showcase) {
                        if(listener!=null){
                            listener.onShown();
                        }
                    }
                }).build();
            }
        }

        /**
         * Stops at the first missing view, so the views of all steps must exist at the same moment
         * for the sequence to start.
         */
        public boolean allViewsPresent(Activity activity) {
            boolean result = true;

            for (ShowcaseStep step : steps) {
                if (activity.findViewById(step.viewId) == null) {
                    result = false;
                    break;
                }
            }

            return result;
        }
    }
}
