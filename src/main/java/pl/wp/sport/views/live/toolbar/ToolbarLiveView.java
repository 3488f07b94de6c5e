/*
 * A live relation toolbar with back and share buttons and a container whose content depends on the
 * kind of live: teams, discipline, volleyball, or an empty fallback, picked through getContent.
 * setupView inflates and binds that content and, after the first layout, records the expanded
 * height. expand and collapse then animate the content together with the toolbar's own layout
 * height in one 300 ms AnimatorSet. A four-value state tracks whether the toolbar is at rest or
 * moving, and a listener is told each new height so surrounding views can follow.
 */
package pl.wp.sport.views.live.toolbar;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import pl.wp.android.tools.auxiliary.XdLog;
import pl.wp.sport.R;
import pl.wp.sport.data.model.live.Live;
import pl.wp.sport.data.model.live.RelationWebSocket;

public class ToolbarLiveView extends RelativeLayout {

    private static final XdLog logger = XdLog.getInstance(ToolbarLiveView.class.getSimpleName());

    private Live live;

    private View backButton;
    private View shareButton;
    private ViewGroup container;

    /**
     * Stays -1 until it is measured after the first layout in setupView; while it is not positive,
     * no expand or collapse animation runs.
     */
    private int expandedHeight = -1;
    private ToolbarContent content;

    private AnimatorSet currentAnimator = null;
    private ToolbarState animationState = ToolbarState.EXPANDED;
    private HeightChangeListener heightListener = null;

    /**
     * Shared by every animation set. When a set ends, the toolbar settles as EXPANDED if it was
     * expanding and as COLLAPSED in every other case.
     */
    private Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (animationState == ToolbarState.EXPANDING_ANIM) {
                animationState = ToolbarState.EXPANDED;
            } else {
                animationState = ToolbarState.COLLAPSED;
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };


    public ToolbarLiveView(Context context) {
        super(context);
        init();
    }

    public ToolbarLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToolbarLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ToolbarLiveView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public int getExpandedHeight() {
        // Falls back to the current measured height until the expanded height has been recorded.
        return expandedHeight > 0 ? expandedHeight : getMeasuredHeight();
    }

    public void setupView(final Live l) {
        this.live = l;
        // Inflates the content layout only on the first call, so later calls rebind the same views
        // instead of adding a second copy.
        if (container.getChildCount() == 0) {
            LayoutInflater.from(getContext()).inflate(getContent().getLayoutId(), container);
        }
        getContent().initialize(getContext());
        getContent().bindView(this);
        updateLive(live);

        // measure height
        if (expandedHeight <= 0) {
            // Posted so it runs after layout, when getMeasuredHeight holds the real size. The
            // height is recorded only if the toolbar is still expanded at that point, because
            // expand animates back to this value.
            post(new Runnable() {
                @Override
                public void run() {
                    getContent().attachView(ToolbarLiveView.this);
                    if (animationState == ToolbarState.EXPANDED) {
                        getContent().onHeightMeasured();
                        expandedHeight = getMeasuredHeight();
                        if (heightListener != null) {
                            heightListener.onHeightChanged(expandedHeight);
                        }
                    }
                }
            });
        }
    }

    public void updateLive(Live l) {
        this.live = l;
        getContent().bindLive(getContext(), l);
        long timestamp = l.getTimestampMillis();
        long now = System.currentTimeMillis();
        // a future live whose start time has passed is treated as started
        if (l.getLiveStatus() == Live.Status.FUTURE && timestamp < now) {
            // Changes the status on the passed Live object itself, before the content's updateLive
            // sees it. For example, status FUTURE with timestamp 1000 and now 2000 becomes
            // STARTED.
            l.getInfo().setStatusType(Live.Status.STARTED);
        }
        getContent().updateLive(l);
    }

    public void updateRelationSocket(RelationWebSocket relationWebSocket) {
        getContent().updateSocket(relationWebSocket);
    }

    public void setViewHeightListener(HeightChangeListener listener) {
        this.heightListener = listener;
    }

    public boolean isExpanded() {
        return animationState == ToolbarState.EXPANDED;
    }

    public void expand() {
        animateExpansion(true);
    }

    public void collapse() {
        animateExpansion(false);
    }

