/*
 * Stand-in for the Taobao trade web view settings (no settings are read).
 */
package com.taobao.tae.sdk.webview;

public class TaeWebViewUiSettings {
}
