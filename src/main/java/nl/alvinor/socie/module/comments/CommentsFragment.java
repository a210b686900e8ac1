/*
 * Loads the comments for the item named by idKey and idValue and appends a row for each one.
 * Members can post new comments through the same loader. Both the loaded list and each newly added
 * comment go through addCommentView, so a posted comment lands at the bottom. llComments is set in
 * onViewCreated before any request is made, and the callbacks rely on it.
 */
package nl.alvinor.socie.module.comments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Comment;
import nl.alvinor.socie.model.ErrorMessage;

/**
 * The comments of one item (arguments module_id, idKey, idValue) with their authors, and an input
 * that adds one. An added comment on a document also raises the document's commentCount.
 */
public class CommentsFragment extends Fragment {
    private LinearLayout llComments;

    public CommentsFragment() {
        super(R.layout.comments_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, getString(R.string.comments_title));
        llComments = view.findViewById(R.id.llComments);
        String idKey = requireArguments().getString("idKey");
        String idValue = requireArguments().getString("idValue");
        VolleyFeedLoader loader = new VolleyFeedLoader(this, requireContext());

        // A failed load shows a toast and leaves the list empty.
        loader.getComments(idKey, idValue, new VolleyFeedLoader.SocieVolleyFeedListener<List<Comment>>() {
            @Override
            public void onResponse(List<Comment> comments) {
                for (Comment comment : comments) {
                    addCommentView(comment);
                }
            }

            @Override
            public void onRequestFailed(int requestCode, ErrorMessage errorMessage) {
                ToastHelper.showSocieToast(view.getContext(), R.string.common_request_failed);
            }
        });

        EditText etComment = view.findViewById(R.id.etComment);
        view.findViewById(R.id.btnSend).setOnClickListener(v -> {
            String text = etComment.getText().toString();
            // Blank input sends nothing and keeps the text as typed.
            if (StringHelper.isBlank(text)) {
                return;
            }
            loader.addComment(idKey, idValue, text, new VolleyFeedLoader.SocieVolleyFeedListener<Comment>() {
                @Override
                public void onResponse(Comment comment) {
                    addCommentView(comment);
                    // The input is cleared only after the server returns the comment, so a failed
                    // send keeps the typed text for another try.
                    etComment.setText(null);
                    // Only for idKey "documents" is the cached page document's counter raised by
                    // one, so that cached count includes the new comment.
                    if ("documents".equals(idKey)) {
                        DataController.getInstance().getPageDocument(idValue).commentCount++;
                    }
                }

                @Override
                public void onRequestFailed(int requestCode, ErrorMessage errorMessage) {
                    ToastHelper.showSocieToast(view.getContext(), R.string.common_request_failed);
                }
            });
        });
    }

    private void addCommentView(Comment comment) {
        // Inflated against llComments for its layout parameters, then filled with the author's
        // full name and the comment text.
        View item = LayoutInflater.from(llComments.getContext()).inflate(R.layout.comments_item, llComments, false);
        ((TextView) item.findViewById(R.id.tvName)).setText(comment.appendedMembership.fullName);
        ((TextView) item.findViewById(R.id.tvText)).setText(comment.text);
        llComments.addView(item);
    }
}
