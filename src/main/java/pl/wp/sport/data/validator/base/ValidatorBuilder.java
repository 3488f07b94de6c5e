/*
 * Hands out one shared validator per supported model class, creating it on the first request and
 * caching it in a static map so later requests for the same class get the same instance.
 * createValidator maps each supported model class to its validator and throws for any other class.
 * getValidatorCategory bypasses the cache and builds a new ValidatorCategory on each call.
 */
package pl.wp.sport.data.validator.base;

import java.util.HashMap;
import java.util.Map;

import pl.wp.sport.data.model.ContentChunk;
import pl.wp.sport.data.model.Image;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.data.model.Menu;
import pl.wp.sport.data.model.ResultUniversal;
import pl.wp.sport.data.model.Video;
import pl.wp.sport.data.model.queue.Team;
import pl.wp.sport.data.model.rio2016.EventRio;
import pl.wp.sport.data.model.rio2016.RioDiscipline;
import pl.wp.sport.data.validator.ValidatorCategory;
import pl.wp.sport.data.validator.ValidatorContentChunk;
import pl.wp.sport.data.validator.ValidatorEventRio;
import pl.wp.sport.data.validator.ValidatorImage;
import pl.wp.sport.data.validator.ValidatorMaterial;
import pl.wp.sport.data.validator.ValidatorMenu;
import pl.wp.sport.data.validator.ValidatorResultUniversal;
import pl.wp.sport.data.validator.ValidatorRioDiscipline;
import pl.wp.sport.data.validator.ValidatorTeam;
import pl.wp.sport.data.validator.ValidatorVideo;

public class ValidatorBuilder {

    /**
     * Raw-typed cache keyed by model class; in the shown code it is only read and written inside
     * the synchronized getValidator.
     */
    private static Map<Class, IValidator> sValidators = new HashMap<>();

    /**
     * Synchronized so the check-then-put below cannot let two threads create and store different
     * validators for one class; the raw validator is returned as IValidator<T> unchecked.
     */
    public static synchronized <T> IValidator<T> getValidator(Class<T> model) {
        IValidator validator = sValidators.get(model);

        if(validator == null) {
            // If createValidator throws for an unsupported class, nothing is cached, so each later
            // call for that class throws again.
            validator = createValidator(model);
            sValidators.put(model, validator);
        }

        return validator;
    }

    /**
     * Not cached: each call returns a new ValidatorCategory, which is a different validator from
     * the ValidatorMenu that getValidator(Menu.class) returns.
     */
    public static IValidator<Menu> getValidatorCategory() {
        return new ValidatorCategory();
    }

    private static <T> IValidator<T> createValidator(Class<T> model) {
        IValidator validator;

        // Exact class equality, so a subclass of a listed model matches no branch and ends in the
        // exception below.
        if (Material.class.equals(model)) {
            validator = new ValidatorMaterial();
        }
        else if(ContentChunk.class.equals(model)) {
            validator = new ValidatorContentChunk();
        }
        else if(Image.class.equals(model)) {
            validator = new ValidatorImage();
        }
        else if (Menu.class.equals(model)) {
            validator = new ValidatorMenu();
        }
        else if (Video.class.equals(model)) {
            validator = new ValidatorVideo();
        }
        else if (RioDiscipline.class.equals(model)) {
            validator = new ValidatorRioDiscipline();
        }
        else if (EventRio.class.equals(model)) {
            validator = new ValidatorEventRio();
        }
        else if (ResultUniversal.class.equals(model)) {
            validator = new ValidatorResultUniversal();
        }
        else if (Team.class.equals(model)) {
            validator = new ValidatorTeam();
        }
        else {
            // For example, an unlisted class Foo gives the message "Class Foo not supported".
            throw new RuntimeException("Class " + model.getSimpleName() + " not supported");
        }

        return validator;
    }
}
