/*
 * A concrete social post view that gives ASocialView the default layout and the ids of its seven
 * parts. ASocialView then inflates and fills those parts, and every constructor here just passes
 * its arguments to the base class.
 */
package pl.wp.sport.views.live.social;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import pl.wp.sport.R;

public class SocialViewDefault extends ASocialView {

    public SocialViewDefault(Context context) {
        super(context);
    }

    public SocialViewDefault(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SocialViewDefault(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SocialViewDefault(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Every getter returns a fixed resource constant because the base class calls them during its
     * own constructor, before this class is initialised.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.view_social_default;
    }

    @Override
    protected int getSocialIconId() {
        // If an id is missing from this layout, the matching part stays null and ASocialView
        // leaves it out.
        return R.id.view_social_default_social_icon;
    }

    @Override
    protected int getContentImageId() {
        return R.id.view_social_default_content_image;
    }

    @Override
    protected int getContentTextId() {
        return R.id.view_social_default_content_text;
    }

    @Override
    protected int getAvatarImageId() {
        return R.id.view_social_default_avatar;
    }

    @Override
    protected int getUsernameTextId() {
        return R.id.view_social_default_username;
    }

    @Override
    protected int getAuthorTextId() {
        return R.id.view_social_default_autor;
    }

    @Override
    protected int getTimeTextId() {
        return R.id.view_social_default_time;
    }
}
