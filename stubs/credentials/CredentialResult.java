// Stand-in for AndroidX credentials' response to a credential request (GetCredentialResponse).
package credentials;

public class CredentialResult {
}
