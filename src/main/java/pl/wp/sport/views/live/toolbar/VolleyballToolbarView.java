/*
 * Fills in and animates a live volleyball toolbar. bindView looks up every view in the inflated
 * layout. bindLive sets team names, logos and set chips, and updateLive switches between the
 * pre-match countdown and the score panel by status. updateSocket refreshes the score from a
 * socket team list. Sizes are gathered in three steps: initialize computes the collapsed height,
 * attachView records laid-out widths, heights and margins, and onHeightMeasured records the name
 * heights. createAnimators then builds four ValueAnimators that move each view from its current
 * layout values toward either those recorded values or fixed collapsed targets.
 */
package pl.wp.sport.views.live.toolbar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pl.wp.sport.R;
import pl.wp.sport.data.model.live.Live;
import pl.wp.sport.data.model.live.PartScores;
import pl.wp.sport.data.model.live.RelationWebSocket;
import pl.wp.sport.data.model.queue.Team;
import pl.wp.sport.util.DisplayUtils;
import pl.wp.sport.util.TextUtils2;

public class VolleyballToolbarView implements ToolbarLiveView.ToolbarContent {
    private TextView remainingTimeText;
    private TextView startTimeText;
    private TextView leftNameText;
    private TextView rightNameText;
    private ImageView leftLogo;
    private ImageView rightLogo;
    private View statsContainer;
    private TextView resultText;
    /**
     * Six set slots, matched by updateSets to part ids 1 through 6; a part whose id falls outside
     * that range has no slot and is never shown.
     */
    protected View set1Container;
    protected TextView set1Name;
    protected TextView set1Score;
    protected View set2Container;
    protected TextView set2Name;
    protected TextView set2Score;
    protected View set3Container;
    protected TextView set3Name;
    protected TextView set3Score;
    protected View set4Container;
    protected TextView set4Name;
    protected TextView set4Score;
    protected View set5Container;
    protected TextView set5Name;
    protected TextView set5Score;
    protected View set6Container;
    protected TextView set6Name;
    protected TextView set6Score;
    private TextView statusText;
    private View resultContainer;
    private View beforeMatchContainer;
    private View afterMatchContainer;
    private View backButton;
    private HorizontalScrollView teamBottomContainer;

    /**
     * Measured sizes start at -1 and are filled by attachView, onHeightMeasured and initialize.
     * canExpand checks all but collapsedHeight before any animation uses them.
     */
    private int logoHeight = -1;
    private int statsTopMargin = -1;
    private int statsLeftMargin = -1;
    private int resultTopMargin = -1;
    private int leftNameHeight = -1;
    private int rightNameHeight = -1;
    private int backButtonWidth = -1;
    private int collapsedHeight = -1;

    /**
     * Delegates to Live, so a null live throws NullPointerException here.
     */
    public static boolean isVolleyballLive(Live live) {
        return live.isVolleyball();
    }

    @Override
    public boolean canExpand() {
        // Any size that is still -1 or is 0 makes this false. A 0 comes from reading getWidth or
        // getHeight before layout, or from a layout margin of 0.
        return logoHeight > 0
                && backButtonWidth > 0
                && leftNameHeight > 0
                && rightNameHeight > 0
                && statsTopMargin > 0
                && statsLeftMargin > 0
                && resultTopMargin > 0;
    }

    @Override
    public void attachView(View rootView) {
        // getWidth and getHeight return 0 until the view has been laid out, so this must run after
        // layout or canExpand stays false. These readings must also happen before any animator
        // runs, because the animators overwrite the same layout params.
        backButtonWidth = backButton.getWidth();
        logoHeight = leftLogo.getHeight();
        // These margins are the expanded targets that createMarginAnimator and
        // createResultAnimator return to.
        statsTopMargin = ((RelativeLayout.LayoutParams) statsContainer.getLayoutParams()).topMargin;
        statsLeftMargin = ((RelativeLayout.LayoutParams) statsContainer.getLayoutParams()).leftMargin;
        resultTopMargin = ((RelativeLayout.LayoutParams) resultContainer.getLayoutParams()).topMargin;

        View leftTeamContainer = rootView.findViewById(R.id.toolbar_live_team_left_container);
        // Pins each team container to its current pixel height, so the container keeps its size
        // instead of following its content while the logo height animates down to 0 and the names
        // translate.
        leftTeamContainer.getLayoutParams().height = leftTeamContainer.getHeight();

        View rightTeamContainer = rootView.findViewById(R.id.toolbar_live_team_right_container);
        rightTeamContainer.getLayoutParams().height = rightTeamContainer.getHeight();

    }

