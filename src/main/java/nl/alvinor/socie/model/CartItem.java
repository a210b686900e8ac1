package nl.alvinor.socie.model;

/** A pending donation in the cart: idKey "donation_id", idValue the donation id, amount in cents. */
public class CartItem {
    private String idKey, idValue;
    private int amount;

    public String getIdKey() {
        return idKey;
    }

    public void setIdKey(String idKey) {
        this.idKey = idKey;
    }

    public String getIdValue() {
        return idValue;
    }

    public void setIdValue(String idValue) {
        this.idValue = idValue;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
