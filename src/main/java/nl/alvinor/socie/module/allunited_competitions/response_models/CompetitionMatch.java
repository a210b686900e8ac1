package nl.alvinor.socie.module.allunited_competitions.response_models;

import java.util.Date;

/** Match of a club in the competitions feed; the scores stay null until it is played. */
public class CompetitionMatch {
    public String matchId;
    public String competitionName;
    public String homeClubId;
    public String homeTeamName;
    public String awayClubId;
    public String awayTeamName;
    public Date date;
    public Integer homeScore;
    public Integer awayScore;
}
