/*
 * Fills and animates the live toolbar header for a single-discipline relation: discipline name,
 * subdiscipline name and icon, a status badge, or a countdown before the start. bindView must run
 * before any method that touches the view fields, because it sets them all. After layout,
 * attachView and onHeightMeasured record the expanded sizes. Those sizes start at -1, are what
 * canExpand checks, and are the expand targets for the five animators from createAnimators. Each
 * animator reads its start values from the views' current state, so a new set continues from
 * wherever the previous one stopped.
 */
package pl.wp.sport.views.live.toolbar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import pl.wp.sport.R;
import pl.wp.sport.util.DisplayUtils;
import pl.wp.sport.data.model.live.Live;
import pl.wp.sport.data.model.live.RelationWebSocket;
import pl.wp.sport.util.TextUtils2;

public class DisciplineLiveToolbar implements ToolbarLiveView.ToolbarContent {
    /**
     * Expanded sizes in pixels, filled by attachView and onHeightMeasured. -1 means not measured
     * yet, and canExpand treats any value of zero or less as not ready.
     */
    private int logoHeight = -1;
    private int containerHeight = -1;
    private int nameHeight = -1;
    private int statsTopMargin = -1;
    private int statsLeftMargin = -1;
    private int infoTopMargin = -1;
    /**
     * Full text size in pixels as returned by getTextSize. The collapsed size is derived from it
     * as 65 percent.
     */
    private float subdisciplineTextSize = -1;
    /**
     * Becomes the stats container's collapsed left margin, so the collapsed content starts to the
     * right of the back button.
     */
    private int backButtonWidth = -1;
    /**
     * Set by initialize. Stays -1 until then, which would make the collapsed name offset negative.
     */
    private int collapsedHeight = -1;

    private ImageView logo;
    private TextView disciplineName;
    private TextView subdisciplineName;
    private View resultContainer;
    private View disciplineContainer;
    private TextView statusText;
    private TextView subResult;
    private TextView liveStatus;
    private View afterMatchContainer;
    private View beforeMatchContainer;
    private View backButton;
    private TextView remainingTime;
    private View statsContainer;

    /**
     * Becomes true at the end of bindView, once every view lookup has been done.
     */
    volatile AtomicBoolean ready = new AtomicBoolean();

    public static boolean isDiscipline(Live live) {
        return live.isDiscipline();
    }

    @Override
    public boolean canExpand() {
        // Needs the stats container visible, which bindLive sets, plus every measured value
        // positive. Views read before their first layout report 0, so this stays false until
        // attachView and onHeightMeasured run on laid-out views. backButtonWidth and
        // collapsedHeight are not checked here.
        return statsContainer.getVisibility() == View.VISIBLE &&
                logoHeight > 0 &&
                containerHeight > 0 &&
                nameHeight > 0 &&
                statsTopMargin > 0 &&
                statsLeftMargin > 0 &&
                infoTopMargin > 0 &&
                subdisciplineTextSize > 0;
    }

    @Override
    public void attachView(View toolbar) {
        // Reads the current measured sizes and margins as the expanded targets. If it runs while
        // the header is collapsed, the logo and container heights read 0 and canExpand stays
        // false.
        backButtonWidth = backButton.getWidth();
        logoHeight = logo.getHeight();
        containerHeight = disciplineContainer.getHeight();
        statsTopMargin = ((RelativeLayout.LayoutParams) statsContainer.getLayoutParams()).topMargin;
        statsLeftMargin = ((RelativeLayout.LayoutParams) statsContainer.getLayoutParams()).leftMargin;
        // Reads the same top margin of the stats container as statsTopMargin, not a margin of
        // another view.
        infoTopMargin = ((RelativeLayout.LayoutParams) statsContainer.getLayoutParams()).topMargin;
        // getTextSize returns pixels, matching the pixel unit used when the animator sets the size
        // back.
        subdisciplineTextSize = subdisciplineName.getTextSize();
    }

