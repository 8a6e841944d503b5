package com.taobao.tae.sdk.webview;

/**
 * Stand-in for the Taobao trade web view settings (no settings are read).
 */
public class TaeWebViewUiSettings {
}
