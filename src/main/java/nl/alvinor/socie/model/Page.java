package nl.alvinor.socie.model;

import java.util.List;

/** A page of a module holding documents. */
public class Page {
    private String _id;
    public String module_id, title;
    public List<Document> documents;

    public String get_id() {
        return _id;
    }
}
