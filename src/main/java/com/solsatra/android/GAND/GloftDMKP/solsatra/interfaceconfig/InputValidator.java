/*
 * Checks strings against fixed formats (hex colours, image and font file names, alignment words,
 * URLs) and checks ints for non-negativity. A lazily created shared instance compiles the four
 * regexes once. FeatureConfig discards it with resetInstance after each parse pass, and the next
 * getInstance builds a new one. Each regex check stores its Matcher in lastMatcher, which the next
 * check overwrites.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator {
    //private variables
    private Pattern hexColorPattern;
    private Pattern imagePattern;
    private Pattern fontPattern;
    private Pattern alignPattern;
    private Matcher lastMatcher;

    //private constants
    private static final String hexColorRegex = "^#([A-Fa-f0-9]{8}|[A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$";
    /**
     * The whole string must be free of whitespace and end in .jpg, .png or .bmp in any case.
     * "logo.PNG" matches; "my logo.png" fails.
     */
    private static final String imageRegex = "([^\\s]+(\\.(?i)(jpg|png|bmp))$)";
    private static final String fontRegex = "([^\\s]+(\\.(?i)(ttf))$)";
    /**
     * The whole string must be left, right or center, in any case.
     */
    private static final String alignRegex = "^((?i)(left|right|center))$";

    //instance
    private static InputValidator instance = null;

    //constructor
    public InputValidator() {
        hexColorPattern = Pattern.compile(hexColorRegex);
        imagePattern = Pattern.compile(imageRegex);
        fontPattern = Pattern.compile(fontRegex);
        alignPattern = Pattern.compile(alignRegex);
    }

    //get instance
    public static InputValidator getInstance() {
        // Created on first use and again after each resetInstance.
        if (instance == null) {
            instance = new InputValidator();
        }

        return instance;
    }

    //reset instance
    public  static void  resetInstance() {
        instance =  null;
    }

    //validate non-negative number
    public boolean isNonNegative(int input_num) {
        boolean ret_val = false;

        // Zero counts as valid: isNonNegative(0) is true and isNonNegative(-1) is false.
        if (input_num >= 0) {
            ret_val = true;
        }

        return ret_val;
    }

    //validate hex color
    public boolean isHexColor(String input_color) {
        lastMatcher = hexColorPattern.matcher(input_color);

        return lastMatcher.matches();
    }

    //validate image path
    public boolean isImagePath(String input_path) {
        boolean ret_val = false;

        // An empty path is accepted as "no image". Any other string must match imageRegex.
        if (input_path != null && input_path.isEmpty() == true) {
            ret_val = true;
        } else {
            lastMatcher =  imagePattern.matcher(input_path);
            ret_val = lastMatcher.matches();
        }

        return ret_val;
    }

    //validate font path
    public boolean isFontPath(String input_path) {
        lastMatcher =  fontPattern.matcher(input_path);

        return  lastMatcher.matches();
    }

    //validate right/ left/ center alignment
    public boolean isAlignment(String input_alignment) {
        lastMatcher = alignPattern.matcher(input_alignment);

        return lastMatcher.matches();
    }

    //validate URL
    public boolean isValidUrl(String urlString) {
        boolean ret_val = true;
        try {
            URL url = new URL(urlString);
        } catch (MalformedURLException exception) {
            ret_val = false;
        }

        return ret_val;
    }
}
