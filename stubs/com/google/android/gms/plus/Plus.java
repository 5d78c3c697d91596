package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for Google Play services' Plus API: the signed-in person and account of a connected
 * client.
 */
public final class Plus {
    /**
     * A plain string here, whereas the real Plus.API is an Api object.
     */
    public static final String API = "Plus.API";
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    public static final class People {
        public Person getCurrentPerson(GoogleApiClient _client) {
            return _client.getCurrentPerson();
        }
    }

    public static final class Account {
        public String getAccountName(GoogleApiClient _client) {
            return _client.getAccountName();
        }
    }
}
