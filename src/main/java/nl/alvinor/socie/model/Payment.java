/*
 * A transaction record as delivered by the API and read through getters. It holds type and status
 * strings, a donation reference, provider details, amounts and creation time.
 */
package nl.alvinor.socie.model;

import java.util.Date;
import java.util.List;

import nl.alvinor.socie.model.nested.KeyId;

/**
 * A transaction of the member: type "DONATION" or "CHARGE"; status null (paid from credit),
 * "OPEN", "SUCCESS", "FAILED" or "EXPIRED". Amounts in cents.
 */
public class Payment {
    /**
     * type and status are plain strings, so compare them with equals. A null status is a valid
     * value, not missing data.
     */
    private String _id, payment_id, type, donation_id, donationName, status, paymentMethod, paymentProvider, checkoutUrl;
    private List<KeyId> donationImages;
    /**
     * amount and transactionCosts are primitive ints, unlike the boxed amounts elsewhere, so they
     * cannot be null.
     */
    private int amount, transactionCosts;
    private Date created;

    public String get_id() {
        return _id;
    }

    public String getPayment_id() {
        return payment_id;
    }

    public String getType() {
        return type;
    }

    public String getDonation_id() {
        return donation_id;
    }

    public String getDonationName() {
        return donationName;
    }

    public List<KeyId> getDonationImages() {
        return donationImages;
    }

    public int getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getPaymentProvider() {
        return paymentProvider;
    }

    public int getTransactionCosts() {
        return transactionCosts;
    }

    public String getCheckoutUrl() {
        return checkoutUrl;
    }

    public Date getCreated() {
        return created;
    }
}
