/*
 * Implements the toolbar contract with no content: every callback does nothing, canExpand is
 * always false, and the collapsed height is 0. getLayoutId still returns the teams layout.
 */
package pl.wp.sport.views.live.toolbar;

import android.animation.Animator;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import pl.wp.sport.R;
import pl.wp.sport.data.model.live.Live;
import pl.wp.sport.data.model.live.RelationWebSocket;

public class EmptyLiveToolbar implements ToolbarLiveView.ToolbarContent {

    @Override
    public boolean canExpand() {
        return false;
    }

    @Override
    public void attachView(View toolbar) {

    }

    @Override
    public void bindView(View toolbar) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.toolbar_live_teams;
    }

    @Override
    public void updateLive(Live live) {

    }

    @Override
    public void onHeightMeasured() {

    }

    @Override
    public void initialize(Context context) {

    }

    @Override
    public List<Animator> createAnimators(boolean expand) {
        // A fresh list on each call, so nothing added to it by a caller carries over to later
        // calls.
        return new ArrayList<>();
    }

    @Override
    public void updateSocket(RelationWebSocket relationWebSocket) {

    }

    @Override
    public void bindLive(Context context, Live live) {

    }

    @Override
    public int getCollapsedHeight() {
        return 0;
    }
}
