package nl.alvinor.socie.model;

import nl.alvinor.socie.model.nested.KeyId;

/** Display data of a membership: names and avatar. */
public class AppendedMembership {
    public String _id, firstName, lastName, fullName;
    public KeyId avatar;
}
