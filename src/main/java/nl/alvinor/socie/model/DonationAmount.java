package nl.alvinor.socie.model;

/** Collected amounts of a donation in cents. */
public class DonationAmount {
    private Integer amount, amountToday, amountTimeSpan;

    public Integer getAmount() {
        return amount;
    }

    public Integer getAmountToday() {
        return amountToday;
    }

    public Integer getAmountTimeSpan() {
        return amountTimeSpan;
    }
}
