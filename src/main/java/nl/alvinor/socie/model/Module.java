/*
 * A module's configuration as the API returns it. The nested Payment says which ways of paying are
 * on, Preferences carries charge limits and display switches, and Advertisement holds an image and
 * link. Several nested values are boxed Integer or Boolean, so callers must check them for null
 * before unboxing.
 */
package nl.alvinor.socie.model;

/** A module of the community (donations, documents, ...) with its payment and preferences. */
public class Module {
    private String _id, name;
    public String type;
    private Payment payment;
    private Preferences preferences;
    public Advertisement advertisement;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public Payment getPayment() {
        return payment;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    /**
     * Credit use, Scipio and Mollie are separate switches. Either provider object may itself be
     * null.
     */
    public static class Payment {
        private boolean useCredit;
        private Scipio scipio;
        private Mollie mollie;

        public boolean isUseCredit() {
            return useCredit;
        }

        public Scipio getScipio() {
            return scipio;
        }

        public Mollie getMollie() {
            return mollie;
        }
    }

    public static class Scipio {
        private boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static class Mollie {
        private boolean enabled;
        private Integer transactionCosts;
        /**
         * Boxed Boolean: null is a third state besides true and false, and unboxing it in an if or
         * with ! throws NullPointerException.
         */
        private Boolean transactionCostsOptional;
        private String transactionCostsLabel;

        public boolean isEnabled() {
            return enabled;
        }

        public Integer getTransactionCosts() {
            return transactionCosts;
        }

        public Boolean getTransactionCostsOptional() {
            return transactionCostsOptional;
        }

        public String getTransactionCostsLabel() {
            return transactionCostsLabel;
        }
    }

    /** Amounts in cents. */
    public static class Preferences {
        private Integer chargeDefault, chargeMinimal, chargeMaximum;
        /**
         * The Mollie limits are separate fields next to the general minimum and maximum. Both
         * pairs are boxed and may be null.
         */
        public Integer chargeMinimalMollie, chargeMaximumMollie;
        private boolean addIban;
        public boolean isDatesHidden, comments;

        public Integer getChargeDefault() {
            return chargeDefault;
        }

        public Integer getChargeMinimal() {
            return chargeMinimal;
        }

        public Integer getChargeMaximum() {
            return chargeMaximum;
        }

        public boolean canAddIban() {
            return addIban;
        }
    }

    public static class Advertisement {
        public String image, link;
    }
}
