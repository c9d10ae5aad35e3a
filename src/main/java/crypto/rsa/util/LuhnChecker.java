package crypto.rsa.util;

/**
 * Luhn algorithm checker
 */
public class LuhnChecker {

    /**
     * Checks a Luhn string to determine its validity
     *
     * @param cardNumber the string to check
     * @return whether it's a valid Luhn number or not
     */
    public static boolean isValid(String cardNumber) {

        // Remove any empty spaces
        cardNumber = cardNumber.replaceAll(" ","");
        // Only spaces are removed; any other non-digit character makes Character.digit return -1,
        // which enters the sum.
        StringBuffer digits = new StringBuffer(cardNumber);

        // Reverse the string
        String reverse = digits.reverse().toString();

        int odds = 0;
        int evens = 0;
        int evenDigit;

        // Example: "79927398713" gives an odd sum of 42 and an even sum of 28, a total of 70, so
        // it is valid.
        for (int i = 0; i < reverse.length(); i ++) {

            // Count the digits from the right,
            // starting from zero
            int thisNum = Character.digit(reverse.charAt(i), 10);

            // The digits at even indexes, counted from the right, are the ones that are not
            // doubled, starting with the check digit.
            if (i % 2 == 0) {
                // Sum all the odd digits as they come
                odds += thisNum;

            } else {
                // Double evens
                evenDigit = thisNum * 2;

                // Sum up all the evens
                evens += (thisNum >= 5) ? evenDigit - 9 : evenDigit;
            }
        }

        // Sum both odds and evens
        final int total = odds + evens;

        // If the total ends in  0,
        // then it's a valid Luhn
        return total % 10 == 0;
    }
}
