/*
 * Builds a count followed by the Russian word for songs or albums in the form that number needs,
 * chosen from its last two digits.
 */
package com.norlavik.mapsforminecraft.utils;

public class ConvertNumbers {

    public String convertSongs(int i) {
        // A tens digit of 1 (11 to 19, 111 to 119) always takes the plural form, so 12 gives "12
        // песен" while 22 falls through to the switch and gives "22 песни".
        int preLastDigit = i % 100 / 10;
        String sEnding;
        if (preLastDigit == 1) {
            sEnding = String.valueOf(i) + " песен";
        } else {
            // Last digit 1 gives the singular (21 песня), 2 to 4 the few form, and 0 or 5 to 9 the
            // plural; negative input yields negative remainders and so lands in the default.
            switch (i % 10) {
                case 1:
                    sEnding = String.valueOf(i) + " песня";
                    break;
                case 2:
                case 3:
                case 4:
                    sEnding = String.valueOf(i) + " песни";
                    break;
                default:
                    sEnding = String.valueOf(i) + " песен";
            }
        }

        return sEnding;
    }

    public String convertAlbums(int i) {
        int preLastDigit = i % 100 / 10;
        String sEnding;
        if (preLastDigit == 1) {
            sEnding = String.valueOf(i) + " альбомов";
        } else {
            switch (i % 10) {
                case 1:
                    sEnding = String.valueOf(i) + " альбом";
                    break;
                case 2:
                case 3:
                case 4:
                    sEnding = String.valueOf(i) + " альбома";
                    break;
                default:
                    sEnding = String.valueOf(i) + " альбомов";
            }
        }
        return sEnding;
    }
}