    @Override
    public void bindView(View rootView) {
        // Every view field is null until this runs, so it must come before any other method that
        // touches views.
        statsContainer = rootView.findViewById(R.id.toolbar_live_team_stats_container);
        resultContainer = rootView.findViewById(R.id.toolbar_live_result_container);

        teamBottomContainer = (HorizontalScrollView) rootView.findViewById(R.id.toolbar_live_team_bottom_container);

        leftNameText = (TextView) rootView.findViewById(R.id.toolbar_live_team_left_name);
        rightNameText = (TextView) rootView.findViewById(R.id.toolbar_live_team_right_name);
        leftLogo = (ImageView) rootView.findViewById(R.id.toolbar_live_team_left_logo);
        rightLogo = (ImageView) rootView.findViewById(R.id.toolbar_live_team_right_logo);

        beforeMatchContainer = rootView.findViewById(R.id.toolbar_live_before_match_container);
        remainingTimeText = (TextView) rootView.findViewById(R.id.toolbar_live_remaining_time);
        startTimeText = (TextView) rootView.findViewById(R.id.toolbar_live_start_time);

        afterMatchContainer = rootView.findViewById(R.id.toolbar_live_after_match_container);
        resultText = (TextView)rootView.findViewById(R.id.toolbar_live_result);
        backButton = rootView.findViewById(R.id.toolbar_live_back_button);
        statusText = (TextView) rootView.findViewById(R.id.toolbar_live_status);

        // Each set container holds children with the same setName and setScore ids, so the lookups
        // are scoped to the container; a lookup from the root would find the first set's children
        // every time.
        set1Container = rootView.findViewById(R.id.set1);
        set1Name = (TextView) set1Container.findViewById(R.id.setName);
        set1Score = (TextView) set1Container.findViewById(R.id.setScore);

        set2Container = rootView.findViewById(R.id.set2);
        set2Name = (TextView) set2Container.findViewById(R.id.setName);
        set2Score = (TextView) set2Container.findViewById(R.id.setScore);

        set3Container = rootView.findViewById(R.id.set3);
        set3Name = (TextView) set3Container.findViewById(R.id.setName);
        set3Score = (TextView) set3Container.findViewById(R.id.setScore);

        set4Container = rootView.findViewById(R.id.set4);
        set4Name = (TextView) set4Container.findViewById(R.id.setName);
        set4Score = (TextView) set4Container.findViewById(R.id.setScore);

        set5Container = rootView.findViewById(R.id.set5);
        set5Name = (TextView) set5Container.findViewById(R.id.setName);
        set5Score = (TextView) set5Container.findViewById(R.id.setScore);

        set6Container = rootView.findViewById(R.id.set6);
        set6Name = (TextView) set6Container.findViewById(R.id.setName);
        set6Score = (TextView) set6Container.findViewById(R.id.setScore);
    }

    @Override
    public int getLayoutId() {
        return R.layout.toolbar_live_volleyball;
    }

