/*
 * A document record as the API delivers it: text fields, article and video URLs, timestamps, image
 * references and attached files, read through getters. commentCount is public, so it can also be
 * changed directly.
 */
package nl.alvinor.socie.model;

import java.util.Date;
import java.util.List;

import nl.alvinor.socie.model.nested.KeyId;

/** A document of a page. */
public class Document {
    private String _id, title, body, articleUrl, videoUrl;
    private Date created, modified;
    /**
     * Image references hold only ids; ImageHelper turns an id into a URL.
     */
    private List<KeyId> images;
    private List<MomentFile> files;
    public int commentCount;

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public Date getCreated() {
        return created;
    }

    public Date getModified() {
        return modified;
    }

    public List<KeyId> getImages() {
        return images;
    }

    public List<MomentFile> getFiles() {
        return files;
    }
}
