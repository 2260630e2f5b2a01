// Stand-in for AndroidX's credential provider for Google Play services (a sign-in service): only
// its companion object, which ClearCredentialHandler reads.
package androidx.credentials.playservices;

public final class CredentialProviderPlayServicesImpl {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }
}
