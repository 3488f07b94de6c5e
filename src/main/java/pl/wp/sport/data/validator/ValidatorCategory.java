/*
 * Accepts a non-null Menu with a non-blank category path and a category id of zero or more; id 0
 * passes, -1 fails.
 */
package pl.wp.sport.data.validator;

import pl.wp.sport.util.TextUtils2;
import pl.wp.sport.data.model.Menu;
import pl.wp.sport.data.validator.base.IValidator;

public class ValidatorCategory implements IValidator<Menu> {
    @Override
    public boolean isValid(Menu menu) {
        return menu != null
                && !TextUtils2.isBlank(menu.getCategoryPath())
                && menu.getCategoryId() >= 0;
    }
}
