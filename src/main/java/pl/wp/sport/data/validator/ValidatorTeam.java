/*
 * Accepts a non-null team with a non-blank name and a score of zero or more. The logo is optional:
 * null or an empty string passes, while any other value, even a single space, must pass isHttpUrl.
 */
package pl.wp.sport.data.validator;

import pl.wp.sport.util.TextUtils2;
import pl.wp.sport.data.model.queue.Team;
import pl.wp.sport.data.validator.base.IValidator;

public class ValidatorTeam implements IValidator<Team> {
    @Override
    public boolean isValid(Team team) {
        return team != null
                && !TextUtils2.isBlank(team.getName())
                && (team.getLogo() == null
                || team.getLogo().length() <= 0
                || TextUtils2.isHttpUrl(team.getLogo()))
                && team.getScore() >= 0;
    }
}
