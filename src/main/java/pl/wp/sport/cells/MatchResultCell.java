package pl.wp.sport.cells;

import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.view.View;

import pl.wp.android.tools.auxiliary.DateUtils;
import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.elements.CellElementClickable;
import pl.wp.android.tools.components.elements.CellElementImage;
import pl.wp.android.tools.components.elements.CellElementText;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.activity.ActivityWebView;
import pl.wp.sport.activity.live.ActivityLive;
import pl.wp.sport.cells.elements.ImageLoaderElement;
import pl.wp.sport.cells.elements.StyledTextElement;
import pl.wp.sport.data.model.Discipline;
import pl.wp.sport.data.model.EStatus;
import pl.wp.sport.data.model.ResultUniversal;
import pl.wp.sport.data.model.alert.AlarmLive;
import pl.wp.sport.util.AlarmScheduler;
import pl.wp.sport.util.DisplayUtils;

public class MatchResultCell extends ACell {
    public MatchResultCell(final FragmentManager fragmentManager, final ResultUniversal result, final boolean hasLiveRelation, final Discipline discipline) {
        // The FUTURE click handler reads this tag back at click time.
        this.setTag(result);
        // With fewer than two teams, or none at all, names, logos and the score text are all
        // skipped.
        if (result.getTeams() != null && result.getTeams().size() >= 2) {
            this.addElements(new CellElementText(R.id.cell_match_text1, result.getTeams().get(0).getName()));
            this.addElements(new CellElementText(R.id.cell_match_text2, result.getTeams().get(1).getName()));
        }
        boolean hasAlert = false;

        //  jeżeli wynik w przyszłości - to alert :)
        switch (result.getStatusType()) {
            case FUTURE:
                this.addElements(new CellElementClickable(R.id.cell_match_center_layout, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Clicks do nothing unless the tag is still a ResultUniversal.
                        if (!(getTag() instanceof ResultUniversal)) {
                            return;
                        } else {
                            ResultUniversal match = (ResultUniversal) getTag();
                            // An alarm dialog is offered only for a known start time: not
                            // midnight, and a non-zero timestamp. These match the conditions that
                            // show "-:-" further below.
                            if (match.getStatusType() == EStatus.FUTURE && !DateUtils.sDateFormatterHHMM.format(result.getTimestampMillis()).equals("00:00") && result.getTimestamp() > 0) {
                                AlarmLive.Type type;
                                // This matches the choice of liveListener: a relation only when
                                // one is flagged and the live id is non-zero; otherwise the web
                                // view.
                                if (hasLiveRelation && result.getLiveId() != 0) {
                                    type = AlarmLive.Type.RELATION;
                                } else {
                                    type = AlarmLive.Type.WEBVIEW;
                                }
                                int color = 0xFF43A52A;
                                AlarmScheduler.createDialog(view.getContext(), result, type, color).show(fragmentManager, "AlarmDialog");
                            }
                        }
                    }
                }));
                // hasAlert keeps the center area bound to the alarm dialog rather than to the
                // match listener.
                hasAlert = true;
                break;
            default:
                break;
        }

        View.OnClickListener liveListener = null;
        // Both listeners use the discipline color, with the fixed green default when discipline is
        // null.
        if (hasLiveRelation && result.getLiveId() != 0) {
            liveListener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    int color = discipline == null ? 0xFF43A52A : discipline.getColor();
                    ActivityLive.start(view.getContext(), result.getLiveId(), color);
                }
            };
        }
        else {
            liveListener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    int color = discipline == null ? 0xFF43A52A : discipline.getColor();
                    ActivityWebView.start(view.getContext(), result.getUrl(), color);
                }
            };
        }

        this.addElements(new CellElementClickable(R.id.cell_match_layout, liveListener));
        //  without an alarm the center area opens the match as well
        if (!hasAlert) {
            this.addElements(new CellElementClickable(R.id.cell_match_center_layout, liveListener));
        }

        if (result.getTeams() != null && result.getTeams().size() >= 2) {

            String logo = result.getTeams().get(0).getLogo();
            // Both logos are requested at 30dp converted to pixels, with the team placeholder
            // drawable as an option.
            int dp30 = (int) DisplayUtils.dpToPx(30);
            this.addElements(new ImageLoaderElement(R.id.cell_match_logo1, logo, dp30, dp30).setOption(R.drawable.team_logo_placeholder));

            logo = result.getTeams().get(1).getLogo();
            this.addElements(new ImageLoaderElement(R.id.cell_match_logo2, logo, dp30, dp30).setOption(R.drawable.team_logo_placeholder));
        }

        switch (result.getStatusType()) {
            case FUTURE:
                //  resultaty przyszłe
                int drawable = R.drawable.ic_alarm_euro;

                // The alarm icon shows its "set" variant when the alarms manager already has an
                // alarm for this result id.
                if (ApplicationSport.getAlarmsManager().isAlarmSet(result.getId())) {
                    drawable = R.drawable.ic_alarm_euro_set;
                }
                this.addElements(new CellElementImage(R.id.cell_match_alarm, drawable).setVisibility(View.VISIBLE));
                String time = DateUtils.sDateFormatterHHMM.format(result.getTimestampMillis());
                // Midnight is treated as an unknown time. For example, a timestamp that formats to
                // "00:00", or a timestamp of 0, shows "-:-".
                if (time.equals("00:00") || result.getTimestamp() == 0) {
                    time = "-:-";
                }
                this.addElements(new CellElementText(R.id.cell_match_time, time));

                // Score and status are hidden with empty texts, so a reused row does not show a
                // previous match's values.
                this.addElements(new CellElementText(R.id.cell_match_score, "").setVisibility(View.GONE));
                this.addElements(new CellElementText(R.id.cell_match_status, "").setVisibility(View.GONE));
                break;
            default:
                //  reszta wyników
                this.addElements(new CellElementImage(R.id.cell_match_alarm, R.drawable.ic_alarm_euro).setVisibility(View.GONE));
                this.addElements(new CellElementText(R.id.cell_match_time, "").setVisibility(View.GONE));

                fillScores(result);
                fillStatus(result, hasLiveRelation);
                break;
        }
    }

    /**
     * Builds the text "home : away" from the first two teams' scores; for example, scores 2 and 1
     * give "2 : 1". Without two teams the text is "- : -". Only FINISHED (black on light gray) and
     * NOW or LIVE (white on red) add a score element. Any other status adds nothing.
     */
    private void fillScores(ResultUniversal result) {
        StringBuilder scoreBuilder = new StringBuilder();
        if (result.getTeams() != null && result.getTeams().size() >= 2) {
            scoreBuilder.append(result.getTeams().get(0).getScore());
            scoreBuilder.append(" : ");
            scoreBuilder.append(result.getTeams().get(1).getScore());
        }
        else {
            scoreBuilder.append("- : -");
        }

        switch (result.getStatusType()) {
            case FINISHED:
                this.addElements(new StyledTextElement(R.id.cell_match_score, scoreBuilder.toString(), Color.BLACK, 0xFFF2F2F2, true));
                break;
            case NOW:
            case LIVE:
                this.addElements(new StyledTextElement(R.id.cell_match_score, scoreBuilder.toString(), Color.WHITE, 0xFFEA0000, true));
                break;
            default:
                break;
        }
    }

    /**
     * A "Relacja >" badge appears only when a live relation exists and the live id is non-zero. It
     * has a gray border for FINISHED and a red one for NOW or LIVE. Other statuses with a relation
     * add no status element.
     */
    private void fillStatus(ResultUniversal result, boolean hasLive) {
        if (hasLive && result.getLiveId() != 0) {
            switch (result.getStatusType()) {
                case FINISHED:
                    this.addElements(new StyledTextElement(R.id.cell_match_status, "Relacja >", 0xFF9B9B9B, R.drawable.shape_border_gray).setVisibility(View.VISIBLE));
                    break;
                case NOW:
                case LIVE:
                    this.addElements(new StyledTextElement(R.id.cell_match_status, "Relacja >", 0xFFEA0000, R.drawable.shape_border_red).setVisibility(View.VISIBLE));
                    break;
                default:
                    break;
            }
        } else {
            // no live relation: hide the status
            this.addElements(new CellElementText(R.id.cell_match_status, "").setVisibility(View.GONE));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_match_result_2;
    }
}
