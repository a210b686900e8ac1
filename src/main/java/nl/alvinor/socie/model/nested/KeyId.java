package nl.alvinor.socie.model.nested;

import java.io.Serializable;

/** Reference to a stored file (image or avatar) by id. */
public class KeyId implements Serializable {
    private String _id;

    public String get_id() {
        return _id;
    }
}
