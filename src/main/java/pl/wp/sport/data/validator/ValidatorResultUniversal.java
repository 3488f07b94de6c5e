/*
 * Accepts a result only when it is non-null, its id, live id, liveblog id and timestamp are all
 * zero or more, its discipline is not blank, and any team list it carries holds at least two teams
 * that each pass the Team validator.
 */
package pl.wp.sport.data.validator;

import pl.wp.sport.util.TextUtils2;
import pl.wp.sport.data.model.ResultUniversal;
import pl.wp.sport.data.model.queue.Team;
import pl.wp.sport.data.validator.base.IValidator;
import pl.wp.sport.data.validator.base.ValidatorBuilder;

@SuppressWarnings("unchecked")
public class ValidatorResultUniversal implements IValidator<ResultUniversal> {
    @Override
    public boolean isValid(ResultUniversal result) {
        if (result == null) {
            return false;
        }

        // Zero is allowed for each of these numbers; only negative values fail.
        if (result.getId() < 0) {
            return false;
        }

        if (result.getLiveId() < 0) {
            return false;
        }

        if (result.getLiveblogId() < 0) {
            return false;
        }

        if (result.getTimestamp() < 0) {
            return false;
        }

        if (TextUtils2.isBlank(result.getDiscipline())) {
            return false;
        }

        // No teams, null or empty, passes; a single team fails, so [A] is rejected while [A, B]
        // goes on to the per-team checks.
        if (result.getTeams() != null && result.getTeams().size() > 0) {
            if (result.getTeams().size() < 2) {
                return false;
            }
            final IValidator<Team> validatorTeam = ValidatorBuilder.getValidator(Team.class);
            for (Team team : result.getTeams()) {
                if (!validatorTeam.isValid(team)) {
                    return false;
                }
            }
        }

        return true;
    }
}
