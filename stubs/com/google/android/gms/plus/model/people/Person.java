package com.google.android.gms.plus.model.people;

/**
 * Stand-in for Google Play services' Plus profile of a person. Gender 0 is male, 1 female, 2 other.
 */
public class Person {
    private final String mId;
    private final String mDisplayName;
    private final String mBirthday;
    private final int mGender;

    /**
     * A concrete class built directly here, whereas the real Person is an interface.
     */
    public Person(String _id, String _displayName, String _birthday, int _gender) {
        mId = _id;
        mDisplayName = _displayName;
        mBirthday = _birthday;
        mGender = _gender;
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public int getGender() {
        return mGender;
    }
}
