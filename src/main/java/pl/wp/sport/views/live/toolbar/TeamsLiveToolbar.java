/*
 * Fills and animates the live toolbar header for a relation between two teams: names and logos, a
 * score with an optional penalty line, a status badge, or a countdown with a start time before the
 * match. bindView must run first, since every view-touching method uses the fields it sets. After
 * layout, attachView and onHeightMeasured record expanded sizes that start at -1; canExpand checks
 * them and the animators use them as expand targets. Scores arrive both through updateLive from
 * the Live model and through updateSocket from a team list, and both paths write the same result
 * and penalty views.
 */
package pl.wp.sport.views.live.toolbar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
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
import pl.wp.sport.util.DisplayUtils;
import pl.wp.sport.util.TextUtils2;
import pl.wp.sport.data.model.live.Live;
import pl.wp.sport.data.model.live.RelationWebSocket;
import pl.wp.sport.data.model.queue.Team;

public class TeamsLiveToolbar implements ToolbarLiveView.ToolbarContent {
    /**
     * Expanded sizes in pixels. -1 means not measured, and canExpand treats any value of zero or
     * less as not ready.
     */
    private int leftNameHeight = -1;
    private int rightNameHeight = -1;
    private int leftLogoHeight = -1;
    private int statsTopMargin = -1;
    private int statsLeftMargin = -1;
    private int resultTopMargin = -1;
    /**
     * Becomes the stats container's collapsed left margin. Unlike the discipline toolbar, it is
     * also required by canExpand.
     */
    private int backButtonWidth = -1;
    private int collapsedHeight = -1;

    private TextView leftTeamName;
    private TextView rightTeamName;
    private ImageView leftLogo;
    private ImageView rightLogo;
    private View resultContainer;
    private TextView statusText;
    private TextView subResult;
    private TextView subResultStatus;
    private View afterMatchContainer;
    private View beforeMatchContainer;
    private View backButton;
    private TextView resultText;
    private TextView remainingTime;
    private TextView startTime;
    private View statsContainer;

    public static boolean hasTeams(Live live) {
        return live.areTeams();
    }

    @Override
    public boolean canExpand() {
        // Unlike the discipline toolbar, there is no visibility check here, and backButtonWidth
        // must be positive. Views read before their first layout report 0, which keeps this false.
        return leftLogoHeight > 0 &&
                backButtonWidth > 0 &&
                leftNameHeight > 0 &&
                rightNameHeight > 0 &&
                statsTopMargin > 0 &&
                statsLeftMargin > 0 &&
                resultTopMargin > 0;
    }

    @Override
    public void attachView(View toolbar) {
        // Reads measured sizes as expand targets, so it needs a laid-out, expanded header. A
        // collapsed logo reads height 0 and canExpand then stays false.
        backButtonWidth = backButton.getWidth();
        leftLogoHeight = leftLogo.getHeight();
        statsTopMargin = ((RelativeLayout.LayoutParams) statsContainer.getLayoutParams()).topMargin;
        statsLeftMargin = ((RelativeLayout.LayoutParams) statsContainer.getLayoutParams()).leftMargin;
        // The result container's current top margin becomes the expand target in
        // createResultAnimator.
        resultTopMargin = ((RelativeLayout.LayoutParams) resultContainer.getLayoutParams()).topMargin;
        View leftContainer = toolbar.findViewById(R.id.toolbar_live_team_left_container);
        // Pins each team container's layout height to its current measured height. After that the
        // containers no longer resize to their content while the logos inside them shrink and
        // grow.
        leftContainer.getLayoutParams().height = leftContainer.getHeight();

        View rightContainer = toolbar.findViewById(R.id.toolbar_live_team_right_container);
        rightContainer.getLayoutParams().height = rightContainer.getHeight();
    }

