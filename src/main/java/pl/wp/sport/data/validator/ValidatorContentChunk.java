/*
 * Accepts a content chunk only when it is non-null and its data passes TextUtils2.isNotEmpty.
 */
package pl.wp.sport.data.validator;

import pl.wp.sport.util.TextUtils2;
import pl.wp.sport.data.model.ContentChunk;
import pl.wp.sport.data.validator.base.IValidator;

public class ValidatorContentChunk implements IValidator<ContentChunk> {
    @Override
    public boolean isValid(ContentChunk contentChunk) {
        // Checked first, so getData is never called on null.
        if (contentChunk == null) {
            return false;
        }

        return TextUtils2.isNotEmpty(contentChunk.getData());
    }
}
