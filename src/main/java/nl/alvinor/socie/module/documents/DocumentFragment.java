/*
 * Shows one document of a page within a module: title, dates, first image, body text, attached
 * files, external article button, video, comments bar and advertisement. Module, page and document
 * are looked up in DataController by the "module_id", "page_id" and "document_id" arguments. When
 * the document is not there yet, VolleyFeedLoader is asked to fetch it. The public
 * onDocumentResult reruns init to pick up a fetched document, and requestFailed shows an error and
 * leaves the screen. A file tap records the file in tmpFile so a later storage-permission result
 * can download it, and the video player follows the fragment's resume, pause and stop.
 */
package nl.alvinor.socie.module.documents;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.helper.CommentHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.DownloadHelper;
import nl.alvinor.socie.helper.EmojiViewHelper;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.VideoPlayerHelper;
import nl.alvinor.socie.model.Document;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.MomentFile;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.WidgetAvatar;

public class DocumentFragment extends Fragment {

    private Module module;
    private Page page;
    private Document document;
    /**
     * File from the most recent file tap, read by onRequestPermissionsResult to know what to
     * download once storage permission is granted; stays null until a file is tapped.
     */
    private MomentFile tmpFile;
    private VideoPlayerHelper videoPlayerHelper;
    /**
     * Overlay shown while a tapped file is being opened; only OpenFileViewHttpFileListener toggles
     * it.
     */
    private View loadingAnimationView;

    public DocumentFragment() {
        super(R.layout.document_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init needs the inflated view through requireView, which exists by onViewCreated;
        // loadingAnimationView is only used later, when a file is tapped.
        init();
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);
    }

    /**
     * Resolves module, page and document from the arguments and takes one of three paths: build
     * the body when the document is known, leave the screen when an id or the module or page is
     * missing, or fetch the document. It does nothing while the fragment has no context and is run
     * again by onDocumentResult.
     */
    private void init() {
        if (getContext() == null) {
            return;
        }

        module = DataController.getInstance().getModule(requireArguments().getString("module_id"));
        page = DataController.getInstance().getPage(requireArguments().getString("page_id"));
        document = DataController.getInstance().getPageDocument(requireArguments().getString("document_id"));

        videoPlayerHelper = new VideoPlayerHelper(this);

        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar);
        if (module != null)
            toolbar.setTitle(module.getName());

        if (document != null) {
            initBody();
            UtilAnalytics.logScreen(getContext(), "Documents Item", "document_id", document.get_id());
        } else if (module == null || page == null || requireArguments().getString("document_id") == null) {
            NavHostFragment.findNavController(DocumentFragment.this).navigateUp();
        } else {
            // Module and page are known here, so their ids plus the document id are enough to
            // request the document.
            new VolleyFeedLoader(this, getContext()).getDocument(module.get_id(), page.get_id(), requireArguments().getString("document_id"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes the player that onPause paused.
        videoPlayerHelper.resume();
    }

    /**
     * Fills each section of the layout from document; each optional section is hidden when its
     * data is missing or empty.
     */
    private void initBody() {
        TextView tvTitle = requireView().findViewById(R.id.tvTitle);
        tvTitle.setText(document.getTitle());

        TextView tvPublishDate = requireView().findViewById(R.id.tvPublishDate);
        // The publish date is hidden only when the module's preferences hide dates; with no module
        // or no preferences the date is shown.
        if (module != null && module.getPreferences() != null && module.getPreferences().isDatesHidden) {
            tvPublishDate.setVisibility(View.GONE);
        } else {
            tvPublishDate.setText(DateHelper.getSimpleDateFormat(getContext(), document.getCreated()));
            tvPublishDate.setVisibility(View.VISIBLE);
        }

        TextView tvModified = requireView().findViewById(R.id.tvModified);
        // Starts hidden and is shown only when the document has a modified date and dates are not
        // hidden, by the same preference rule as the publish date.
        tvModified.setVisibility(View.GONE);
        if (document.getModified() != null && (module == null || module.getPreferences() == null || !module.getPreferences().isDatesHidden)) {
            tvModified.setVisibility(View.VISIBLE);
            tvModified.setText(getString(R.string.common_separate_space, getString(R.string.common_last_modified), DateHelper.getSimpleDateFormat(getContext(), document.getModified())));
        }

        View rlImage = requireView().findViewById(R.id.rlImage);
        // Only the first image is shown as the header, and tapping it opens the full image list in
        // the media viewer. If no large-image URL can be built for it, the image area is hidden as
        // if there were no images.
        if (document.getImages() != null && document.getImages().size() > 0) {
            String image = ImageHelper.getLargeImageById(getContext(), document.getImages().get(0).get_id());
            if (image != null && image.length() > 0) {
                WidgetAvatar imgPhoto = requireView().findViewById(R.id.imgPhoto);
                imgPhoto.setImageURI(image);
                imgPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openImageViewer(document.getImages());
                    }
                });
                imgPhoto.setBorderRadius(4f);
            } else {
                rlImage.setVisibility(View.GONE);
            }
        } else {
            rlImage.setVisibility(View.GONE);
        }

