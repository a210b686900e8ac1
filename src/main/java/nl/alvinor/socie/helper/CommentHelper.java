package nl.alvinor.socie.helper;

import nl.alvinor.socie.model.Module;

/** Whether members may comment, from the module's preferences. */
public class CommentHelper {
    public static boolean canCommentOnDocument(Module module) {
        return module != null && module.getPreferences() != null && module.getPreferences().comments;
    }
}