    @Override
    public void updateLive(Live live) {
        // BREAK is shown the same way as STARTED, and any other status leaves the views as they
        // were.
        switch (live.getLiveStatus()) {
            case FINISHED:
                showFinished(live);
                break;
            case BREAK:
            case STARTED:
                showStarted(live);
                break;
            case FUTURE:
                showFuture(live);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHeightMeasured() {
        // Read once the names have been measured; createNameAnimator uses these heights to centre
        // each name in the collapsed height.
        leftNameHeight = leftNameText.getHeight();
        rightNameHeight = rightNameText.getHeight();
    }

    @Override
    public void initialize(Context context) {
        // The float sum is truncated by the cast. Example: a toolbar height of 168 and dpToPx(10)
        // returning 30 give a collapsedHeight of 198.
        collapsedHeight = (int) (DisplayUtils.getToolbarHeight(context) + DisplayUtils.dpToPx(10.0F));
    }

    @Override
    public List<Animator> createAnimators(boolean expand) {
        // Each animator captures its start values when it is created, so building a new set
        // mid-animation continues from the views' current positions rather than jumping.
        List<Animator> animators = new ArrayList<>();

        animators.add(createMarginAnimator(expand));
        animators.add(createResultAnimator(expand));
        animators.add(createLogoAnimator(expand));
        animators.add(createNameAnimator(expand));

        return animators;
    }

    @Override
    public void updateSocket(RelationWebSocket socket) {
        // updateTeamScores reads indexes 0 and 1, so a null list or one with fewer than two teams
        // leaves the result text unchanged.
        if (socket.getTeamList() != null && socket.getTeamList().size() >= 2) {
            updateTeamScores(socket.getTeamList());
        }
    }

    @Override
    public void bindLive(Context context, Live live) {
        statsContainer.setVisibility(View.VISIBLE);

        // Team 0 fills the left side and team 1 the right.
        leftNameText.setText(live.getTeamName(0));
        // An empty logo URL skips the load entirely, so the ImageView keeps whatever drawable it
        // already had. Otherwise Picasso shows the placeholder until the image arrives.
        if (TextUtils2.isNotEmpty(live.getTeamLogo(0))) {
            Picasso.with(context)
               .load(live.getTeamLogo(0))
               .placeholder(R.drawable.team_logo_placeholder)
               .into(leftLogo);
        }

        rightNameText.setText(live.getTeamName(1));
        if (TextUtils2.isNotEmpty(live.getTeamLogo(1))) {
            Picasso.with(context)
               .load(live.getTeamLogo(1))
               .placeholder(R.drawable.team_logo_placeholder)
               .into(rightLogo);
        }

        updateSets(live);
    }

    @Override
    public int getCollapsedHeight() {
        // Stays -1 until initialize has run.
        return collapsedHeight;
    }

    protected void updateSets(final Live live) {
        // Resets every slot to hidden and transparent first, so a shorter score list than the
        // previous one leaves no stale chip visible or highlighted.
        set1Container.setVisibility(View.GONE);
        set2Container.setVisibility(View.GONE);
        set3Container.setVisibility(View.GONE);
        set4Container.setVisibility(View.GONE);
        set5Container.setVisibility(View.GONE);
        set6Container.setVisibility(View.GONE);
        set1Container.setBackgroundResource(R.color.live_black_transparent);
        set2Container.setBackgroundResource(R.color.live_black_transparent);
        set3Container.setBackgroundResource(R.color.live_black_transparent);
        set4Container.setBackgroundResource(R.color.live_black_transparent);
        set5Container.setBackgroundResource(R.color.live_black_transparent);
        set6Container.setBackgroundResource(R.color.live_black_transparent);

        // The highlighted set is the last matching entry in list order, not the highest id. When
        // the list is null, empty or has no id from 1 to 6, set1 keeps the red background even
        // though it stays hidden.
        View activeSetContainer = set1Container;

        List<PartScores> scores = live.getPartScores();

        if (scores != null) {
            for (PartScores score : scores) {
                // A duplicate part id writes to the same slot again, so the later entry's name and
                // score win.
                switch (score.getPartId()) {
                    case 1:
                        set1Container.setVisibility(View.VISIBLE);
                        set1Name.setText(score.getPartIdText(set1Name.getContext()));
                        set1Score.setText(score.getScore());

                        activeSetContainer = set1Container;
                        break;

                    case 2:
                        set2Container.setVisibility(View.VISIBLE);
                        set2Name.setText(score.getPartIdText(set2Name.getContext()));
                        set2Score.setText(score.getScore());

                        activeSetContainer = set2Container;
                        break;

                    case 3:
                        set3Container.setVisibility(View.VISIBLE);
                        set3Name.setText(score.getPartIdText(set3Name.getContext()));
                        set3Score.setText(score.getScore());

                        activeSetContainer = set3Container;
                        break;

                    case 4:
                        set4Container.setVisibility(View.VISIBLE);
                        set4Name.setText(score.getPartIdText(set4Name.getContext()));
                        set4Score.setText(score.getScore());

                        activeSetContainer = set4Container;
                        break;

                    case 5:
                        set5Container.setVisibility(View.VISIBLE);
                        set5Name.setText(score.getPartIdText(set5Name.getContext()));
                        set5Score.setText(score.getScore());

                        activeSetContainer = set5Container;
                        break;

                    case 6:
                        set6Container.setVisibility(View.VISIBLE);
                        set6Name.setText(score.getPartIdText(set6Name.getContext()));
                        set6Score.setText(score.getScore());

                        activeSetContainer = set6Container;
                        break;
                }
            }
        }

        activeSetContainer.setBackgroundResource(R.color.live_red);

        // Posting defers the scroll until the visibility changes above have gone through layout,
        // so fullScroll(FOCUS_RIGHT) reaches the rightmost visible set.
        teamBottomContainer.post(new Runnable() {
            @Override
            public void run() {
                teamBottomContainer.fullScroll(View.FOCUS_RIGHT);
            }
        });

    }

    protected void updateTeamScores(List<Team> teams) {
        // %d needs an integral score; any other type makes String.format throw
        // IllegalFormatConversionException. Locale.ENGLISH keeps the digits ASCII whatever the
        // device locale. Example: scores 3 and 1 give "3 : 1".
        resultText.setText(String.format(Locale.ENGLISH, "%d : %d", teams.get(0).getScore(), teams.get(1).getScore()));
    }

    private void showFinished(Live live) {
        beforeMatchContainer.setVisibility(View.GONE);
        afterMatchContainer.setVisibility(View.VISIBLE);

        // %s formats any value, so a null score prints as "null". This text is also rewritten by
        // updateSocket.
        resultText.setText(String.format(Locale.ENGLISH, "%s : %s", live.getTeamScore(0), live.getTeamScore(1)));

        statusText.setVisibility(View.VISIBLE);
        statusText.setText("Zako\u0144czony");
        // Finished uses a transparent black status background, while started and break use red.
        statusText.setBackgroundResource(R.color.live_black_transparent);

    }

    private void showStarted(Live live) {
        beforeMatchContainer.setVisibility(View.GONE);
        afterMatchContainer.setVisibility(View.VISIBLE);

        resultText.setText(String.format(Locale.ENGLISH, "%s : %s", live.getTeamScore(0), live.getTeamScore(1)));

        statusText.setVisibility(View.VISIBLE);
        statusText.setText("Trwa");
        statusText.setBackgroundResource(R.color.live_red);
    }

    private void showFuture(Live live) {
        beforeMatchContainer.setVisibility(View.VISIBLE);
        afterMatchContainer.setVisibility(View.GONE);

        long currentTimeMillis = System.currentTimeMillis();
        long timeMillis = live.getTimestampMillis();
        // Whole minutes to the start, truncated toward zero. Example: 1 day 2 h 5 min 30 s ahead
        // gives diff 1565, so minutes = 1565 % 60 = 5, hours = 26 % 24 = 2 and days = 26 / 24 = 1,
        // which reads "1 d 2 h 5 min".
        long diff = (timeMillis - currentTimeMillis) / 1000 / 60;

        int minutes = (int) (diff % 60);
        int hours = (int) (diff / 60) % 24;
        int days = (int) ((diff / 60) / 24);

        StringBuilder remaining = new StringBuilder();
        if (days > 0) {
            remaining.append(days).append(" d ");
        }
        // Hours appear whenever days do, even at zero: exactly one day ahead reads "1 d 0 h 0
        // min". Under an hour only minutes show, such as "45 min".
        if (hours > 0 || days > 0) {
            remaining.append(hours).append(" h ");
        }
        remaining.append(minutes).append(" min");

        // In SimpleDateFormat, kk is the hour from 1 to 24, so a midnight start prints as 24:00
        // rather than 00:00.
        String date = "godz. " + new SimpleDateFormat("kk:mm", Locale.getDefault()).format(new Date(timeMillis));

        remainingTimeText.setText(remaining.toString());
        startTimeText.setText(date);
    }

    /**
     * Expanding moves the stats container to the recorded margins. Collapsing moves it to a top
     * margin of 0 and a left margin equal to the back button width, which places it beside the
     * back button.
     */
    public Animator createMarginAnimator(boolean expand) {

        final int startTopMargin = ((RelativeLayout.LayoutParams) statsContainer.getLayoutParams()).topMargin;
        final int endTopMargin = expand ? statsTopMargin : 0;

        final int startLeftMargin = ((RelativeLayout.LayoutParams) statsContainer.getLayoutParams()).leftMargin;
        // backButtonWidth is -1 until attachView runs.
        final int endLeftMargin = expand ? statsLeftMargin : backButtonWidth;

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = (float) animation.getAnimatedValue();

                // Linear blend between start and end. Example: a start left margin of 40, an end
                // of 120 and a factor of 0.25 give 0.75 * 40 + 0.25 * 120 = 60.
                float newTopMargin = ((1 - factor) * startTopMargin) + (factor * endTopMargin);
                float newLeftMargin = ((1 - factor) * startLeftMargin) + (factor * endLeftMargin);

                ((RelativeLayout.LayoutParams) statsContainer.getLayoutParams()).topMargin = (int) newTopMargin;

                ((RelativeLayout.LayoutParams) statsContainer.getLayoutParams()).leftMargin = (int) newLeftMargin;
                ((RelativeLayout.LayoutParams) statsContainer.getLayoutParams()).rightMargin = (int) newLeftMargin;

                statusText.setAlpha(1);
            }
        });
        return animator;
    }

    public Animator createResultAnimator(boolean expand) {
        int startMargin = ((RelativeLayout.LayoutParams) resultContainer.getLayoutParams()).topMargin;
        // The collapsed target is dpToPx(4). ofInt interpolates the pixel values directly, and the
        // listener writes each value to both the top and the bottom margins.
        int endMargin = expand ? resultTopMargin : (int) DisplayUtils.dpToPx(4);

        ValueAnimator animator = ValueAnimator.ofInt(startMargin, endMargin);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ((RelativeLayout.LayoutParams) resultContainer.getLayoutParams()).topMargin = value;
                ((RelativeLayout.LayoutParams) resultContainer.getLayoutParams()).bottomMargin = value;
            }
        });
        return animator;
    }

    public Animator createLogoAnimator(boolean expand) {
        // Alpha and height are both read from the left logo and then applied to both logos, so the
        // right logo follows the left even if it started with different values.
        final float startAlpha = leftLogo.getAlpha();
        final float endAlpha = expand ? 1 : 0;

        final float startSize = leftLogo.getHeight();
        // Collapsing hides the logos by fading them out and shrinking them to height 0; expanding
        // returns them to the height recorded in attachView.
        final float endSize = expand ? logoHeight : 0;

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = (float) animation.getAnimatedValue();

                float newAlpha = ((1 - factor) * startAlpha) + (factor * endAlpha);
                leftLogo.setAlpha(newAlpha);
                rightLogo.setAlpha(newAlpha);

                float newSize = ((1 - factor) * startSize) + (factor * endSize);
                leftLogo.getLayoutParams().height = (int) newSize;
                rightLogo.getLayoutParams().height = (int) newSize;
                // Changing LayoutParams.height alone does not start a new layout pass, so
                // requestLayout is needed for the new height to take effect.
                leftLogo.requestLayout();
                rightLogo.requestLayout();
            }
        });
        return animator;
    }

    public Animator createNameAnimator(boolean expand) {

        ViewGroup leftContainer = (ViewGroup) leftNameText.getParent();
        // Only the left container's vertical padding is used, and it also serves for the right
        // name.
        int topPadding = leftContainer.getPaddingTop() + leftContainer.getPaddingBottom();

        float margin = DisplayUtils.dpToPx(5);

        // Translation moves the names only when they are drawn, so the pinned containers keep
        // their size. Starting from the current translation lets a reversed animation continue
        // from where the names are now.
        float leftStartMargin = leftNameText.getTranslationY();
        float rightStartMargin = rightNameText.getTranslationY();

        // When collapsed, each name is centred in the collapsed height and then raised by 5dp.
        // Example: a collapsedHeight of 178, padding of 20 and a name height of 40 give (178 - 20 - 40)
        // / 2 = 59. At 3x density, minus 15 for 5dp, that is a translation of 44px.
        final float leftEndMargin = expand ? 0 : ((collapsedHeight - topPadding - leftNameHeight) / 2f) - margin;
        // Expanding returns both names to a translation of 0, their laid-out position.
        final float rightEndMargin = expand ? 0 : ((collapsedHeight - topPadding - rightNameHeight) / 2f) - margin;

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = (float) animation.getAnimatedValue();

                float newMarginLeft = ((1 - factor) * leftStartMargin) + (factor * leftEndMargin);
                float newMarginRight = ((1 - factor) * rightStartMargin) + (factor * rightEndMargin);

                leftNameText.setTranslationY(newMarginLeft);
                rightNameText.setTranslationY(newMarginRight);
            }
        });
        return animator;
    }
}
