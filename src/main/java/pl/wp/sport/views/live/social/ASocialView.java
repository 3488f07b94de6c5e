/*
 * Base view for one social post in a live feed. It inflates a layout chosen by a subclass, looks
 * up its parts by ids the subclass returns, and setupView then fills them from a LiveSocial. A
 * part whose id is not found stays null and is skipped, so a layout may leave out any of them.
 * Each part that is present is hidden with GONE when its data is empty. Images are fetched with
 * Picasso and cropped to the view's measured size.
 */
package pl.wp.sport.views.live.social;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import pl.wp.sport.R;
import pl.wp.sport.util.TimeFormatter;
import pl.wp.sport.util.TextUtils2;
import pl.wp.sport.data.model.live.LiveSocial;

public abstract class ASocialView extends LinearLayout {

    private ImageView socialIcon;
    private ImageView avatarImage;
    private ImageView contentImage;
    private TextView contentText;
    private TextView usernameText;
    private TextView authorText;
    private TextView timeText;


    public ASocialView(Context context) {
        super(context);
        initView();
    }

    public ASocialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ASocialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ASocialView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Runs from the constructor, before any subclass fields are initialised, so the abstract
     * getters must return constants and not rely on subclass state.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this);

        socialIcon = (ImageView) findViewById(getSocialIconId());
        avatarImage = (ImageView) findViewById(getAvatarImageId());
        contentImage = (ImageView) findViewById(getContentImageId());
        contentText = (TextView) findViewById(getContentTextId());
        usernameText = (TextView) findViewById(getUsernameTextId());
        authorText = (TextView) findViewById(getAuthorTextId());
        timeText = (TextView) findViewById(getTimeTextId());
    }

    /**
     * Each part that is present gets its visibility set from the post's data on every call.
     */
    public void setupView(final LiveSocial social) {
        if (socialIcon != null) {
            // 0 means there is no icon for this type, which hides the icon view.
            int iconRes = getSocialIconRes(social.getType());
            socialIcon.setImageResource(iconRes);
            socialIcon.setVisibility(iconRes != 0 ? View.VISIBLE : View.GONE);
        }

        if (contentImage != null) {
            // Only the first image is used, and only when the list is non-null and non-empty and
            // its first entry is non-null with a non-empty URL.
            boolean hasImage = social.getImageList() != null && social.getImageList().size() > 0 && social.getImageList().get(0) != null && TextUtils2.isNotEmpty(social.getImageList().get(0).getUrl());
            contentImage.setVisibility(hasImage ? View.VISIBLE : View.GONE);
            if (hasImage) {
                // load after layout so the measured size is known
                contentImage.post(new Runnable() {
                    @Override
                    public void run() {
                        // resize takes the measured width and height so Picasso produces an image
                        // at the view's size, and centerCrop fills that size without distortion.
                        Picasso.with(contentImage.getContext())
                                .load(social.getImageList().get(0).getUrl())
                                .placeholder(R.drawable.placeholder)
                                .resize(contentImage.getMeasuredWidth(), contentImage.getMeasuredHeight())
                                .centerCrop()
                                .into(contentImage);
                    }
                });

            }
        }

        if (contentText != null) {
            boolean hasText = TextUtils2.isNotEmpty(social.getText());
            contentText.setVisibility(hasText ? View.VISIBLE : View.GONE);
            // Lets the user click links inside the text.
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
            contentText.setText(social.getText());
        }

        if (avatarImage != null) {
            boolean hasAvatar = social.getAvatar() != null && TextUtils2.isNotEmpty(social.getAvatar().getUrl());
            avatarImage.setVisibility(hasAvatar ? View.VISIBLE : View.GONE);
            if (hasAvatar) {
                // Posted for the same reason as the content image: the measured size is only known
                // after layout.
                avatarImage.post(new Runnable() {
                    @Override
                    public void run() {
                        Picasso.with(avatarImage.getContext())
                                .load(social.getAvatar().getUrl())
                                .placeholder(R.drawable.placeholder)
                                .resize(avatarImage.getMeasuredWidth(), avatarImage.getMeasuredHeight())
                                .centerCrop()
                                .into(avatarImage);
                    }
                });
            }
        }

        if (usernameText != null) {
            boolean hasUsername = TextUtils2.isNotEmpty(social.getUsername());
            usernameText.setVisibility(hasUsername ? View.VISIBLE : View.GONE);
            usernameText.setText(social.getUsername());
        }

        if (authorText != null) {
            boolean hasAuthor = TextUtils2.isNotEmpty(social.getAuthor());
            authorText.setVisibility(hasAuthor ? View.VISIBLE : View.GONE);
            authorText.setText(social.getAuthor());
        }

        if (timeText != null) {
            // A timestamp of 0 counts as missing and hides the view; the formatted text is still
            // set.
            boolean hasTime = social.getCreationTimestamp() != 0;
            timeText.setVisibility(hasTime ? View.VISIBLE : View.GONE);
            timeText.setText(TimeFormatter.formatTime(social.getCreationTimestamp()));
        }
    }

    /**
     * Maps the post type to its drawable. A type that isValidType rejects, or one not listed in
     * the switch, yields 0.
     */
    private int getSocialIconRes(LiveSocial.Type t) {
        int res = 0;
        if (isValidType(t)) {
            switch (t) {
                case FACEBOOK:
                    res = R.drawable.ic_social_facebook;
                    break;
                case TWITTER:
                    res = R.drawable.ic_social_twitter;
                    break;
                case INSTAGRAM:
                    res = R.drawable.ic_social_instagram;
                    break;
            }
        }

        return res;
    }

    /**
     * Rejects only null here; a subclass can override it to drop the icon for more types.
     */
    protected boolean isValidType(LiveSocial.Type type) {
        return type != null;
    }

    /**
     * Layout inflated into this view; the id getters below refer to views inside it.
     */
    protected abstract int getLayoutId();

    protected abstract int getSocialIconId();

    protected abstract int getContentImageId();

    protected abstract int getContentTextId();

    protected abstract int getAvatarImageId();

    protected abstract int getUsernameTextId();

    protected abstract int getAuthorTextId();

    protected abstract int getTimeTextId();
}
