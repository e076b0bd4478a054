/*
 * Holds the settings keys under which ShapeView finds each digit's photo path. Index i is the key
 * for digit i, so the array must keep ten entries in order.
 */
package com.smart.mobile.lin.util;

public class PhotoKeys {

    /** Setting keys holding the photo file path for each PIN digit 0..9. */
    public static final String[] PIN_PHOTO_KEYS = {
        "key_pin_photo_0", "key_pin_photo_1", "key_pin_photo_2", "key_pin_photo_3",
        "key_pin_photo_4", "key_pin_photo_5", "key_pin_photo_6", "key_pin_photo_7",
        "key_pin_photo_8", "key_pin_photo_9"
    };
}
