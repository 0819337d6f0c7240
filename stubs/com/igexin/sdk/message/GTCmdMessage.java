// A small stand-in for the Getui push SDK's command-result message (com.igexin.sdk.message), not
// the vendor's code: the app only logs it (toString).
package com.igexin.sdk.message;

public class GTCmdMessage {
}
