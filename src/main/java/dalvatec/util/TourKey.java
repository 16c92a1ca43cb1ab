package dalvatec.util;

/**
 * Utility class which generates a tour-key.
 */
public class TourKey {
	/**
	 * Builds an 11-character key: four letters from the names, '-', then six characters from the
	 * start date and trip length. An empty name falls back to fixed letters; a null name throws
	 * before the try block.
	 */
	public static String createTourKey(String firstName, String lastName, String tourStartDate, String tourLengthOfTrip) {
        // Build a unique 11-digit character keyword out of some user-info values
        char[] keyChar = new char[11];           // Array to store 11 keyChar
        // Index 0..35 maps a number to one key character. Day, month and days index directly, so a
        // value of 36 or more throws and ends up in the catch.
        char[] trans = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
                        'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
                          '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

        // Keychar[0..3]
        keyChar[0] = (firstName.length() != 0 ? firstName.toUpperCase().charAt(0) : 'A');
        keyChar[1] = (lastName.length()  != 0 ? lastName.toUpperCase().charAt(0) : 'A');
        keyChar[2] = (lastName.length()  > 1 ? lastName.toUpperCase().charAt(1) : 'B');
        keyChar[3] = (lastName.length()  != 0 ? lastName.toUpperCase().charAt(lastName.length() - 1) : 'Z');
        keyChar[4] = '-';

        // KeyChar[5..7] from startdate
        try {  // in case something's wrong in pw values...
            // Startdate day
            keyChar[5] = trans[Integer.parseInt(tourStartDate.substring(0,2))];
            // Startdate month
            keyChar[6] = trans[Integer.parseInt(tourStartDate.substring(3,5))];
            // Startdate year
            keyChar[7] = trans[Integer.parseInt(tourStartDate.substring(8)) % 36];

            // KeyChar[8..10] from lengthOfTrip
            // Assuming format "dd/hh/mm"
            // Days
            keyChar[8] = trans[Integer.parseInt(tourLengthOfTrip.substring(0,2))];
            // Hours
            keyChar[9] = trans[Integer.parseInt(tourLengthOfTrip.substring(3,5)) % 36];
            // Minutes
            keyChar[10] = trans[Integer.parseInt(tourLengthOfTrip.substring(6)) % 36];
        }
        catch (Exception ex) {
            // Any failure overwrites all six characters, including any already set, so every
            // malformed input yields the same suffix "ERROR!".
            keyChar[5] = 'E';
            keyChar[6] = 'R';
            keyChar[7] = 'R';
            keyChar[8]  = 'O';
            keyChar[9]  = 'R';
            keyChar[10] = '!';
        }

        return new String(keyChar);
    }
}
