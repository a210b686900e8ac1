package nl.alvinor.socie.model;

/** A member's emoji reaction on an item (idKey, idValue). */
public class Reaction {
    private String _id;
    public String emoji, membership_id;

    public String get_id() {
        return _id;
    }
}
