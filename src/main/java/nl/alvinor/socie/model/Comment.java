package nl.alvinor.socie.model;

/** A member's comment on an item (idKey, idValue). */
public class Comment {
    public String text;
    public AppendedMembership appendedMembership;
}
