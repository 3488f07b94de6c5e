/*
 * Accepts a non-null discipline with an id of zero or more, a non-blank name, and both icon URLs,
 * blue and white, passing isHttpUrl; one bad icon rejects the whole discipline.
 */
package pl.wp.sport.data.validator;

import pl.wp.sport.util.TextUtils2;
import pl.wp.sport.data.model.rio2016.RioDiscipline;
import pl.wp.sport.data.validator.base.IValidator;

public class ValidatorRioDiscipline implements IValidator<RioDiscipline> {
    @Override
    public boolean isValid(RioDiscipline discipline) {
        return discipline != null
                && discipline.getId() >= 0
                && !TextUtils2.isBlank(discipline.getName())
                && TextUtils2.isHttpUrl(discipline.getIconBlueUrl())
                && TextUtils2.isHttpUrl(discipline.getIconWhiteUrl());
    }
}
