package nl.alvinor.socie.model;

import java.util.List;

/** The community of the session with its modules and pages. */
public class Community {
    private String _id, name;
    public List<Module> modules;
    public List<Page> pages;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }
}
