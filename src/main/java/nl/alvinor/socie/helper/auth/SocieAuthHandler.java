package nl.alvinor.socie.helper.auth;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for sign-in: the session and its roles come from the API (the stub), and are
 * handed over with setRoles.
 */
public class SocieAuthHandler {
    private static final SocieAuthHandler instance = new SocieAuthHandler();
    private List<String> roles = new ArrayList<>();

    public static SocieAuthHandler getInstance() {
        return instance;
    }

    public static boolean isMeMembershipGuest() {
        return instance.hasRole("guest");
    }

    public boolean hasRole(String role) {
        return roles.contains(role);
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }
}
