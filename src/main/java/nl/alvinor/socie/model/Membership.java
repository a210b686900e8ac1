/*
 * The member's membership: its id, display data, and a nested Person holding names and an IBAN
 * that setIban can change.
 */
package nl.alvinor.socie.model;

/** The member's membership with its person (IBAN) and display data. */
public class Membership {
    private String _id;
    private Person person;
    public AppendedMembership appendedMembership;

    public String get_id() {
        return _id;
    }

    public Person getPerson() {
        return person;
    }

    public static class Person {
        public String _id, firstName, lastName;
        private String iban;

        public String getIban() {
            return iban;
        }

        public void setIban(String iban) {
            this.iban = iban;
        }
    }
}
