// Stand-in for the one-key share theme base (not served).
package cn.sharesdk.onekeyshare;

public abstract class OnekeyShareThemeImpl {
}
