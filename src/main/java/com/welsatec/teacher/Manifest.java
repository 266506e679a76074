/*
 * Holds the app's custom permission name as a string constant.
 */
package com.welsatec.teacher;

public final class Manifest {
    public static final class permission {
        public static final String teacher="getui.permission.GetuiService.com.growth.teacher";
    }
}