    private void animateExpansion(boolean expand) {
        logger.d("[toolbar] expand=" + expand + " animState=" + animationState);
        if (!canAnimateExpansion()) {
            return;
        }
        // A call toward the state the toolbar already has, or is already moving to, is ignored, so
        // repeated expand calls do not restart the animation.
        if (expand && (animationState == ToolbarState.EXPANDED || animationState == ToolbarState.EXPANDING_ANIM)) {
            return;
        }
        if (!expand && (animationState == ToolbarState.COLLAPSED || animationState == ToolbarState.COLLAPSING_ANIM)) {
            return;
        }
        // Cancelling ends the old set and runs its end listener, which sets a resting state. The
        // new in-flight state is assigned after this so that listener does not overwrite it.
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        if (expand) {
            animationState = ToolbarState.EXPANDING_ANIM;
        } else {
            animationState = ToolbarState.COLLAPSING_ANIM;
        }
        List<Animator> animators = new ArrayList<>();
        animators.addAll(getContent().createAnimators(expand));
        animators.add(createHeightAnimator(expand));

        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(animationListener);
        set.playTogether(animators);

        currentAnimator = set;
        set.start();
    }

    public Animator createHeightAnimator(boolean expand) {
        // Starts from the current height, so a reversed animation continues from where the
        // cancelled one stopped. For example, a collapse from 400 px runs down to
        // getCollapsedHeight, and an expand runs back up to expandedHeight.
        ValueAnimator animator = ValueAnimator.ofInt(getHeight(), expand ? expandedHeight : getContent().getCollapsedHeight());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (int) animation.getAnimatedValue();
                // Writing the layout params height and requesting layout resizes the toolbar on
                // each frame, and the listener gets the same value.
                getLayoutParams().height = height;
                requestLayout();
                if (heightListener != null) {
                    heightListener.onHeightChanged(height);
                }
            }
        });
        return animator;
    }

    private boolean canAnimateExpansion() {
        return getContent().canExpand() && expandedHeight > 0;
    }

    public void setOnBackButtonClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setOnShareButtonClickedListener(View.OnClickListener listener) {
        shareButton.setOnClickListener(listener);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.toolbar_live, this);

        container = (ViewGroup) findViewById(R.id.toolbar_container);
        backButton = findViewById(R.id.toolbar_live_back_button);
        shareButton = findViewById(R.id.toolbar_live_share_button);
    }

    /**
     * While live is null, or when no content kind matches, a new EmptyLiveToolbar is returned on
     * each call and nothing is cached. Once a match is stored, every later live keeps that same
     * content.
     */
    protected ToolbarContent getContent() {
        if (live == null) {
            return new EmptyLiveToolbar();
        }
        if (content != null) {
            return content;
        }
        // Checked in this order, so a live that matches several kinds gets the first one that
        // matches.
        if (TeamsLiveToolbar.hasTeams(live)) {
            return content = new TeamsLiveToolbar();
        } else if (DisciplineLiveToolbar.isDiscipline(live)) {
            return content = new DisciplineLiveToolbar();
        } else if (VolleyballToolbarView.isVolleyballLive(live)) {
            return content = new VolleyballToolbarView();
        } else {
            return new EmptyLiveToolbar();
        }
    }

    private void init() {
        initViews();
        if (getBackground() == null) {
            logger.d("[live toolbar] set default background");
            setBackgroundResource(R.color.COLOR_FOOTBALL);
        }
    }

    /**
     * setupView calls getLayoutId, initialize, bindView, bindLive and updateLive, then attachView
     * and onHeightMeasured after layout. canExpand, createAnimators and getCollapsedHeight serve
     * the expand and collapse animations, and updateSocket passes socket updates through.
     */
    public interface ToolbarContent {

        List<Animator> createAnimators(boolean expand);

        void initialize(Context context);

        void bindLive(Context context, Live l);

        void attachView(View view);

        void updateSocket(RelationWebSocket relationWebSocket);

        boolean canExpand();

        int getLayoutId();

        void bindView(View view);

        void updateLive(Live l);

        void onHeightMeasured();

        int getCollapsedHeight();

    }

    /**
     * Two resting states and two in-flight states; only EXPANDED makes isExpanded true.
     */
    private enum ToolbarState {
        COLLAPSED, EXPANDED, COLLAPSING_ANIM, EXPANDING_ANIM
    }

    /**
     * Receives the expanded height once it is measured, and then the height on every frame of an
     * animation.
     */
    public interface HeightChangeListener {
        void onHeightChanged(int height);
    }
}
