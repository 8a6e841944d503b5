package com.solrovel.main;

/**
 * 政务单位的页面（H5/ZW01.aspx），由政务标签页打开。
 */
public class MainFragment_gov extends WebFragment2 {
}
