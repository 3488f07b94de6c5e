/*
 * Accepts a non-null image whose URL passes isHttpUrl and whose width and height are zero or more,
 * so a 0 by 0 image still passes.
 */
package pl.wp.sport.data.validator;

import pl.wp.sport.util.TextUtils2;
import pl.wp.sport.data.model.Image;
import pl.wp.sport.data.validator.base.IValidator;

public class ValidatorImage implements IValidator<Image> {
    @Override
    public boolean isValid(Image image) {
        return image != null
                && TextUtils2.isHttpUrl(image.getUrl())
                && image.getWidth() >= 0
                && image.getHeight() >= 0;
    }
}
