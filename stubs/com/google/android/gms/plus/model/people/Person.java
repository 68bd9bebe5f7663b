// Stand-in for Google Play services' Plus Person (the signed-in user's profile).
package com.google.android.gms.plus.model.people;

public class Person {
    private final String id;
    private final String displayName;
    private final int gender;

    public Person(String id, String displayName, int gender) {
        this.id = id;
        this.displayName = displayName;
        this.gender = gender;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getGender() {
        return gender;
    }
}
