package nl.alvinor.socie.helper;

import java.util.Locale;

import nl.garvelink.iban.IBAN;

/** Amounts in cents shown Dutch style ("€ 1.250,00", "€ -2,50") and IBAN validation. */
public class CurrencyHelper {
    public static String getCurrency(int cents) {
        String euros = String.format(Locale.ROOT, "%,d", Math.abs(getEuros(cents))).replace(',', '.');
        return "€ " + (cents < 0 ? "-" : "") + euros + "," + getCents(cents);
    }

    public static int getEuros(int cents) {
        return cents / 100;
    }

    /** The cents part as two digits, e.g. "05". */
    public static String getCents(int cents) {
        return String.format(Locale.ROOT, "%02d", Math.abs(cents % 100));
    }

    /** Spaces and case are ignored. */
    public static boolean isValidIban(String iban) {
        try {
            IBAN.valueOf(iban.replaceAll("\\s", "").toUpperCase(Locale.ROOT));
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
