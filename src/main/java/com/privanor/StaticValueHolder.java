/*
 * Holds one app-wide user profile in a static field that any class can read or replace. The nested
 * profile type is a plain data holder that Jackson can fill from JSON, and its fields start with
 * non-null defaults so unset values read as empty text, or "anonymous" for the name.
 */
package com.privanor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class StaticValueHolder {
    /**
     * Jackson skips JSON properties that have no matching field instead of failing, and fields
     * absent from the JSON keep their defaults.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UserProfile {
        public String displayName="anonymous";
        public String email="";
        public String password="";
        public String appPackageName="";
        public String gender="";
        public String phoneNo="";
        /**
         * Jackson needs this no-argument constructor to create the object before it sets the
         * public fields.
         */
        public UserProfile() {
        }
        public UserProfile(String displayName, String email, String appPackageName) {
            this.displayName = displayName;
            this.email = email;
            this. appPackageName = appPackageName;
        }
        /**
         * The package name comes first here, unlike in the three-argument constructor, so callers
         * must keep this order.
         */
        public UserProfile(String appPackageName,String displayName, String email, String gender, String phoneNo,String password) {
            this. appPackageName = appPackageName;
            this.displayName = displayName;
            this.email = email;
            this.gender = gender;
            this.phoneNo = phoneNo;
            this.password = password;
        }
    }

    /**
     * Null until some code assigns it, so readers must handle the null case.
     */
    public static UserProfile userProfile;
}
