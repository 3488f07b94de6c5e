/*
 * Accepts every Menu, null included, so this check never rejects anything.
 */
package pl.wp.sport.data.validator;

import pl.wp.sport.data.model.Menu;
import pl.wp.sport.data.validator.base.IValidator;

public class ValidatorMenu implements IValidator<Menu> {
    @Override
    public boolean isValid(Menu object) {
        return true;
    }
}
