/*
 * A donation goal as delivered by the API, read through getters except for the public shareLink.
 * The amounts are boxed, so an absent value stays null.
 */
package nl.alvinor.socie.model;

import java.util.Date;
import java.util.List;

import nl.alvinor.socie.model.nested.KeyId;

/** A donation goal; showCollected is "TODAY", "TIME_SPAN", "ALL_TIME" or null. Amounts in cents. */
public class Donation {
    private String _id, name, description, showCollected, articleUrl, videoUrl;
    private List<KeyId> images;
    private Date startDate, endDate;
    /**
     * Integer rather than int: either may be null, so unbox only after a null check.
     */
    private Integer cashAmount, targetAmount;
    private boolean targetAmountVisible;
    public String shareLink;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * One of the listed values or null. Compare it with equals, since it is a String.
     */
    public String getShowCollected() {
        return showCollected;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public List<KeyId> getImages() {
        return images;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Integer getCashAmount() {
        return cashAmount;
    }

    public Integer getTargetAmount() {
        return targetAmount;
    }

    public boolean isTargetAmountVisible() {
        return targetAmountVisible;
    }
}
