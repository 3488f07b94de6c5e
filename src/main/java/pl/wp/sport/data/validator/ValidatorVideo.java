/*
 * Accepts a video only when it is non-null and its src passes TextUtils2.isHttpUrl.
 */
package pl.wp.sport.data.validator;

import pl.wp.sport.util.TextUtils2;
import pl.wp.sport.data.model.Video;
import pl.wp.sport.data.validator.base.IValidator;

public class ValidatorVideo implements IValidator<Video> {
    @Override
    public boolean isValid(Video video) {
        return video != null && TextUtils2.isHttpUrl(video.getSrc());
    }
}
