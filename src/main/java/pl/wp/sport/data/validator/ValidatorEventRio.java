/*
 * Checks a Rio event with whichever validator ValidatorBuilder returns for ResultUniversal, so no
 * event-specific rule is added here; the unchecked warning comes from that cross-type use.
 */
package pl.wp.sport.data.validator;

import pl.wp.sport.data.model.ResultUniversal;
import pl.wp.sport.data.model.rio2016.EventRio;
import pl.wp.sport.data.validator.base.IValidator;
import pl.wp.sport.data.validator.base.ValidatorBuilder;

@SuppressWarnings("unchecked")
public class ValidatorEventRio implements IValidator<EventRio> {
    @Override
    public boolean isValid(EventRio event) {
        return ValidatorBuilder.getValidator(ResultUniversal.class).isValid(event);
    }
}
