package nl.alvinor.socie.model;

/** A member's pledge; a year means it was done. */
public class Pledge {
    private String id, year;

    public String getId() {
        return id;
    }

    public String getYear() {
        return year;
    }
}
