// Stand-in for Google Play services' Plus: the account and profile come from the stand-in
// GoogleApiClient's signed-in account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final String API = "Plus.API";
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
    public static final Accounts AccountApi = new Accounts();
    public static final People PeopleApi = new People();

    public static class Accounts {
        public String getAccountName(GoogleApiClient client) {
            return client.getAccountName();
        }
    }

    public static class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            return client.getPerson();
        }
    }
}
