package nl.alvinor.socie.helper;

import android.content.Context;

import java.util.Locale;

import nl.alvinor.socie.model.AppendedMembership;

/** Display texts and avatar of a membership. */
public class MembershipHelper {
    /** Initials of first and last name, "" for null. */
    public static String getAvatarLetters(AppendedMembership membership) {
        if (membership == null) {
            return "";
        }
        StringBuilder letters = new StringBuilder();
        for (String name : new String[]{membership.firstName, membership.lastName}) {
            if (!StringHelper.isBlank(name)) {
                letters.append(name.trim().charAt(0));
            }
        }
        return letters.toString().toUpperCase(Locale.getDefault());
    }

    /** The avatar's image URL, or null without avatar. */
    public static String getAvatarUrl(Context context, AppendedMembership membership) {
        return membership.avatar == null ? null : ImageHelper.getThumbImageById(context, membership.avatar.get_id());
    }

    /** The full name, else first and last name; "" for null. */
    public static String getFullName(Context context, AppendedMembership membership) {
        if (membership == null) {
            return "";
        }
        if (!StringHelper.isBlank(membership.fullName)) {
            return membership.fullName;
        }
        return ((membership.firstName == null ? "" : membership.firstName) + " "
                + (membership.lastName == null ? "" : membership.lastName)).trim();
    }
}
