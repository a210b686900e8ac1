package nl.alvinor.socie.model.post;

/** One donation item of a direct payment request. */
public class PostBodyDonation {
    public String donation_id;
    public int amount;
}
