package nl.alvinor.socie.module.allunited_competitions.response_models;

import java.io.Serializable;

/** Address of a club in the competitions feed. */
public class CompetitionAddress implements Serializable {
    public String street, number, postalCode, city, country;
}
