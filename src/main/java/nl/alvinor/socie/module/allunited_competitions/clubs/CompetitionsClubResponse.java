/*
 * Holds one club as returned by the competitions feed, with its contact details, two addresses,
 * counts and the club's competitors. It is Serializable so that a whole club, nested competitors
 * included, can travel as a fragment argument; the club screen reads it back under the key "club".
 */
package nl.alvinor.socie.module.allunited_competitions.clubs;

import java.io.Serializable;

import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionAddress;

public class CompetitionsClubResponse implements Serializable {
    public String clubId;
    public String clubName;
    public String clubNameLong;
    public String clubNameShort;
    public String logoLink;
    public String phone1;
    public String phone2;
    public String email;

    /**
     * A primitive int, so it reads as 0 when the feed leaves it out, while the boxed counts below
     * stay null in that case.
     */
    public int countCompetitors;
    public Integer countMatches;
    public Integer countPools;

    public CompetitionAddress address;
    public CompetitionAddress postal;

    public ClubCompetitor[] competitors;

    /**
     * Also Serializable, because competitors are serialized along with the club that holds them.
     */
    public static class ClubCompetitor implements Serializable {
        public String logoLink;
        public String clubId;
        public String competitionId;
        public String competitionName;

        public String competitorId;
        public String competitorName;

        public String seasonCode;

        public String teamAlias;
        public String teamAliasShort;
        public String teamCode;
        public String teamName;

        public String disciplineCode;
        public String competitorType;

        public Integer countParticipants;
        public Integer countPlayers;
        public Integer countStaff;

        /**
         * Nests further competitors of this same type, so a competitor can carry its own list of
         * joined competitors.
         */
        public ClubCompetitor[] join_competitors;
    }
}