    @Override
    public void bindView(View toolbar) {
        // Each id must exist in toolbar_live_teams. A missing view leaves a null field, and a view
        // of another type fails the cast.
        statsContainer = toolbar.findViewById(R.id.toolbar_live_team_stats_container);
        resultContainer = toolbar.findViewById(R.id.toolbar_live_result_container);
        leftTeamName = (TextView) toolbar.findViewById(R.id.toolbar_live_team_left_name);
        rightTeamName = (TextView) toolbar.findViewById(R.id.toolbar_live_team_right_name);
        leftLogo = (ImageView) toolbar.findViewById(R.id.toolbar_live_team_left_logo);
        rightLogo = (ImageView) toolbar.findViewById(R.id.toolbar_live_team_right_logo);

        beforeMatchContainer = toolbar.findViewById(R.id.toolbar_live_before_match_container);
        remainingTime = (TextView) toolbar.findViewById(R.id.toolbar_live_remaining_time);
        startTime = (TextView) toolbar.findViewById(R.id.toolbar_live_start_time);
        afterMatchContainer = toolbar.findViewById(R.id.toolbar_live_after_match_container);
        resultText = (TextView) toolbar.findViewById(R.id.toolbar_live_result);
        subResultStatus = (TextView) toolbar.findViewById(R.id.toolbar_live_sub_result_status);

        backButton = toolbar.findViewById(R.id.toolbar_live_back_button);
        statusText = (TextView) toolbar.findViewById(R.id.toolbar_live_status);
        subResult = (TextView) toolbar.findViewById(R.id.toolbar_live_sub_result);
    }

    @Override
    public int getLayoutId() {
        return R.layout.toolbar_live_teams;
    }

