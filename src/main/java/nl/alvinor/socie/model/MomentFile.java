/*
 * openFile uses the id and extension for the cache name, and fileType as the MIME type.
 */
package nl.alvinor.socie.model;

/** An attached file. */
public class MomentFile {
    private String _id;
    public String title, extension, fileType;

    public String get_id() {
        return _id;
    }
}
