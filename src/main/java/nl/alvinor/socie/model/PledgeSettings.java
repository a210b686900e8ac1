package nl.alvinor.socie.model;

/** A pledge the community asks for. */
public class PledgeSettings {
    private String id, name, imageUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