    @Override
    public void updateLive(Live live) {
        // BREAK and STARTED share the in-progress display. Any other status leaves the views
        // unchanged.
        switch (live.getLiveStatus()) {
            case FINISHED:
                showFinished(live);
                break;
            case BREAK:
            case STARTED:
                showInProgress(live);
                break;
            case FUTURE:
                showCountdown(live);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHeightMeasured() {
        // Each name's height is kept so each name gets its own collapsed offset in
        // createNameAnimator.
        leftNameHeight = leftTeamName.getHeight();
        rightNameHeight = rightTeamName.getHeight();
    }

    @Override
    public void initialize(Context context) {
        // For example, a 112 px toolbar plus a 20 px dpToPx(10) gives a collapsed height of 132.
        this.collapsedHeight = (int) (DisplayUtils.getToolbarHeight(context) + DisplayUtils.dpToPx(10));
    }

    @Override
    public List<Animator> createAnimators(boolean expand) {
        // Four animators, for stats margins and status fade, result margins, both logos, and both
        // names. They are returned unstarted.
        List<Animator> out = new ArrayList<>();

        out.add(createStatsAnimator(expand));
        out.add(createResultAnimator(expand));

        out.add(createLogoAnimator(expand));
        out.add(createNameAnimator(expand));
        return out;
    }

    @Override
    public void updateSocket(RelationWebSocket relationWebSocket) {
        // A null list, or one with fewer than two teams, is ignored and the score already shown
        // stays.
        if (relationWebSocket.getTeamList() != null && relationWebSocket.getTeamList().size() >= 2) {
            showScore(relationWebSocket.getTeamList());
        }
    }

    @Override
    public void bindLive(Context context, Live live) {
        // Team index 0 fills the left side and index 1 the right. Each logo loads only for a
        // non-empty URL, showing the placeholder until Picasso finishes. Otherwise the previous
        // image stays.
        statsContainer.setVisibility(View.VISIBLE);
        leftTeamName.setText(live.getTeamName(0));
        if (TextUtils2.isNotEmpty(live.getTeamLogo(0))) {
            Picasso.with(context).load(live.getTeamLogo(0))
                    .placeholder(R.drawable.team_logo_placeholder)
                    .into(leftLogo);
        }

        rightTeamName.setText(live.getTeamName(1));
        if (TextUtils2.isNotEmpty(live.getTeamLogo(1))) {
            Picasso.with(context).load(live.getTeamLogo(1))
                    .placeholder(R.drawable.team_logo_placeholder)
                    .into(rightLogo);
        }
    }

    @Override
    public int getCollapsedHeight() {
        return this.collapsedHeight;
    }

    protected void showScore(List<Team> teamList) {
        // Locale.ENGLISH keeps plain digits whatever the device locale, for example "2 : 1".
        resultText.setText(String.format(Locale.ENGLISH, "%d : %d", teamList.get(0).getScore(), teamList.get(1).getScore()));
        // Only team 0's penalty is compared with NONE_PENALTY. When it is set, both penalties
        // show, as in "Karne (4 : 3)".
        if (teamList.get(0).getPenalty() == Team.NONE_PENALTY) {
            subResult.setVisibility(View.GONE);
        } else {
            subResult.setVisibility(View.VISIBLE);
            subResult.setText(String.format(Locale.ENGLISH, "Karne (%d : %d)", teamList.get(0).getPenalty(), teamList.get(1).getPenalty()));
        }
    }

    private void showFinished(Live live) {
        beforeMatchContainer.setVisibility(View.GONE);
        afterMatchContainer.setVisibility(View.VISIBLE);

        // Here the scores come from the Live model through %s, rather than from socket teams
        // through %d as in showScore.
        resultText.setText(String.format(Locale.ENGLISH, "%s : %s", live.getTeamScore(0), live.getTeamScore(1)));
        if (live.getTeam(0).getPenalty() == Team.NONE_PENALTY) {
            subResult.setVisibility(View.GONE);
        } else {
            subResult.setVisibility(View.VISIBLE);
            subResult.setText(String.format(Locale.ENGLISH, "Karne (%d : %d)", live.getTeam(0).getPenalty(), live.getTeam(1).getPenalty()));
        }
        // The sub-result status line is hidden in both the finished and in-progress states.
        subResultStatus.setVisibility(View.GONE);

        statusText.setVisibility(View.VISIBLE);
        statusText.setText("Zakończony");
        statusText.setBackgroundResource(R.color.live_black_transparent);
    }

    /**
     * Same score and penalty logic as showFinished. Only the badge text "Trwa" and its red
     * background differ.
     */
    private void showInProgress(Live live) {
        beforeMatchContainer.setVisibility(View.GONE);
        afterMatchContainer.setVisibility(View.VISIBLE);

        resultText.setText(String.format(Locale.ENGLISH, "%s : %s", live.getTeamScore(0), live.getTeamScore(1)));
        if (live.getTeam(0).getPenalty() == Team.NONE_PENALTY) {
            subResult.setVisibility(View.GONE);
        } else {
            subResult.setVisibility(View.VISIBLE);
            subResult.setText(String.format(Locale.ENGLISH, "Karne (%d : %d)", live.getTeam(0).getPenalty(), live.getTeam(1).getPenalty()));
        }
        subResultStatus.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText("Trwa");
        statusText.setBackgroundResource(R.color.live_red);
    }

    private void showCountdown(Live live) {
        beforeMatchContainer.setVisibility(View.VISIBLE);
        afterMatchContainer.setVisibility(View.GONE);

        // The "kk" pattern counts hours from 1 to 24, so a midnight start prints as 24:00.
        // Formatting uses the default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("kk:mm", Locale.getDefault());
        Date startDate = new Date();

        long currentTimeMillis = System.currentTimeMillis();
        long timestampMillis = live.getTimestampMillis();
        startDate.setTime(timestampMillis);
        // Worked example: a start 1563 minutes ahead gives "1 d 2 h 3 min". Once the start has
        // passed, the negative difference leaves only a negative minute remainder such as "-30
        // min".
        long diffMillis = timestampMillis - currentTimeMillis;
        long diffMinutes = diffMillis / 1000 / 60;
        int minutes = (int) (diffMinutes % 60);
        int hours = (int) (diffMinutes / 60) % 24;
        int days = (int) (diffMinutes / 60 / 24);

        StringBuilder remainingTimeBuilder = new StringBuilder();
        if (days > 0) {
            remainingTimeBuilder.append(days).append(" d ");
        }

        if ((hours > 0) || (days > 0)) {
            remainingTimeBuilder.append(hours).append(" h ");
        }

        remainingTimeBuilder.append(minutes).append(" min");

        // For a start at 18:30 this gives "godz. 18:30".
        String startTimeString = "godz. " + dateFormat.format(startDate);

        remainingTime.setText(remainingTimeBuilder.toString());
        startTime.setText(startTimeString);
    }

    /**
     * Collapsing moves the stats container's top margin to 0 and its left margin to
     * backButtonWidth. Expanding restores the attachView values. The right margin mirrors the left
     * one.
     */
    public Animator createStatsAnimator(final boolean expand) {
        final int startTopMargin = ((RelativeLayout.LayoutParams) statsContainer.getLayoutParams()).topMargin;
        final int endTopMarginPx = expand ? statsTopMargin : 0;
        final int startLeftMargin = ((RelativeLayout.LayoutParams) statsContainer.getLayoutParams()).leftMargin;
        final int endLeftMarginPx = expand ? statsLeftMargin : backButtonWidth;

        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float interpolatedRatio = (float) valueAnimator.getAnimatedValue();

                float interpolatedTopMargin = endTopMarginPx * (interpolatedRatio) + startTopMargin * (1.0f - interpolatedRatio);
                float interpolatedLeftMargin = endLeftMarginPx * (interpolatedRatio) + startLeftMargin * (1.0f - interpolatedRatio);
                ((RelativeLayout.LayoutParams) statsContainer.getLayoutParams()).topMargin = (int) interpolatedTopMargin;
                ((RelativeLayout.LayoutParams) statsContainer.getLayoutParams()).leftMargin = (int) interpolatedLeftMargin;
                ((RelativeLayout.LayoutParams) statsContainer.getLayoutParams()).rightMargin = (int) interpolatedLeftMargin;
                // While the penalty line is visible, the status badge fades out on collapse and in
                // on expand. Otherwise the badge is set fully opaque on every frame.
                statusText.setAlpha(subResult.getVisibility() == View.VISIBLE ?
                        (expand ? interpolatedRatio : 1f - interpolatedRatio) :
                        1f);
            }
        });
        return va;
    }

    public Animator createResultAnimator(final boolean expand) {
        // Animates whole pixels from the result container's current top margin to resultTopMargin
        // when expanding, or to 4 dp when collapsing.
        ValueAnimator va = ValueAnimator.ofInt(((RelativeLayout.LayoutParams) resultContainer.getLayoutParams()).topMargin,
                expand ? resultTopMargin : (int) DisplayUtils.dpToPx(4));
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                ((RelativeLayout.LayoutParams) resultContainer.getLayoutParams()).topMargin = value;
                ((RelativeLayout.LayoutParams) resultContainer.getLayoutParams()).bottomMargin = value;
            }
        });
        return va;
    }

    public Animator createLogoAnimator(final boolean expand) {
        // Only the left logo's current alpha and height are read. Both logos then get identical
        // values each frame, so a different right-logo state is overwritten at the first frame.
        final float startAlpha = leftLogo.getAlpha();
        final float endAlpha = expand ? 1f : 0f;
        final float startSize = leftLogo.getHeight();
        final float endSize = expand ? leftLogoHeight : 0f;

        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float interpolatedRatio = (float) valueAnimator.getAnimatedValue();

                float interpolatedAlpha = startAlpha * (1.0f - interpolatedRatio) + endAlpha * (interpolatedRatio);
                leftLogo.setAlpha(interpolatedAlpha);
                rightLogo.setAlpha(interpolatedAlpha);

                float interpolatedSize = startSize * (1.0f - interpolatedRatio) + endSize * (interpolatedRatio);
                // The cast truncates to whole pixels. requestLayout on each logo makes the new
                // LayoutParams height take effect.
                int height = (int) interpolatedSize;
                leftLogo.getLayoutParams().height = height;
                rightLogo.getLayoutParams().height = height;
                leftLogo.requestLayout();
                rightLogo.requestLayout();
            }
        });
        return va;
    }

    public Animator createNameAnimator(final boolean expand) {
        // The left name's parent padding is used for both names.
        ViewGroup containerParent = ((ViewGroup) leftTeamName.getParent());
        final int paddingHeight = containerParent.getPaddingTop() + containerParent.getPaddingBottom();
        final float padding = DisplayUtils.dpToPx(5);

        final float startLeftOffsetPx = leftTeamName.getTranslationY();
        final float startRightOffsetPx = rightTeamName.getTranslationY();
        // Each name is centred vertically inside collapsedHeight, then raised by 5 dp. Example: (132 − 20
        // padding − 40 name) / 2 − 10 = 26 px. Expanding returns both offsets to 0.
        final float endLeftOffsetPx = expand ? 0 : ((collapsedHeight - paddingHeight - leftNameHeight) / 2f - padding);
        // The right name's offset uses its own measured height, so names of different heights each
        // end up centred.
        final float endRightOffsetPx = expand ? 0 : ((collapsedHeight - paddingHeight - rightNameHeight) / 2f - padding);
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float interpolatedRatio = (float) valueAnimator.getAnimatedValue();

                // Linear blends between start and end offsets. A start of 0, an end of 26 px and a
                // ratio of 0.5 give 13 px.
                float interpolatedLeftSize = startLeftOffsetPx * (1.0f - interpolatedRatio) + endLeftOffsetPx * (interpolatedRatio);
                float interpolatedRightSize = startRightOffsetPx * (1.0f - interpolatedRatio) + endRightOffsetPx * (interpolatedRatio);
                leftTeamName.setTranslationY(interpolatedLeftSize);
                rightTeamName.setTranslationY(interpolatedRightSize);
            }
        });
        return va;
    }
}
