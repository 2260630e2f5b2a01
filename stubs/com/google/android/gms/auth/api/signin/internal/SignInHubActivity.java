// Stand-in for Google Play services' sign-in activity (a sign-in service): an AndroidX activity.
package com.google.android.gms.auth.api.signin.internal;

import activity.HostActivity;

public class SignInHubActivity extends HostActivity {
}
