// Stand-in for the AwesomeValidation library (not served by any registry here): the style the app asks for.
package com.basgeekball.awesomevalidation;

public enum ValidationStyle {
    /**
     * Other library styles are absent.
     */
    BASIC
}
