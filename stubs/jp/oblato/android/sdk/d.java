// Stand-in for the mixi Graph API SDK (a sign-in service, not served): the error info a callback gets.
package jp.oblato.android.sdk;

public class d {
}
