package com.galvotra.LiveClock;

/**
 * Static tables for the icon pickers. Each icons array pairs by position with the indexes array
 * after it, so the icon at position n goes with the number at position n. Hands, marks, extras and
 * faces each have such a pair. Both arrays of a pair must stay equal in length and order, so a new
 * icon needs its number at the same position.
 */
final class IconResources {
    /**
     * 36 icons: the hour and minute icons appear three times each and the second icon twice, so an
     * icon alone does not show which number is meant.
     */
    public static final int[] handIcons = new int[]{ 
            R.drawable.icon_hand_hour, 
            R.drawable.icon_hand_minute, 
            R.drawable.icon_hand_second, 
            R.drawable.icon_hand_wifi,
            R.drawable.icon_hand_battery,
            R.drawable.icon_hand_gsm,
            R.drawable.icon_hand_mday,
            R.drawable.icon_hand_wday,
            R.drawable.icon_hand_memory,
            R.drawable.icon_hand_hour_tz,
            R.drawable.icon_hand_minute_tz,
            R.drawable.icon_hand_hum,
            R.drawable.icon_hand_temp_curr_c,
            R.drawable.icon_hand_temp_max_c,
            R.drawable.icon_hand_temp_min_c,
            R.drawable.icon_hand_temp_curr_f,
            R.drawable.icon_hand_temp_max_f,
            R.drawable.icon_hand_temp_min_f,
            R.drawable.icon_hand_memory_p,
            R.drawable.icon_hand_cpu,
            R.drawable.icon_hand_yday,
            R.drawable.icon_hand_week,
            R.drawable.icon_hand_month,
            R.drawable.icon_hand_moon_percent,
            R.drawable.icon_hand_moon_phase,
            R.drawable.icon_hand_moon_waning,
            R.drawable.icon_hand_sunrise,
            R.drawable.icon_hand_sunset,
            R.drawable.icon_hand_hour,
            R.drawable.icon_hand_minute,
            R.drawable.icon_hand_second,
            R.drawable.icon_hand_hour,
            R.drawable.icon_hand_minute,
            R.drawable.icon_hand_expression,
            R.drawable.icon_hand_moonrise,
            R.drawable.icon_hand_moonset
    };

    /**
     * Identity up to position 27, then reordered: positions 28 and 29 carry 34 and 35, and
     * positions 30 to 35 carry 28 to 33. For example, the moonset icon at position 35 goes with
     * 33.
     */
    public static final int[] handIndexes = new int[]{
        0,
        1,
        2,
        3,
        4,
        5,
        6,
        7,
        8,
        9,
        10,
        11,
        12,
        13,
        14,
        15,
        16,
        17,
        18,
        19,
        20,
        21,
        22,
        23,
        24,
        25,
        26,
        27,
        34,
        35,
        28,
        29,
        30,
        31,
        32,
        33
    };

    /**
     * Six mark icons, numbered 0 to 5 in the same order by markIndexes.
     */
    public static final int[] markIcons = new int[]{
        R.drawable.icon_mark_hour, 
        R.drawable.icon_mark_minute,
        R.drawable.icon_mark_second,
        R.drawable.icon_mark_wifi,
        R.drawable.icon_mark_battery,
        R.drawable.icon_mark_hour_tz
    };

    public static final int[] markIndexes = new int[] {
        0,
        1,
        2,
        3,
        4,
        5
    };

    /**
     * 31 extra icons; the gsm icon sits at both position 6 and position 30, and the comma after
     * the last entry adds no element.
     */
    public static final int[] extraIcons = new int[]{
        R.drawable.icon_extra_date, 
        R.drawable.icon_extra_timezone,
        R.drawable.icon_extra_wifi,
        R.drawable.icon_extra_text,
        R.drawable.icon_extra_battery,
        R.drawable.icon_extra_time,
        R.drawable.icon_extra_gsm,
        R.drawable.icon_extra_memory,
        R.drawable.icon_extra_time_tz,
        R.drawable.icon_extra_date_tz,
        R.drawable.icon_extra_atz,
        R.drawable.icon_extra_hum,
        R.drawable.icon_extra_temp_curr_c,
        R.drawable.icon_extra_temp_max_c,
        R.drawable.icon_extra_temp_min_c,
        R.drawable.icon_extra_temp_curr_f,
        R.drawable.icon_extra_temp_max_f,
        R.drawable.icon_extra_temp_min_f,
        R.drawable.icon_extra_last_updt,
        R.drawable.icon_extra_weathercity,
        R.drawable.icon_extra_forecast,
        R.drawable.icon_extra_cpu,
        R.drawable.icon_extra_moon_percent,
        R.drawable.icon_extra_moon_phase,
        R.drawable.icon_extra_moon_phase_desc,
        R.drawable.icon_extra_sunrise,
        R.drawable.icon_extra_sunset,
        R.drawable.icon_extra_expression,
        R.drawable.icon_extra_moonrise,
        R.drawable.icon_extra_moonset, 
        R.drawable.icon_extra_gsm,
    };

    /**
     * Identity up to position 26, then positions 27, 28 and 29 carry 28, 29 and 27, and position
     * 30 carries 30, so the expression icon goes with 28 and moonset with 27.
     */
    public static final int[] extraIndexes = new int[]{
        0,
        1,
        2,
        3,
        4,
        5,
        6,
        7,
        8,
        9,
        10,
        11,
        12,
        13,
        14,
        15,
        16,
        17,
        18,
        19,
        20,
        21,
        22,
        23,
        24,
        25,
        26,
        28,
        29,
        27,
        30,
    };    

    /**
     * Eight face icons, numbered 0 to 7 in the same order by faceIndexes.
     */
    public static final int[] faceIcons = new int[]{
        R.drawable.icon_face_battery, 
        R.drawable.icon_face_bitmap,
        R.drawable.icon_face_center,
        R.drawable.icon_face_gsm,
        R.drawable.icon_face_time,
        R.drawable.icon_face_under,
        R.drawable.icon_face_wifi,
        R.drawable.icon_face_world,
    };

    public static final int[] faceIndexes = new int[]{
        0,
        1,
        2,
        3,
        4,
        5,
        6,
        7,
    };
}
