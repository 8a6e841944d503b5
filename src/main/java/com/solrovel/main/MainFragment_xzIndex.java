package com.solrovel.main;

/**
 * 乡镇的页面（H5/XZ01.aspx），由乡镇标签页打开。
 */
public class MainFragment_xzIndex extends WebFragment2 {
}
