package nl.alvinor.socie.model;

/** Credit balance of the member in cents. */
public class MembershipBalance {
    private int balance;

    public int getBalance() {
        return balance;
    }
}