    @Override
    public void bindView(View toolbar) {
        // Each id must exist in the inflated toolbar_live_discipline layout. A missing view leaves
        // a null field that later calls dereference, and a view of another type fails the cast.
        statsContainer = toolbar.findViewById(R.id.toolbar_live_discipline_stats_container);
        disciplineContainer = toolbar.findViewById(R.id.toolbar_live_discipline_container);
        logo = (ImageView) toolbar.findViewById(R.id.toolbar_discipline_logo);
        disciplineName = ((TextView) toolbar.findViewById(R.id.toolbar_live_discipline_name));
        subdisciplineName = (TextView) toolbar.findViewById(R.id.toolbar_live_subdiscipline_name_long);

        resultContainer = toolbar.findViewById(R.id.toolbar_live_discipline_result_container);
        beforeMatchContainer = toolbar.findViewById(R.id.toolbar_live_discipline_before_match_container);
        remainingTime = (TextView) toolbar.findViewById(R.id.toolbar_live_discipline_remaining_time);

        afterMatchContainer = toolbar.findViewById(R.id.toolbar_live_discipline_after_match_container);
        statusText = (TextView) toolbar.findViewById(R.id.toolbar_live_discipline_status);

        backButton = toolbar.findViewById(R.id.toolbar_live_back_button);
        liveStatus = (TextView) toolbar.findViewById(R.id.toolbar_live_status);
        subResult = (TextView) toolbar.findViewById(R.id.toolbar_live_sub_result);

        ready.set(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.toolbar_live_discipline;
    }

    @Override
    public void updateLive(Live live) {
        // BREAK and STARTED share the in-progress display. Any other status leaves the views as
        // they were.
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
        // The name height is recorded separately from attachView, and canExpand stays false until
        // this has run with a non-zero height.
        nameHeight = disciplineName.getHeight();
    }

    @Override
    public void initialize(Context context) {
        // Collapsed height is the toolbar height plus 10 dp. For example, a 112 px toolbar and a
        // 20 px dpToPx(10) give 132.
        this.collapsedHeight = (int) (DisplayUtils.getToolbarHeight(context) + DisplayUtils.dpToPx(10));
    }

    @Override
    public List<Animator> createAnimators(boolean expand) {
        // Builds one animator per aspect: logo, name offset, stats margins, container, and
        // subdiscipline text size. They are returned unstarted, each already holding its start and
        // end values.
        List<Animator> out = new ArrayList<>();
        out.add(createLogoAnimator(expand));
        out.add(createNameAnimator(expand));
        out.add(createMarginAnimator(expand));
        out.add(createContainerAnimator(expand));
        out.add(createSubdisciplineTextAnimator(expand));

        return out;
    }

    @Override
    public void updateSocket(RelationWebSocket relationWebSocket) {
        // do nothing
    }

    @Override
    public void bindLive(Context context, Live live) {
        // Making the stats container visible is one of the conditions canExpand needs.
        statsContainer.setVisibility(View.VISIBLE);
        disciplineName.setText(live.getInfo().getDiscipline());
        subdisciplineName.setText(live.getInfo().getSubDisciplineName());
        // The icon loads only for a non-empty URL. Otherwise the logo keeps whatever image it
        // already shows. Picasso shows the placeholder until the download lands.
        if (TextUtils2.isNotEmpty(live.getInfo().getSubDisciplineIcon())) {
            Picasso.with(context).load(live.getInfo().getSubDisciplineIcon())
                    .placeholder(R.drawable.team_logo_placeholder)
                    .into(logo);
        }
    }

    @Override
    public int getCollapsedHeight() {
        return this.collapsedHeight;
    }

    protected void showInProgress(Live live) {
        // Shows the after-match area with a red "Trwa" badge. BREAK lands here too, so a break
        // looks the same as play.
        beforeMatchContainer.setVisibility(View.GONE);
        afterMatchContainer.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText("Trwa");
        statusText.setBackgroundResource(R.color.live_red);
    }

    /**
     * Same layout as in progress, but with a "Zakończony" badge on a translucent black background.
     */
    protected void showFinished(Live live) {
        beforeMatchContainer.setVisibility(View.GONE);
        afterMatchContainer.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText("Zakończony");
        statusText.setBackgroundResource(R.color.live_black_transparent);
    }

    protected void showCountdown(Live live) {
        beforeMatchContainer.setVisibility(View.VISIBLE);
        afterMatchContainer.setVisibility(View.GONE);

        // Worked example: 93,780,000 ms is 1563 min, giving minutes 1563 % 60 = 3, hours 26 % 24 =
        // 2 and days 1, which reads "1 d 2 h 3 min". Integer division drops leftover seconds.
        long diffMillis = live.getTimestampMillis() - System.currentTimeMillis();
        long diffMinutes = diffMillis / 1000 / 60;
        int minutes = (int) (diffMinutes % 60);
        int hours = (int) (diffMinutes / 60) % 24;
        int days = (int) (diffMinutes / 60 / 24);

        StringBuilder remainingTimeBuilder = new StringBuilder();
        // Past the start time the difference is negative, so days and hours are never above zero
        // and only a negative minute remainder shows, such as "-30 min" for 90 minutes late.
        if (days > 0) {
            remainingTimeBuilder.append(days).append(" d ");
        }

        // Hours print whenever days do, even if zero, as in "1 d 0 h 5 min". A start under an hour
        // away shows only minutes, such as "45 min".
        if ((hours > 0) || (days > 0)) {
            remainingTimeBuilder.append(hours).append(" h ");
        }

        remainingTimeBuilder.append(minutes).append(" min");

        remainingTime.setText(remainingTimeBuilder.toString());
    }

    protected Animator createLogoAnimator(final boolean expand) {
        // Collapsing fades the logo to transparent and shrinks it to height 0. Expanding restores
        // full opacity and the logoHeight recorded in attachView. Starting from the current alpha
        // and height avoids a jump when a new animation interrupts one in progress.
        final float startAlpha = logo.getAlpha();
        final float endAlpha = expand ? 1f : 0f;
        final float startSize = logo.getHeight();
        final float endSize = expand ? logoHeight : 0f;

        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The animated value runs from 0 to 1 after the animator's easing. Each value is a
                // linear blend: start 80 px, end 0 and ratio 0.25 give 60 px.
                float interpolatedRatio = (float) valueAnimator.getAnimatedValue();

                float interpolatedAlpha = startAlpha * (1.0f - interpolatedRatio) + endAlpha * (interpolatedRatio);
                logo.setAlpha(interpolatedAlpha);

                float interpolatedSize = startSize * (1.0f - interpolatedRatio) + endSize * (interpolatedRatio);
                // The cast truncates the height to whole pixels. requestLayout is needed because
                // changing LayoutParams.height alone does not trigger a new measure.
                int height = (int) interpolatedSize;
                logo.getLayoutParams().height = height;
                logo.requestLayout();
            }
        });
        return va;
    }

    protected Animator createSubdisciplineTextAnimator(final boolean expand) {
        // The collapsed text is 65 percent of the full size: 40 px full gives 26 px collapsed.
        final float collapsedSizePx = subdisciplineTextSize * 0.65f;
        final float startSizePx = subdisciplineName.getTextSize();
        final float endSizePx = expand ? subdisciplineTextSize : collapsedSizePx;

        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float interpolatedRatio = (float) valueAnimator.getAnimatedValue();

                float interpolatedSize = startSizePx * (1.0f - interpolatedRatio) + endSizePx * (interpolatedRatio);
                int height = (int) interpolatedSize;
                // Setting the size in pixels keeps it in the same unit getTextSize returned. Any
                // other unit would be scaled again. The int cast truncates fractional pixels.
                subdisciplineName.setTextSize(TypedValue.COMPLEX_UNIT_PX, height);
                subdisciplineName.requestLayout();
            }
        });
        return va;
    }

    protected Animator createNameAnimator(final boolean expand) {
        // The parent's vertical padding is subtracted so that centring uses only the space inside
        // that padding.
        ViewGroup containerParent = ((ViewGroup) disciplineName.getParent());
        final int paddingHeight = containerParent.getPaddingTop() + containerParent.getPaddingBottom();
        final float padding = DisplayUtils.dpToPx(5);

        // The start is the current translation, so an interrupted collapse or expand continues
        // from where the name is.
        final float startOffsetPx = disciplineName.getTranslationY();
        // The collapsed offset centres the name vertically inside collapsedHeight, then raises it by 5
        // dp. Example: (132 − 20 padding − 40 name) / 2 − 10 = 26 px. On expand the offset returns
        // to 0.
        final float endOffsetPx = expand ? 0 : ((collapsedHeight - paddingHeight - nameHeight) / 2f - padding);
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float interpolatedRatio = (float) valueAnimator.getAnimatedValue();

                float interpolatedSize = startOffsetPx * (1.0f - interpolatedRatio) + endOffsetPx * (interpolatedRatio);
                disciplineName.setTranslationY(interpolatedSize);
            }
        });
        return va;
    }

    protected Animator createContainerAnimator(final boolean expand) {
        // Collapsing fades the discipline container out and shrinks it to height 0. Expanding
        // restores full opacity and the containerHeight recorded in attachView.
        final float startAlpha = disciplineContainer.getAlpha();
        final float endAlpha = expand ? 1f : 0f;
        final float startSize = disciplineContainer.getHeight();
        final float endSize = expand ? containerHeight : 0f;

        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float interpolatedRatio = (float) valueAnimator.getAnimatedValue();

                float interpolatedAlpha = startAlpha * (1.0f - interpolatedRatio) + endAlpha * (interpolatedRatio);
                disciplineContainer.setAlpha(interpolatedAlpha);

                float interpolatedSize = startSize * (1.0f - interpolatedRatio) + endSize * (interpolatedRatio);
                int height = (int) interpolatedSize;
                disciplineContainer.getLayoutParams().height = height;
                disciplineContainer.requestLayout();
            }
        });

        return va;
    }

    protected Animator createMarginAnimator(final boolean expand) {
        // Collapsing moves the stats container's top margin to 0 and its left margin to
        // backButtonWidth. Expanding restores both margins recorded in attachView.
        final int startTopMargin = ((RelativeLayout.LayoutParams) statsContainer.getLayoutParams()).topMargin;
        final int endTopMarginPx = expand ? statsTopMargin : 0;
        final int startLeftMargin = ((RelativeLayout.LayoutParams) statsContainer.getLayoutParams()).leftMargin;
        final int endLeftMarginPx = expand ? statsLeftMargin : backButtonWidth;

        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float interpolatedRatio = (float) valueAnimator.getAnimatedValue();

                // Both margins are truncated to int on each frame.
                float interpolatedTopMargin = endTopMarginPx * (interpolatedRatio) + startTopMargin * (1.0f - interpolatedRatio);
                float interpolatedLeftMargin = endLeftMarginPx * (interpolatedRatio) + startLeftMargin * (1.0f - interpolatedRatio);
                ((RelativeLayout.LayoutParams) statsContainer.getLayoutParams()).topMargin = (int) interpolatedTopMargin;
                ((RelativeLayout.LayoutParams) statsContainer.getLayoutParams()).leftMargin = (int) interpolatedLeftMargin;
                ((RelativeLayout.LayoutParams) statsContainer.getLayoutParams()).rightMargin = (int) interpolatedLeftMargin;
            }
        });
        return va;
    }
}
