package nl.alvinor.socie.model;

/** Error body of a failed API call. */
public class ErrorMessage {
    private String message;

    public String getMessage() {
        return message;
    }
}