        // The comments bar appears only when CommentHelper allows commenting in this module. The
        // button label depends on the count: 0 shows a blue reply prompt, 1 the singular label,
        // and any other value the count, so 7 fills the "many" string with "7".
        if (CommentHelper.canCommentOnDocument(module)) {
            LinearLayout bottomBar = requireView().findViewById(R.id.llBottomBarComments);
            bottomBar.setVisibility(View.VISIBLE);
            TextView tvComments = bottomBar.findViewById(R.id.tvComments);

            if (document.commentCount == 1) {
                tvComments.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.btn_secondary_gray));
                tvComments.setTextColor(getResources().getColor(R.color.txtSecondary));
                tvComments.setText(R.string.common_comment_single);
            } else if (document.commentCount == 0) {
                tvComments.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.btn_secondary_blue));
                tvComments.setTextColor(getResources().getColor(R.color.txtBlue));
                tvComments.setText(R.string.moments_reply);
            } else {
                tvComments.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.btn_secondary_gray));
                tvComments.setTextColor(getResources().getColor(R.color.txtSecondary));
                tvComments.setText(getString(R.string.common_comments_many, String.valueOf(document.commentCount)));
            }
            tvComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    // The comments screen is keyed by module id, the "documents" kind and this
                    // document's id; the emoji widget below uses the same three values.
                    args.putString("module_id", module.get_id());
                    args.putString("idKey", "documents");
                    args.putString("idValue", document.get_id());
                    NavigationHelper.navigate(getContext(), R.id.comments_fragment, args);
                }
            });
            LinearLayout llEmojiWidget = bottomBar.findViewById(R.id.llEmojiWidget);
            new EmojiViewHelper().init(getActivity(), llEmojiWidget, module.get_id(), "documents", document.get_id());
        }

        TextView tvBody = requireView().findViewById(R.id.tvBody);
        // A null or empty body hides the text view; otherwise links in the body are made
        // clickable.
        if (!TextUtils.isEmpty(document.getBody())) {
            // Linkify the message
            TextViewHelper.setLinkifiedText(tvBody, document.getBody(), true);
        } else {
            tvBody.setVisibility(View.GONE);
        }

        initFiles();

        // The listener is attached every time, but the button is hidden when there is no article
        // URL, so on this screen it only fires with a URL present.
        TextView btnExternalArticle = requireView().findViewById(R.id.btnExternalArticle);
        btnExternalArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onArticleExternal(view);
            }
        });
        if (TextUtils.isEmpty(document.getArticleUrl())) {
            btnExternalArticle.setVisibility(View.GONE);
        }

        View videoViewGroup = requireView().findViewById(R.id.video_view_group);
        // A video URL counts only if it is longer than five characters, so a null, empty or
        // 5-character value hides the video area and the player is not initialised.
        if (document.getVideoUrl() != null && document.getVideoUrl().length() > 5) {
            videoViewGroup.setVisibility(View.VISIBLE);
            videoPlayerHelper.init(document.getVideoUrl());
        } else {
            videoViewGroup.setVisibility(View.GONE);
        }

        // The advertisement lookup needs a module id, so with no module the slot is hidden.
        View advertisementView = requireView().findViewById(R.id.advertisement_view);
        if (module != null && AdvertisementHelper.hasAdvertisement(module.get_id())) {
            advertisementView.setVisibility(View.VISIBLE);
            AdvertisementHelper.initAdvertisement(getContext(), getView(), module.get_id());
        } else {
            advertisementView.setVisibility(View.GONE);
        }

        // Adds the count of further images on top of the header image.
        updateImageCount();
    }

    /**
     * The list is copied into a new ArrayList before it is handed to
     * MediaViewerFragment.newInstance.
     */
    private void openImageViewer(List<KeyId> images) {
        MediaViewerFragment mFragment = MediaViewerFragment.newInstance(new ArrayList<>(images));
        mFragment.show(getChildFragmentManager(), "MEDIA_VIEWER");
    }


    /**
     * Opens the article URL outside the app and records the open with the document id; does
     * nothing while no document is loaded.
     */
    public void onArticleExternal(View v) {
        if (document != null) {
            ActionHelper.openUrlExternal(getContext(), document.getArticleUrl(), "Article URL Opened", "document_id", document.get_id());
        }
    }

    private void initFiles() {
        LinearLayout llFile = requireView().findViewById(R.id.llFile);
        // A null or empty file list hides the file section. With one file the header uses the
        // singular label, and with more it shows the count, so 3 files fill the "many" label with
        // "3".
        if (document.getFiles() != null && document.getFiles().size() != 0) {
            TextView tvFiles = requireView().findViewById(R.id.tvFiles);
            if (document.getFiles().size() == 1) {
                tvFiles.setText(R.string.documents_files_single);
            } else if (document.getFiles().size() > 1) {
                tvFiles.setText(getString(R.string.documents_files_many, String.valueOf(document.getFiles().size())));
            }

            LinearLayout llFiles = requireView().findViewById(R.id.llFiles);
            LayoutInflater inflater = LayoutInflater.from(getContext());

            // Adds one widget_file row per file, in list order, each showing the file's extension
            // and title.
            for (final MomentFile file : document.getFiles()) {
                LinearLayout llFileItem = (LinearLayout) inflater.inflate(R.layout.widget_file, null);
                TextView tvExtension = llFileItem.findViewById(R.id.tvExtension);
                tvExtension.setText(file.extension);
                TextView tvTitle = llFileItem.findViewById(R.id.tvTitle);
                tvTitle.setText(file.title);
                llFileItem.findViewById(R.id.llFile).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stored before opening so that, if opening leads to a storage-permission
                        // request, onRequestPermissionsResult downloads this same file.
                        tmpFile = file;

                        FileHelper.openFile(getContext(), file, DocumentFragment.this, new OpenFileViewHttpFileListener());

                        UtilAnalytics.logEvent(getContext(), "File Downloaded");
                    }
                });
                llFiles.addView(llFileItem);
            }
        } else {
            llFile.setVisibility(View.GONE);
        }
    }

    /**
     * Ties FileHelper's open-file callbacks to the loading overlay: it is shown on start, hidden
     * on open, and hidden the same way on failure.
     */
    private class OpenFileViewHttpFileListener extends FileHelper.ViewHttpFileListener {

        @Override
        protected void onStart() {
            loadingAnimationView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onOpen() {
            loadingAnimationView.setVisibility(View.GONE);
        }

        @Override
        protected void onFail() {
            onOpen();
        }
    }

    /**
     * Only the answer to a file tap's storage request counts, and a cancelled request (empty
     * results) does nothing. The denied message appears when the first result is DENIED; a grant
     * downloads tmpFile, which the last file tap set.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode != FileHelper.STORAGE_PERMISSION_REQUEST || tmpFile == null || grantResults.length == 0) {
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(getContext(), R.string.common_download_permission_denied, Toast.LENGTH_LONG).show();
        } else {
            // Download the file now
            DownloadHelper.downloadFile(DocumentFragment.this, FileHelper.getFileUrl(tmpFile.get_id()), tmpFile.fileType, tmpFile.title, tmpFile.get_id());
        }
    }

    /**
     * Reruns the whole setup; init rereads the document from DataController and builds the body if
     * the document is now present.
     */
    public void onDocumentResult() {
        init();
    }

    /**
     * Acts only while attached to a context. A 401 response shows the not-found message and any
     * other code shows the generic failure message; both then leave the screen.
     */
    public void requestFailed(int responseCode) {
        if (getContext() != null) {
            if (responseCode == 401) {
                Toast.makeText(getContext(), R.string.common_not_found, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(), R.string.common_request_failed, Toast.LENGTH_LONG).show();
            }

            NavHostFragment.findNavController(DocumentFragment.this).navigateUp();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with resume in onResume.
        videoPlayerHelper.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the player's view each time the fragment stops, not only when it is destroyed.
        videoPlayerHelper.destroyView();
    }

    private void updateImageCount() {
        TextView tvImageCount = requireView().findViewById(R.id.tvImageCount);
        tvImageCount.setVisibility(View.GONE);

        List<KeyId> images = document.getImages();
        if (images != null) {
            // The first image is already shown as the header, so the badge counts the rest: 3
            // images give "+2", while 0 or 1 image leaves the badge hidden.
            int imageCount = images.size() - 1;
            if (imageCount > 0) {
                tvImageCount.setVisibility(View.VISIBLE);
                tvImageCount.setText(getString(R.string.common_prefix_plus, String.valueOf(imageCount)));
            }
        }
    }
}
